/*
 * Switches an EditText's typeface by its content: after each edit, afterTextChanged applies
 * oldTypeface when the field is empty and newTypeface otherwise, while the other two callbacks do
 * nothing.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Troca a fonte do campo: oldTypeface enquanto está vazio (dica), newTypeface quando há texto.
 */
public class CustomTextWatcher implements TextWatcher {

    private final EditText editText;
    private final Typeface oldTypeface;
    private final Typeface newTypeface;

    public CustomTextWatcher(EditText editText, Typeface oldTypeface, Typeface newTypeface) {
        this.editText = editText;
        this.oldTypeface = oldTypeface;
        this.newTypeface = newTypeface;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Typeface tf = s == null || s.length() == 0 ? oldTypeface : newTypeface;
        // A null typeface leaves the current one in place, and the identity check skips
        // setTypeface when the right one is already set, so typing into a non-empty field does not
        // reapply it on every keystroke.
        if (tf != null && editText.getTypeface() != tf) {
            editText.setTypeface(tf);
        }
    }
}
