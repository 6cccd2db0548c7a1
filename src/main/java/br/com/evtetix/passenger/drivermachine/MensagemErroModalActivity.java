/*
 * Shows a full-screen error with a title, subtitle and message passed as string resource ids in
 * Intent extras; irParaTela packs the extras and starts the screen with a fade. A resource id of 0
 * hides its text view, and Back closes the screen only when the caller allowed it.
 */
package br.com.evtetix.passenger.drivermachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Full-screen error message (title, subtitle, message). "Entendi" closes it.
 */
public class MensagemErroModalActivity extends BaseFragmentActivity {

    private static final String TITULO = "TITULO";
    private static final String SUBTITULO = "SUBTITULO";
    private static final String MENSAGEM = "MENSAGEM";
    private static final String CANCELAVEL = "CANCELAVEL";

    /**
     * finalizarOrigem also closes the calling screen; cancelavel lets Back close the modal.
     */
    public static void irParaTela(Activity origem, int titulo, int subtitulo, int mensagem, boolean finalizarOrigem, boolean cancelavel) {
        Intent intent = new Intent(origem, MensagemErroModalActivity.class);
        intent.putExtra(TITULO, titulo);
        intent.putExtra(SUBTITULO, subtitulo);
        intent.putExtra(MENSAGEM, mensagem);
        intent.putExtra(CANCELAVEL, cancelavel);
        origem.startActivity(intent);
        // overridePendingTransition applies to the startActivity just made, so it has to come
        // right after it.
        origem.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        if (finalizarOrigem) {
            origem.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mensagem_erro_modal);

        // A missing extra reads as 0, which hides that view.
        setTexto(R.id.txtTitulo, getIntent().getIntExtra(TITULO, 0));
        setTexto(R.id.txtSubtitulo, getIntent().getIntExtra(SUBTITULO, 0));
        setTexto(R.id.txtMensagem, getIntent().getIntExtra(MENSAGEM, 0));

        findViewById(R.id.btnEntendi).setOnClickListener(v -> finish());
    }

    private void setTexto(int viewId, int texto) {
        TextView txt = findViewById(viewId);
        if (texto == 0) {
            txt.setVisibility(View.GONE);
        } else {
            txt.setText(texto);
        }
    }

    @Override
    public void onBackPressed() {
        // Defaults to cancelable when the extra is missing; when it is false, Back is ignored and
        // only Entendi closes the screen.
        if (getIntent().getBooleanExtra(CANCELAVEL, true)) {
            super.onBackPressed();
        }
    }
}
