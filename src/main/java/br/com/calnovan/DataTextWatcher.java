/*
 * Masks an EditText as a date with two-digit day, month and year while the user types. The
 * constructor reads the localized date pattern once and records where each field sits once the
 * slashes are gone. onTextChanged reduces every edit to its digits. It then rebuilds the text,
 * either as a partly filled "__/__/__" mask or as the localized full date, and writes it back with
 * the cursor repositioned.
 */
package br.com.calnovan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.evtetix.passenger.drivermachine.R;

import java.util.Calendar;

public class DataTextWatcher implements TextWatcher {
    private static final String DIA = "dd";
    private static final String MES = "MM";
    private static final String ANO = "yy";
    private static final String MASCARA = "__/__/__";
    private Context ctx;
    private String formato;
    private int dayStart, dayEnd, monthStart, monthEnd, yearStart, yearEnd;
    private Calendar calendar;
    private EditText editText;

    private String textoAtual = "";


    public DataTextWatcher(Context ctx, EditText editText) {
        this.ctx = ctx;
        // Formatting the resource with the tokens themselves yields the pattern; for example, a
        // pattern rendered as "dd/MM/yy" becomes "ddMMyy", giving day at 0, month at 2 and year at
        // 4.
        formato = ctx.getString(R.string.dataDiaMesAno, DIA, MES, ANO).replaceAll("/", "");
        dayStart = formato.indexOf(DIA);
        dayEnd = dayStart + 2;
        monthStart = formato.indexOf(MES);
        monthEnd = monthStart + 2;
        yearStart = formato.indexOf(ANO);
        yearEnd = yearStart + 2;
        calendar = Calendar.getInstance();
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        String s = text.toString();
        if (!s.equals(textoAtual)) {
            // The character class keeps digits and dots and the second alternative removes the
            // dots, so only digits remain.
            s = s.replaceAll("[^\\d.]|\\.", "");
            String textoAtualTemp = textoAtual.replaceAll("[^\\d.]|\\.", "");
            int count = s.length();
            int cursorIndex = count;
            // Adds one position per separator already passed: 0 or 1 digits add none, 2 or 3 add
            // one, 4 or more add two, so three digits put the cursor at 4, just after "12/3".
            for (int i = 2; i <= count && i < 6; i += 2) {
                cursorIndex++;
            }
            // Unchanged digits mean only a separator was deleted, so the cursor steps back one
            // instead of jumping past it again.
            if (s.equals(textoAtualTemp)) {
                cursorIndex--;
            }
            String currentText;
            cursorIndex = Math.max(cursorIndex, 0);
            if (s.length() < formato.length()) {
                if (s.length() >= 5) {
                    s = s.substring(0, 2) + "/" + s.substring(2, 4) + "/" + s.substring(4);
                } else if (s.length() >= 3) {
                    s = s.substring(0, 2) + "/" + s.substring(2);
                }
                // For example, digits "1203" become "12/03" and take "/__" from the mask, giving
                // "12/03/__".
                currentText = s + MASCARA.substring(s.length());
            } else {
                // Fields are read at the positions found in the constructor, so the localized
                // order decides which digits are the day; digits beyond those positions are
                // dropped.
                int dia = Integer.parseInt(s.substring(dayStart, dayEnd));
                int mes = Integer.parseInt(s.substring(monthStart, monthEnd));
                int ano = Integer.parseInt(s.substring(yearStart, yearEnd));
                String diaStr = String.format("%02d", dia);
                String mesStr = String.format("%02d", mes);
                String anoStr = String.format("%02d", ano);
                currentText = ctx.getString(R.string.dataDiaMesAno, diaStr, mesStr, anoStr);
            }

            // Updated before setText so the re-entrant call sees no change
            textoAtual = currentText;
            editText.setText(currentText);
            // Clamped because the digit-based index can exceed the rebuilt text, for example seven
            // digits give 9.
            editText.setSelection(Math.min(cursorIndex, textoAtual.length()));
        }
    }

    @Override
    public void afterTextChanged(Editable s){

    }
}
