/*
 * Blocks line breaks in text input. If an insertion holds any LF or CR, returning "" drops the
 * whole chunk, so pasting "ab\ncd" adds nothing; returning null keeps the input unchanged.
 */
package br.com.evtetix.passenger.drivermachine;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterRemoverQuebraLinhas implements InputFilter{
    public InputFilterRemoverQuebraLinhas() {
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == (char) 10 || source.charAt(i) == (char) 13) {
                return "";
            }
        }
        return null;
    }

}
