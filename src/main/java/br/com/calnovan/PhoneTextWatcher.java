/*
 * Adds a phone mask on top of CustomTextWatcher: every callback is forwarded to the superclass,
 * which also receives both typefaces, and afterTextChanged then passes the Editable to
 * Util.aplicarMascaraTelefone.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.widget.EditText;

import br.com.evtetix.passenger.drivermachine.util.Util;

public class PhoneTextWatcher extends CustomTextWatcher {

    public PhoneTextWatcher(EditText editText, Typeface oldTypeface, Typeface newTypeface) {
        super(editText, oldTypeface, newTypeface);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // Runs after the superclass handler, so the mask works on the text as that handler left
        // it.
        Util.aplicarMascaraTelefone(s);
    }
}
