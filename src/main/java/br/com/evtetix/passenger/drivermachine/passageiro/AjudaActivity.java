/*
 * The help screen offers two entries: lost items and contact. The contact entry opens
 * SobrePassageiroActivity and is hidden when the client has no about URL. The lost-items entry
 * needs two server responses fetched in sequence: first the lost-item occurrences, then the
 * finished-ride history, and only then does ObjetosPerdidosActivity open with both. Occurrences
 * stay cached and are refreshed from that activity's result. The history is cleared on every
 * opening, so it is fetched again each time. One progress dialog spans both requests.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.evtetix.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.ModalBottomSheet;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class AjudaActivity extends BaseFragmentActivity {
    private boolean restricaoDiariaAlcancada;
    private ProgressDialog pdCarregando;
    private OcorrenciasObjetosPerdidosService objetosPerdidosService;
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;
    private HistoricoCorridasFinalizadasService historicoService;
    private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;
    private ConstraintLayout clObjetosPerdidos, clFaleConosco;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ajuda);

        ManagerUtil.setStatusBarTransparente(this, false);

        final ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        ((TextView)findViewById(R.id.layModalTitle)).setText(R.string.ajuda);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);
        clFaleConosco = findViewById(R.id.clFaleConosco);

        clObjetosPerdidos.setOnClickListener(view -> obterObjetosPerdidos());

        //bloquear fale conosco se cliente não parametrizou URL
        clFaleConosco.setVisibility(Util.ehVazio(clienteSetupObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
        // The spacing view follows the contact entry's visibility, so no gap remains when the
        // entry is hidden.
        findViewById(R.id.viewSpacing2).setVisibility(Util.ehVazio(clienteSetupObj.getUrlSobre()) ? View.GONE : View.VISIBLE);

        clFaleConosco.setOnClickListener(view -> {
            final Intent intent = new Intent(AjudaActivity.this, SobrePassageiroActivity.class);

            startActivity(intent);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        });

        // The launcher is registered in onCreate, as the Activity Result API requires before the
        // activity starts. An OK result replaces the cached occurrences and the daily-restriction
        // flag with what ObjetosPerdidosActivity returns. Any other result keeps the previous
        // cache.
        objetosPerdidosResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_OK && result.getData() != null) {
                        objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[])result.getData().getSerializableExtra("INTENT_RESULT");
                        restricaoDiariaAlcancada = result.getData().getBooleanExtra("RESTRICAO_ALCANCADA", false);
                    }
                });

        // The services must exist before any tap, since obterObjetosPerdidos and
        // obterHistoricoCorridas use them directly.
        inicializarServicos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    /**
     * Starts the chain. With occurrences already cached it skips straight to the history step. The
     * isRunning check keeps repeated taps from sending a second request, and the service callback
     * continues the chain once the response arrives.
     */
    private void obterObjetosPerdidos() {
        //evitar requisição já foi recebida
        if(objetosPerdidos != null) {
            obterHistoricoCorridas();
            return;
        }

        if(objetosPerdidosService.isRunning())
            return;

        final OcorrenciasObjetosPerdidosObj ocorrenciasObj = new OcorrenciasObjetosPerdidosObj();

        if(objetosPerdidosService.enviar(ocorrenciasObj))
            exibirProgressDialog();
        else
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
    }

    /**
     * Same pattern as the occurrences step. The request asks only for finished rides of this
     * client, using the FCM token as the user id. When sending fails, the progress possibly left
     * showing by the occurrences step is hidden.
     */
    private void obterHistoricoCorridas() {
        //evitar requisição já foi recebida
        if(historicoCorridas != null) {
            abrirTelaObjetosPerdidos();
            return;
        }

        if(historicoService.isRunning())
            return;

        final HistoricoCorridasFinalizadasObj corridasFinalizadasObj = new HistoricoCorridasFinalizadasObj();
        final ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);
        final FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        corridasFinalizadasObj.setCliente_id(clienteSetupObj.getClienteID());
        corridasFinalizadasObj.setUser_id(fcmConfigObj.getToken());
        corridasFinalizadasObj.setApenasFinalizadas(true);

        if(historicoService.enviar(corridasFinalizadasObj))
            exibirProgressDialog();
        else {
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
            ocultarProgressDialog();
        }
    }

    private void abrirTelaObjetosPerdidos() {
        ocultarProgressDialog();

        final Intent intent = new Intent(this, ObjetosPerdidosActivity.class);

        if(objetosPerdidos != null) {
            intent.putExtra("INTENT_OCORRENCIAS", objetosPerdidos);
            intent.putExtra("RESTRICAO_ALCANCADA", restricaoDiariaAlcancada);
        }

        // Occurrences are passed only when cached and history only when fetched, and the
        // restriction flag travels with the occurrences.
        if(historicoCorridas != null)
            intent.putExtra("INTENT_HISTORICO", historicoCorridas);

        // Clearing the history right after passing it means a second tap fetches only the history,
        // because the occurrences stay cached.
        historicoCorridas = null;

        objetosPerdidosResultLauncher.launch(intent);
    }

    private void exibirProgressDialog() {
        // A new dialog is created only when none is showing, so the two chained requests share one
        // dialog instead of stacking two.
        if(pdCarregando == null || !pdCarregando.isShowing()) {
            pdCarregando = Util.getProgressDialog(this);
            pdCarregando.setMessage(getString(R.string.carregando));
            pdCarregando.setCancelable(false);
            pdCarregando.show();
        }
    }

    private void ocultarProgressDialog() {
        if(pdCarregando != null) {
            pdCarregando.dismiss();
            pdCarregando = null;
        }
    }

    private void inicializarServicos() {
        objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable obj) {
                // A success needs an empty error, an object and a response. The chain then opens
                // the screen if history is already present, or fetches it otherwise. Any other
                // case shows the server's error, or a generic one when the error is empty, and
                // ends the progress.
                if(Util.ehVazio(erro) && obj != null) {
                    final OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson resposta =
                            ((OcorrenciasObjetosPerdidosObj)obj).getResponse();

                    if(resposta != null) {
                        objetosPerdidos = resposta.getObjetosPerdidos();
                        restricaoDiariaAlcancada = resposta.isRestricaoDiariaAlcancada();

                        if(historicoCorridas != null)
                            abrirTelaObjetosPerdidos();
                        else
                            obterHistoricoCorridas();

                        return;
                    }
                }

                ModalBottomSheet.show(AjudaActivity.this,
                        getString(R.string.aviso),
                        Util.ehVazio(erro) ? getString(R.string.erroinesperado) : erro);

                ocultarProgressDialog();
            }
        });

        // Progress display is left to exibirProgressDialog and ocultarProgressDialog, which span
        // both chained requests.
        objetosPerdidosService.setShowProgress(false);

        historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable obj) {
                if(Util.ehVazio(erro) && obj != null) {
                    final HistoricoCorridasFinalizadasObj historicoObj = (HistoricoCorridasFinalizadasObj)obj;

                    // Even without an error, a response whose success flag is false falls through
                    // to the error message below.
                    if(historicoObj.isSuccess()) {
                        historicoCorridas = historicoObj.getResponse();
                        abrirTelaObjetosPerdidos();

                        return;
                    }
                }

                ModalBottomSheet.show(AjudaActivity.this,
                        getString(R.string.aviso),
                        Util.ehVazio(erro) ? getString(R.string.erroinesperado) : erro);

                ocultarProgressDialog();
            }
        });

        historicoService.setShowProgress(false);
        historicoService.setShowError(false);
    }
}
