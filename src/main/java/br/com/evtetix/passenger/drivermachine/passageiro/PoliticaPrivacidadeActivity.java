/*
 * Reuses the terms screen from TermosUsoPrivacidadeActivity to show the privacy policy. After the
 * parent's onCreate, it replaces the title and texts, hides the item list and the reading notice,
 * and fills the body with the policy HTML. That HTML comes from the intent extra, or from the
 * parent's obterTermoAtualJson when the extra is missing.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class PoliticaPrivacidadeActivity extends TermosUsoPrivacidadeActivity {

    /**
     * Intent extra key for the policy HTML; when present it takes priority over the shared term
     * object.
     */
    public static final String POLITICA_PRIVACIDADE_TEXTO = "POLITICA_PRIVACIDADE_TEXTO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }

    private void inicializarView () {
        layModalTitle.setText(R.string.termos_politica_privacidade_titulo);
        txtDescricao.setText(R.string.politica_privacidade_aceite);
        txtAceitoTermos.setText(R.string.termos_de_uso_aceito_politica_privacidade);

        layItemList.setVisibility(View.GONE);
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.GONE);

        String politica = getIntent().getStringExtra(POLITICA_PRIVACIDADE_TEXTO);
        // The fallback applies only when the extra is absent and the parent holds a term object.
        if ((politica == null) && (obterTermoAtualJson != null)) {
            politica = obterTermoAtualJson.getPolitica_privacidade();
            // The shared instance is cleared only on this fallback path; when the text came from
            // the extra, it is left untouched.
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }

        CharSequence texto = Util.getSpannedStringFromHtml(politica);
        // A null conversion result, for example from a null policy, is shown as empty text.
        txtTermosDeUso.setText(texto == null ? "" : texto);

    }
}
