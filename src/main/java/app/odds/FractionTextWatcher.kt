/*
 * Mirrors each edit of an odds field into the list item at the field's tag index, then notifies
 * the change listener if one is set. Edits made while binding is in progress are ignored.
 */
package app.odds

import android.text.Editable
import android.util.Log
import android.widget.EditText

class FractionTextWatcher(val state: OddsAdapter, val holder: OddViewHolder, editText: EditText) : OddTextWatcher(editText) {
    override fun afterTextChanged(sequence: Editable) {
        if (state.bindingInProgress) return
    }

    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
        if (state.bindingInProgress) return
        if (editText.tag != null) {
            Log.e("onTextChanged", sequence.toString())
            // In fractional format, text that has lost its "/" is not stored: the item is reset to
            // "/" and redrawn, and focus moves to the holder's odds field.
            if ("Fractional" == state.oddsFormat && !sequence.toString().contains("/")) {
                state.items.get(editText.tag as Int).value = "/"
                state.notifyItemChanged(editText.tag as Int)
                holder.oddValue.requestFocus()
            } else state.items.get(editText.tag as Int).value = sequence.toString()
        }
        state.changeListener?.onOddsChanged()
    }

    override fun beforeTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
    }
}
