/*
 * Handles editor actions from the dictionary search field by passing its text, callback and page
 * to DictionaryPage.submitText.
 */
package app.keyboard;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

public final class SearchActionListener implements TextView.OnEditorActionListener {

    public final EditText editText;

    public final Function1 callback;

    public final DictionaryPage page;

    public SearchActionListener(EditText editText, Function1 drawable2, DictionaryPage dictionaryPage) {
        this.editText = editText;
        this.callback = drawable2;
        this.page = dictionaryPage;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        DictionaryPage.submitText(this.editText, this.callback, this.page);
        // Returning true marks every action as handled, whatever its id or event.
        return true;
    }
}
