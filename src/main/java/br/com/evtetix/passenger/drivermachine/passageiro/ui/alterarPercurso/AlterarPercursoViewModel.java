/*
 * Backs the screen's description text and its save button. onClickSalvar forwards to the handler
 * that the activity registers in onCreate.
 */
package br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.lifecycle.ViewModel;

import br.com.evtetix.passenger.drivermachine.R;

public class AlterarPercursoViewModel extends ViewModel {
    OnClickAlterarPercursoHandler onClickAlterarPercursoHandler;

    public void setOnClickAlterarPercursoHandler(OnClickAlterarPercursoHandler onClickAlterarPercursoHandler) {
        this.onClickAlterarPercursoHandler = onClickAlterarPercursoHandler;
    }

    public void onClickSalvar(View view){
        if (this.onClickAlterarPercursoHandler != null){
            this.onClickAlterarPercursoHandler.onClickSalvar();
        }
    }

    public SpannableStringBuilder getDescricao(View view){
        Context context = view.getContext();

        String text = context.getString(R.string.alterar_percurso_aviso);
        String spanText = context.getString(R.string.alterar_percurso_aviso_bold);

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // Only the first occurrence of the bold string inside the full text is bolded; if it is
        // not found, the text is returned without styling.
        int start = text.indexOf(spanText);

        if (start >= 0 && start < text.length()){
            ssb.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    start,
                    start + spanText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    public interface OnClickAlterarPercursoHandler {
        void onClickSalvar();
    }
}
