// Stand-in for petrov.kristiyan.colorpicker.ColorPicker (library not served here). A plain
// AlertDialog with a grid of colour swatches; only the members the app calls.
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPicker {
    private static final int COLUNAS = 5;

    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    /**
     * The palette starts empty here, so show() without setColors gives a dialog with no swatches,
     * unlike the library, which falls back to its own default palette.
     */
    private int[] cores = new int[0];
    private boolean redondo;
    private String titulo;
    private OnChooseColorListener listener;
    private int posicaoEscolhida = -1;
    private View[] amostras;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setRoundColorButton(boolean redondo) {
        this.redondo = redondo;
        return this;
    }

    public ColorPicker setColors(int... cores) {
        this.cores = cores.clone();
        return this;
    }

    public ColorPicker setTitle(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    /** OK gives the chosen position and colour (-1 and 0 when none was touched); Cancel gives onCancel. */
    public void show() {
        float d = activity.getResources().getDisplayMetrics().density;
        int lado = Math.round(40 * d);
        int margem = Math.round(6 * d);
        GridLayout grade = new GridLayout(activity);
        grade.setColumnCount(COLUNAS);
        grade.setPadding(margem * 2, margem * 2, margem * 2, margem * 2);
        amostras = new View[cores.length];
        for (int i = 0; i < cores.length; i++) {
            final int posicao = i;
            View amostra = new View(activity);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lado;
            lp.height = lado;
            lp.setMargins(margem, margem, margem, margem);
            amostra.setLayoutParams(lp);
            amostra.setBackground(fundo(cores[i], false, d));
            amostra.setOnClickListener(v -> escolher(posicao, d));
            amostras[i] = amostra;
            grade.addView(amostra);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(grade)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onChooseColor(posicaoEscolhida, posicaoEscolhida >= 0 ? cores[posicaoEscolhida] : 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                });
        if (titulo != null) {
            builder.setTitle(titulo);
        }
        builder.show();
    }

    private void escolher(int posicao, float d) {
        if (posicaoEscolhida >= 0) {
            amostras[posicaoEscolhida].setBackground(fundo(cores[posicaoEscolhida], false, d));
        }
        posicaoEscolhida = posicao;
        amostras[posicao].setBackground(fundo(cores[posicao], true, d));
    }

    private GradientDrawable fundo(int cor, boolean marcado, float d) {
        GradientDrawable g = new GradientDrawable();
        g.setShape(redondo ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        g.setColor(cor);
        if (marcado) {
            g.setStroke(Math.round(3 * d), Color.DKGRAY);
        }
        return g;
    }
}
