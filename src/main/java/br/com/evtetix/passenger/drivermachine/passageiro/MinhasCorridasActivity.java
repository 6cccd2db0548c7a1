/*
 * Shows the client's ride history, finished and otherwise, in a RecyclerView fed by corridas.
 * onCreate wires the row clicks, then obterHistorico sends one request and adds the reply through
 * the adapter. Tapping the action of a cancelled row runs contestarCobranca, a static helper also
 * used by the details screen, which asks for a justification and posts it with
 * RejeitarFinalizacaoService. Any other tap opens the details screen with the ride as an extra.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.HistoricoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.evtetix.passenger.drivermachine.servico.RejeitarFinalizacaoService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ride history. A row opens MinhasCorridasDetalhesActivity; the action of a cancelled row contests
 * the charge.
 */
public class MinhasCorridasActivity extends BaseFragmentActivity {

    /**
     * This list is handed to the adapter, and the click handler and empty check read it. They rely
     * on addItems filling this same list.
     */
    private final List<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> corridas = new ArrayList<>();
    private HistoricoAdapter adapter;
    private TextView txtVazio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_minhas_corridas);

        ManagerUtil.setStatusBarTransparente(this, false);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.historicoCorridas);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        txtVazio = findViewById(R.id.txtVazio);

        adapter = new HistoricoAdapter(this, corridas);
        adapter.setOnItemClickListener((view, position) -> {
            // Positions outside the list, such as -1, are ignored.
            if (position < 0 || position >= corridas.size()) {
                return;
            }
            HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida = corridas.get(position);
            // The action of a cancelled row contests its fee; on other rows it reads "Detalhes".
            if (view.getId() == R.id.layAcao && StatusSolicitacaoEnum.CANCELADO.getData().equals(corrida.getStatus_solicitacao())) {
                contestarCobranca(this, corrida.getId());
            } else {
                Intent intent = new Intent(this, MinhasCorridasDetalhesActivity.class);
                // The whole ride object is passed under EXTRA_INTENT for the details screen to
                // read.
                intent.putExtra(Intent.EXTRA_INTENT, corrida);
                startActivity(intent);
            }
        });

        RecyclerView recycler = findViewById(R.id.recyclerHistorico);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        obterHistorico();
    }

    private void obterHistorico() {
        HistoricoCorridasFinalizadasService service = new HistoricoCorridasFinalizadasService(this, new ICallback<HistoricoCorridasFinalizadasObj>() {
            @Override
            public void callback(String erro, HistoricoCorridasFinalizadasObj obj) {
                // Rows are added only from a reply with no error and a non-null list. The empty
                // text is refreshed either way, so a failure with no rows shows it.
                if (Util.ehVazio(erro) && obj != null && obj.getResponse() != null) {
                    adapter.addItems(Arrays.asList(obj.getResponse()));
                }
                txtVazio.setVisibility(corridas.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj();
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());
        // false asks for every ride, not only finished ones, which the cancelled rows need.
        obj.setApenasFinalizadas(false);

        // A false return from enviar is treated as no connection.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }

    /**
     * Asks the passenger's justification and sends it through RejeitarFinalizacaoService. Shared
     * with MinhasCorridasDetalhesActivity.
     */
    static void contestarCobranca(final BaseFragmentActivity activity, final String solicitacaoId) {
        // The dialog has no preset text. Only the confirm button carries a callback, which
        // receives the typed justification.
        Util.showEditTextDialog(activity, R.string.contestar_cobranca_title, R.string.contestar_cobranca_mensagem, null, R.string.confirmar, new ICallback<String>() {
            @Override
            public void callback(String erro, String justificativa) {
                // A blank justification warns and sends nothing; the user must open the dialog
                // again.
                if (Util.ehVazio(justificativa)) {
                    Util.showMessageAviso(activity, R.string.contestar_cobranca_sem_justificativa);
                    return;
                }
                RejeitarFinalizacaoService service = new RejeitarFinalizacaoService(activity, new ICallback<RejeitarFinalizacaoObj>() {
                    @Override
                    public void callback(String erro, RejeitarFinalizacaoObj obj) {
                        // Only a reply without error shows the confirmation; nothing else is shown
                        // here.
                        if (Util.ehVazio(erro) && obj != null) {
                            Util.showMessageAviso(activity, R.string.contestar_cobranca_enviada);
                        }
                    }
                });

                RejeitarFinalizacaoObj obj = new RejeitarFinalizacaoObj();
                // The ride id, client id and justification go in the nested solicitacao, which
                // getSolicitacao is expected to return already created.
                obj.setUser_id(FcmConfigObj.carregar(activity).getToken());
                obj.getSolicitacao().setId(solicitacaoId);
                obj.getSolicitacao().setCliente_id(ClienteSetupObj.carregar(activity).getClienteID());
                obj.getSolicitacao().setJustificativa_passageiro(justificativa);

                // As in the history request, a failed enviar shows the no-internet warning.
                if (!service.enviar(obj)) {
                    Util.showMessageAviso(activity, R.string.internetNOK);
                }
            }
        }, R.string.cancelar, null);
    }
}
