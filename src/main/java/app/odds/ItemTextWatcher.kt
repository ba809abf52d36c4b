/*
 * Stores each edit of a field as the game text of the list item at the field's tag index, skipping
 * edits made during binding, then notifies the change listener if one is set.
 */
package app.odds

import android.text.Editable
import android.widget.EditText

class ItemTextWatcher : OddTextWatcher {
    val state: OddsAdapter
    constructor(state: OddsAdapter, holder: OddViewHolder, editText: EditText) : super(editText) {
        this.state = state
    }

    override fun beforeTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        if (state.bindingInProgress) return
        if (editText.tag != null) {
            state.items.get(editText.tag as Int).game=sequence.toString()
        }
        state.changeListener?.onOddsChanged()
    }

    override fun afterTextChanged(sequence: Editable) {

    }
}
