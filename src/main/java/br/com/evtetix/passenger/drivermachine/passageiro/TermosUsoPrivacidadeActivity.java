/*
 * Shows the current terms of use and lets the passenger accept them. Callers use
 * abrirTelaDeTermosOuPolitica, which stores the terms in the shared ObterTermoAtualJson instance
 * and passes the display flags and optional texts as intent extras. onCreate reads that instance
 * back, fills the text and topic list, and wires a checkbox to the accept button. Accepting sends
 * an AceitarTermoObj, built from the stored client setup and the terms ids, through
 * AceitarTermoService, and only a successful reply sets RESULT_OK and closes the screen.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.AceitarTermoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Terms of use (and, through PoliticaPrivacidadeActivity, the privacy policy). The terms travel in
 * ObterTermoAtualJson's shared instance. Unless opened read-only, the passenger accepts them here:
 * AceitarTermoService, then RESULT_OK.
 */
public class TermosUsoPrivacidadeActivity extends BaseFragmentActivity {

    private static final String SOMENTE_LEITURA = "SOMENTE_LEITURA";
    private static final String TITULO = "TITULO";
    private static final String DESCRICAO = "DESCRICAO";
    private static final String TEXTO_ACEITE = "TEXTO_ACEITE";

    protected TextView layModalTitle, txtDescricao, txtAceitoTermos, txtTermosDeUso;
    protected View layItemList, txtImportanteLerPoliticaPrivacidade;
    /**
     * Read from the shared instance in onCreate and null when no terms were stored; onCreate, the
     * policy link and aceitar each check for that.
     */
    protected ObterTermoAtualObj.ObterTermoAtualJson obterTermoAtualJson;

    /**
     * somenteLeitura hides the acceptance; abrirPolitica opens the privacy policy itself.
     */
    public static void abrirTelaDeTermosOuPolitica(Activity origem, ObterTermoAtualObj.ObterTermoAtualJson termo,
                                                   boolean somenteLeitura, boolean aceiteObrigatorio, boolean abrirPolitica) {
        // Short form: fade animation on, started without a result (requestCode -1), and the
        // default texts.
        abrirTelaDeTermosOuPolitica(origem, termo, somenteLeitura, aceiteObrigatorio, abrirPolitica, false, -1, null, null, null);
    }

