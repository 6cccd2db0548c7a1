/*
 * Full-screen step that confirms an NPS score taken from the intent, accepts an optional comment
 * and sends either the score or a refusal through EnviarAvaliacaoNPSService. The colored button
 * sends the score and the underlined one sends a refusal. The transparent button, Back and close
 * return without sending. Every exit returns the chosen digit, and DEVE_FECHAR_POPUP_MODAL is true
 * only after a successful send.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.evtetix.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;

/**
 * Confirma a nota NPS escolhida no teclado da tela principal (extra NPS_DIGITO_SELECIONADO, 0 a
 * 10), pede um comentário opcional e envia a resposta. Devolve DEVE_FECHAR_POPUP_MODAL (true quando
 * a resposta ou a recusa foi enviada) e NPS_DIGITO_SELECIONADO.
 */
public class NPSReviewModalActivity extends ReviewModalFullScreenActivity {

    public static final String NPS_DIGITO_SELECIONADO = "NPS_DIGITO_SELECIONADO";
    public static final String DEVE_FECHAR_POPUP_MODAL = "DEVE_FECHAR_POPUP_MODAL";

    private int digito;
    private EditText edtJustificativa;
    private EnviarAvaliacaoNPSService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 when the extra is missing; the label clamps it to 0 for display, but the raw value is
        // what gets sent and returned.
        digito = getIntent().getIntExtra(NPS_DIGITO_SELECIONADO, -1);

        setModalTitulo(getString(R.string.avaliacao));
        setBotaoColoridoTitulo(getString(R.string.nps_enviar));
        setBotaoTransparenteTitulo(getString(R.string.nps_alterar_nota));
        setBotaoAcaoSublinhadoTitulo(getString(R.string.nps_nao_quero_responder));

        View conteudo = View.inflate(this, R.layout.content_nps_review_modal, null);
        layReviewModalMiddleContent.addView(conteudo);
        ((TextView) findViewById(R.id.txtNPSNota)).setText(getString(R.string.nps_sua_nota, Math.max(digito, 0)));
        edtJustificativa = findViewById(R.id.edtNPSJustificativa);

        setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                enviar(false);
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
                voltar();
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
                enviar(true);
            }
        });
    }

    /** Envia a nota (ou a recusa) e fecha o popup da tela principal quando der certo. */
    private void enviar(boolean negado) {
        // Taps are ignored while a send is still running, so a double tap does not send twice.
        if (service != null && service.isRunning()) {
            return;
        }
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
        EnviarAvaliacaoNPSObj json = new EnviarAvaliacaoNPSObj();
        json.setCliente_id(clienteObj.getClienteID());
        json.setNegado(negado);
        // A refusal sends only the client id and the flag, with no score or comment.
        if (!negado) {
            json.setNota(digito);
            // The comment is trimmed; a blank comment is sent as an empty string.
            json.setJustificativa(edtJustificativa.getText().toString().trim());
        }
        service = new EnviarAvaliacaoNPSService(this, (mensagem, resposta) -> {
            // Only a successful EnviarAvaliacaoNPSObj response closes the screen; on any other
            // response the modal stays open and the user can try again.
            if (resposta instanceof EnviarAvaliacaoNPSObj && ((EnviarAvaliacaoNPSObj) resposta).isSuccess()) {
                if (!negado) {
                    // Thanks are shown only for a real score, not for a refusal.
                    Toast.makeText(NPSReviewModalActivity.this, R.string.nps_obrigado, Toast.LENGTH_SHORT).show();
                }
                Intent i = new Intent();
                i.putExtra(DEVE_FECHAR_POPUP_MODAL, true);
                i.putExtra(NPS_DIGITO_SELECIONADO, digito);
                // true selects the fade-out exit used after a button action.
                voltar(i, true);
            }
        });
        service.enviar(json);
    }

    /** Voltar sem enviar: o teclado continua aberto com a nota marcada. */
    @Override
    void voltar() {
        Intent i = new Intent();
        i.putExtra(DEVE_FECHAR_POPUP_MODAL, false);
        i.putExtra(NPS_DIGITO_SELECIONADO, digito);
        // false selects the slide-down exit used when leaving without an action.
        voltar(i, false);
    }
}
