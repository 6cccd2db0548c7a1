/*
 * Lists the client's scheduled rides. onCreate builds the modal header and sends one request
 * carrying the client id and the messaging token. The callback then fills the recycler with a new
 * adapter, or shows the empty text when nothing came back.
 */
package br.com.evtetix.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.passageiro.adapter.ResumoHistoricoSolicitacaoAdapter;
import br.com.evtetix.passenger.drivermachine.servico.ListarCorridasAgendadasService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * The client's scheduled rides (date, destination), read from the server.
 */
public class ListaCorridasAgendadasActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lista_corridas_agendadas);

        ManagerUtil.setStatusBarTransparente(this, false);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.agendamentos_titulo);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(view -> onBackPressed());

        final RecyclerView recycler = findViewById(R.id.recyclerAgendadas);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        final TextView txtVazio = findViewById(R.id.txtVazio);

        ListarCorridasAgendadasService service = new ListarCorridasAgendadasService(this, new ICallback<HistoricoCorridasFinalizadasObj>() {
            @Override
            public void callback(String erro, HistoricoCorridasFinalizadasObj obj) {
                // An error or a null reply leaves agendadas null, so the adapter gets null and the
                // empty text is shown. Util.ehVazio is applied both to the error string and to
                // this array.
                HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] agendadas =
                        Util.ehVazio(erro) && obj != null ? obj.getResponse() : null;
                // The reply builds a new adapter, so each answer replaces the list instead of
                // adding to it.
                recycler.setAdapter(new ResumoHistoricoSolicitacaoAdapter(ListaCorridasAgendadasActivity.this, agendadas, null));
                txtVazio.setVisibility(Util.ehVazio(agendadas) ? View.VISIBLE : View.GONE);
            }
        });

        // The request reuses the ride-history type, with the client id from the stored setup and
        // user_id set to the FCM token.
        HistoricoCorridasFinalizadasObj obj = new HistoricoCorridasFinalizadasObj();
        obj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
        obj.setUser_id(FcmConfigObj.carregar(this).getToken());

        // A false return from enviar is taken as no connection, and the user gets the no-internet
        // warning.
        if (!service.enviar(obj)) {
            Util.showMessageAviso(this, R.string.internetNOK);
        }
    }
}