    /**
     * aceiteObrigatorio shows the acceptance even if somenteLeitura is set; semAnimacao skips the
     * fade; requestCode >= 0 starts for result (RESULT_OK once accepted); titulo, descricao and
     * textoAceite replace the default texts when not null.
     */
    public static void abrirTelaDeTermosOuPolitica(Activity origem, ObterTermoAtualObj.ObterTermoAtualJson termo,
                                                   boolean somenteLeitura, boolean aceiteObrigatorio, boolean abrirPolitica,
                                                   boolean semAnimacao, int requestCode,
                                                   String titulo, String descricao, String textoAceite) {
        // The terms travel through a static shared instance, not the intent, so the instance must
        // be set before the activity starts; the new screen picks it up in onCreate.
        ObterTermoAtualObj.ObterTermoAtualJson.setInstance(termo);

        Intent intent = new Intent(origem, abrirPolitica ? PoliticaPrivacidadeActivity.class : TermosUsoPrivacidadeActivity.class);
        // Acceptance is hidden only when the screen is read-only and acceptance is not mandatory.
        // For example, somenteLeitura true with aceiteObrigatorio true stores false, so the accept
        // area is shown.
        intent.putExtra(SOMENTE_LEITURA, somenteLeitura && !aceiteObrigatorio);
        intent.putExtra(TITULO, titulo);
        intent.putExtra(DESCRICAO, descricao);
        intent.putExtra(TEXTO_ACEITE, textoAceite);

        // A negative requestCode, such as the -1 the short overload passes, starts the screen
        // without a result, so RESULT_OK never reaches the caller.
        if (requestCode >= 0) {
            origem.startActivityForResult(intent, requestCode);
        } else {
            origem.startActivity(intent);
        }
        if (!semAnimacao) {
            origem.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_termos_uso_privacidade);

        ManagerUtil.setStatusBarTransparente(this, false);

        obterTermoAtualJson = ObterTermoAtualObj.ObterTermoAtualJson.getInstance();

        layModalTitle = findViewById(R.id.layModalTitle);
        txtDescricao = findViewById(R.id.txtDescricao);
        txtAceitoTermos = findViewById(R.id.txtAceitoTermos);
        txtTermosDeUso = findViewById(R.id.txtTermosDeUso);
        layItemList = findViewById(R.id.layItemList);
        txtImportanteLerPoliticaPrivacidade = findViewById(R.id.txtImportanteLerPoliticaPrivacidade);

        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        // Defaults are set first so the caller's texts at the end of onCreate can overwrite them.
        layModalTitle.setText(R.string.termos_de_uso_titulo);
        txtDescricao.setText(R.string.termos_de_uso_descricao);
        txtAceitoTermos.setText(R.string.termos_de_uso_aceito_politica_privacidade);

        if (obterTermoAtualJson != null) {
            // The terms arrive as HTML, and a null conversion result is shown as empty text.
            CharSequence termos = Util.getSpannedStringFromHtml(obterTermoAtualJson.getTermos_uso());
            txtTermosDeUso.setText(termos == null ? "" : termos);
            exibirTopicos(obterTermoAtualJson.getTopicos());
        }

        // The policy opens read-only with its text passed as an extra, whatever this screen's own
        // flag says; with no terms loaded the extra is null.
        txtImportanteLerPoliticaPrivacidade.setOnClickListener(v -> {
            Intent intent = new Intent(this, PoliticaPrivacidadeActivity.class);
            intent.putExtra(SOMENTE_LEITURA, true);
            intent.putExtra(PoliticaPrivacidadeActivity.POLITICA_PRIVACIDADE_TEXTO,
                    obterTermoAtualJson == null ? null : obterTermoAtualJson.getPolitica_privacidade());
            startActivity(intent);
        });

        final CheckBox chkAceito = findViewById(R.id.chkAceito);
        final Button btnAceitar = findViewById(R.id.btnAceitar);
        // The accept button follows the checkbox: it starts disabled and is enabled only while the
        // box is checked. Tapping the label toggles the box, which also fires this listener.
        chkAceito.setOnCheckedChangeListener((b, marcado) -> btnAceitar.setEnabled(marcado));
        txtAceitoTermos.setOnClickListener(v -> chkAceito.toggle());
        btnAceitar.setEnabled(false);
        btnAceitar.setOnClickListener(v -> aceitar());
        // The extra defaults to false, so an intent without it shows the acceptance area.
        findViewById(R.id.layAceite).setVisibility(getIntent().getBooleanExtra(SOMENTE_LEITURA, false) ? View.GONE : View.VISIBLE);

        // Texts given by the caller replace the defaults (a subclass may set its own afterwards).
        if (getIntent().getStringExtra(TITULO) != null) layModalTitle.setText(getIntent().getStringExtra(TITULO));
        if (getIntent().getStringExtra(DESCRICAO) != null) txtDescricao.setText(getIntent().getStringExtra(DESCRICAO));
        if (getIntent().getStringExtra(TEXTO_ACEITE) != null) txtAceitoTermos.setText(getIntent().getStringExtra(TEXTO_ACEITE));
    }

    /**
     * Appends a bold title and a summary line per topic to layItemList, which must be a
     * LinearLayout for the cast to hold. A null array adds nothing, existing children are kept,
     * and the padding of 16 is in pixels.
     */
    private void exibirTopicos(ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso[] topicos) {
        if (topicos == null) {
            return;
        }
        LinearLayout lista = (LinearLayout) layItemList;
        for (ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso topico : topicos) {
            TextView titulo = new TextView(this);
            titulo.setTypeface(titulo.getTypeface(), Typeface.BOLD);
            titulo.setText(topico.getTitulo());
            lista.addView(titulo);
            TextView resumo = new TextView(this);
            resumo.setPadding(0, 0, 0, 16);
            resumo.setText(topico.getResumo());
            lista.addView(resumo);
        }
    }

    /**
     * With no terms loaded there are no ids to send, so only a warning is shown.
     */
    private void aceitar() {
        if (obterTermoAtualJson == null) {
            Util.showMessageAviso(this, R.string.legal_indisponivel);
            return;
        }
        final ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);

        AceitarTermoService service = new AceitarTermoService(this, new ICallback<AceitarTermoObj>() {
            @Override
            public void callback(String erro, AceitarTermoObj resposta) {
                // Only a reply with no error and success set closes the screen with RESULT_OK; any
                // other outcome leaves the screen open.
                if (Util.ehVazio(erro) && resposta != null && resposta.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        AceitarTermoObj obj = new AceitarTermoObj();
        // The brand and client ids come from the locally stored setup, and the two document ids
        // from the terms being shown.
        obj.setBandeira_id(clienteObj.getBandeiraConfiguracaoId());
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setTermos_uso_id(obterTermoAtualJson.getTermos_uso_id());
        obj.setPolitica_privacidade_id(obterTermoAtualJson.getPolitica_privacidade_id());

        // A false return from enviar is reported to the passenger as a connectivity message, and
        // the request is not retried here.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }
}
