// Stand-in for com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker (library not
// served here). A small working view: the selection is held in a Calendar and picked with plain
// NumberPickers (day from the minimum date or today, hour, minute); only the members the app
// calls.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
    private static final int DIAS = 60;

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final Calendar calendario = Calendar.getInstance();
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final NumberPicker pickerDia;
    private final NumberPicker pickerHora;
    private final NumberPicker pickerMinuto;
    private final SimpleDateFormat formatoDia = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    private final SimpleDateFormat formatoExibido = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault());
    private Date minDate;
    /** Midnight of the first day offered by pickerDia. */
    private Calendar primeiroDia;
    private boolean atualizando;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        // Reads none of the library's own XML attributes from attrs and only passes them to
        // LinearLayout, while the library styles and configures its wheels from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        pickerDia = novoPicker(context, 2f);
        pickerHora = novoPicker(context, 1f);
        pickerMinuto = novoPicker(context, 1f);
        pickerHora.setMinValue(0);
        pickerHora.setMaxValue(23);
        pickerMinuto.setMinValue(0);
        pickerMinuto.setMaxValue(59);
        pickerHora.setFormatter(v -> String.format(Locale.US, "%02d", v));
        pickerMinuto.setFormatter(v -> String.format(Locale.US, "%02d", v));
        NumberPicker.OnValueChangeListener mudou = (picker, antigo, novo) -> {
            if (!atualizando) {
                lerPickers();
            }
        };
        pickerDia.setOnValueChangedListener(mudou);
        pickerHora.setOnValueChangedListener(mudou);
        pickerMinuto.setOnValueChangedListener(mudou);
        montarDias();
        mostrar();
    }

    private NumberPicker novoPicker(Context context, float peso) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, peso));
        return p;
    }

    private void montarDias() {
        primeiroDia = Calendar.getInstance();
        if (minDate != null) {
            primeiroDia.setTime(minDate);
        }
        primeiroDia.set(Calendar.HOUR_OF_DAY, 0);
        primeiroDia.set(Calendar.MINUTE, 0);
        primeiroDia.set(Calendar.SECOND, 0);
        primeiroDia.set(Calendar.MILLISECOND, 0);
        String[] nomes = new String[DIAS];
        Calendar c = (Calendar) primeiroDia.clone();
        for (int i = 0; i < DIAS; i++) {
            nomes[i] = formatoDia.format(c.getTime());
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        atualizando = true;
        pickerDia.setDisplayedValues(null);
        pickerDia.setMinValue(0);
        pickerDia.setMaxValue(DIAS - 1);
        pickerDia.setDisplayedValues(nomes);
        atualizando = false;
    }

    /** Puts the Calendar's day, hour and minute on the pickers. */
    private void mostrar() {
        atualizando = true;
        long diferenca = diaDe(calendario).getTimeInMillis() - primeiroDia.getTimeInMillis();
        int dia = (int) Math.round(diferenca / 86400000.0);
        pickerDia.setValue(Math.max(0, Math.min(DIAS - 1, dia)));
        pickerHora.setValue(calendario.get(Calendar.HOUR_OF_DAY));
        pickerMinuto.setValue(calendario.get(Calendar.MINUTE));
        atualizando = false;
    }

    private static Calendar diaDe(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }

    /** The user moved a picker: the Calendar takes the pickers' values (not before minDate). */
    private void lerPickers() {
        Calendar c = (Calendar) primeiroDia.clone();
        c.add(Calendar.DAY_OF_MONTH, pickerDia.getValue());
        c.set(Calendar.HOUR_OF_DAY, pickerHora.getValue());
        c.set(Calendar.MINUTE, pickerMinuto.getValue());
        if (minDate != null && c.getTime().before(minDate)) {
            c.setTime(minDate);
        }
        calendario.setTime(c.getTime());
        mostrar();
        avisar();
    }

    private void avisar() {
        Date data = getDate();
        String exibido = formatoExibido.format(data);
        for (OnDateChangedListener l : new ArrayList<>(listeners)) {
            l.onDateChanged(exibido, data);
        }
    }

    public void setDefaultDate(Date date) {
        if (date == null) {
            return;
        }
        calendario.setTime(date);
        mostrar();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        if (minDate != null && calendario.getTime().before(minDate)) {
            calendario.setTime(minDate);
        }
        montarDias();
        mostrar();
    }

    public Date getDate() {
        return calendario.getTime();
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }
}
