/*
 * Base for text watchers that keep a reference to the EditText they observe.
 */
package app.odds;

import android.text.TextWatcher;
import android.widget.EditText;

public abstract class OddTextWatcher implements TextWatcher {
    public final EditText editText;

    public OddTextWatcher(EditText field) {
        editText = field;
    }
}
