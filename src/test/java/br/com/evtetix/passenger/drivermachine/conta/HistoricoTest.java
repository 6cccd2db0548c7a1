/*
 * Covers ride history against the local BackendServer with the seeded client logged in. The flows
 * are the history list leading to a ride's detail, favouriting its destination, downloading its
 * receipt, contesting the fee of a cancelled ride, and the scheduled-rides list. Rides are created
 * on the server through Sessao helpers and edited through the server state's status and corrida
 * records. The screens are then driven under Robolectric and checked against the state and
 * requests the server recorded.
 */
package br.com.evtetix.passenger.drivermachine.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.passageiro.ListaCorridasAgendadasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MinhasCorridasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MinhasCorridasDetalhesActivity;

/** Ride history, detail and receipt, contesting a charge (RejeitarFinalizacaoService), scheduled rides. */
@RunWith(RobolectricTestRunner.class)
public class HistoricoTest {
    /**
     * Each test gets its own server started by the rule, with the app's preferences pointed at it.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void login() {
        TestBackend.logar();
    }

    /**
     * Waits until the list has an adapter holding at least the given number of items, since the
     * list fills from a server reply. It then measures and lays the list out at 480 by 1600 so its
     * rows are bound and getChildAt returns them. The laid-out list is returned.
     */
    private static RecyclerView lista(android.app.Activity a, int id, int itens) {
        RecyclerView r = a.findViewById(id);
        TestBackend.waitFor(() -> r.getAdapter() != null && r.getAdapter().getItemCount() >= itens);
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 1600);
        return r;
    }

    /** A ride accepted and then cancelled by the client with a charged motive (fee > 0). */
    private String corridaCancelada() throws Exception {
        // The empty extra adds no fields to the ride request. The ride is set to status A before
        // the cancellation is posted with motive 2 and visualizou_taxa_cancelamento true.
        String id = Sessao.pedir(backend.server, "");
        backend.server.state().status(id, "A", null, null);
        Sessao.post(backend.server, "api/solicitacao/cancelarPassageiro", "cliente_id", "501", "id", id, "motivo_cancelamento_id", "2",
                "visualizou_taxa_cancelamento", "true");
        return id;
    }

    @Test
    public void historyListToDetailAndReceipt() throws Exception {
        String id = Sessao.corridaFinalizada(backend.server);
        // The destination city and an empty rating are set on the ride record before the screens
        // load it, so the favourite request below can be checked for that city.
        backend.server.state().corrida(id).addProperty("nome_cidade_desejado", "Valinhos");
        backend.server.state().corrida(id).addProperty("avaliacao", "");   // not rated yet, sent empty
        MinhasCorridasActivity a = Robolectric.buildActivity(MinhasCorridasActivity.class).setup().get();
        // The row's action area opens the detail screen for this finished ride.
        RecyclerView r = lista(a, R.id.recyclerHistorico, 1);
        r.getChildAt(0).findViewById(R.id.layAcao).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MinhasCorridasDetalhesActivity.class.getName(), i.getComponent().getClassName());

        MinhasCorridasDetalhesActivity d = Robolectric.buildActivity(MinhasCorridasDetalhesActivity.class, i).setup().get();
        // The detail screen fills in after its reply arrives; a non-empty name shows that it has.
        TestBackend.waitFor(() -> ((TextView) d.findViewById(R.id.txtNome)).length() > 0);
        assertEquals(d.getString(R.string.status_corrida_finalizada), ((TextView) d.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.txtCupom).getVisibility());
        // favouriting the destination sends that address with the destination's city
        d.findViewById(R.id.imgEstrelaDestino).performClick();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/endereco/tratar") != null);
        // The endereco parameter is itself a JSON string, so it is parsed a second time to reach
        // cidade.nome_cidade.
        JsonObject favorito = JsonParser.parseString(backend.server.state().ultimo("api/endereco/tratar")
                .getAsJsonObject("params").get("endereco").getAsString()).getAsJsonObject();
        assertEquals("Valinhos", favorito.getAsJsonObject("cidade").get("nome_cidade").getAsString());
        // Showing the receipt is a UI-only step, so one looper idle is enough before checking its
        // container.
        d.findViewById(R.id.txtVerRecibo).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, d.findViewById(R.id.containerVerRecibo).getVisibility());
        d.findViewById(R.id.clBaixarRecibo).performClick();
        // The download goes through the system DownloadManager. Its shadow records exactly one
        // request, whose URI is the server's base URL plus api/solicitacao/recibo with the ride
        // id, so the receipt comes from the configured server.
        ShadowDownloadManager dm = shadowOf((DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request pedido = dm.getRequest(0);
        assertEquals(backend.server.baseUrl() + "api/solicitacao/recibo?solicitacao_id=" + id, shadowOf(pedido).getUri().toString());
    }

    @Test
    public void contestingTheFeeOfACancelledRide() throws Exception {
        String id = corridaCancelada();
        MinhasCorridasActivity a = Robolectric.buildActivity(MinhasCorridasActivity.class).setup().get();
        // For this cancelled ride the row shows its contest action. Its action area opens a dialog
        // for the justification, which the positive button sends.
        RecyclerView r = lista(a, R.id.recyclerHistorico, 1);
        View acao = r.getChildAt(0).findViewById(R.id.layContestarCobranca);
        assertEquals(View.VISIBLE, acao.getVisibility());
        r.getChildAt(0).findViewById(R.id.layAcao).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("Cancelei antes de o motorista sair");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The wait ends only on the success text. After it, the ride record on the server has
        // finalizacao_rejeitada true and the typed justification.
        TestBackend.waitFor(() -> a.getString(R.string.contestar_cobranca_enviada).equals(Sessao.dialogo()));
        assertEquals(a.getString(R.string.contestar_cobranca_enviada), Sessao.dialogo());
        JsonObject c = backend.server.state().corrida(id);
        assertTrue(c.get("finalizacao_rejeitada").getAsBoolean());
        assertEquals("Cancelei antes de o motorista sair", c.get("justificativa_passageiro").getAsString());
    }

    @Test
    public void scheduledRidesListOnlyPendingOnes() throws Exception {
        // Adding 86400000 ms (24 × 60 × 60 × 1000, one day) to now gives tomorrow's date, so the
        // scheduled ride is in the future whatever hour the test runs.
        String amanha = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        // The extra text is added to the ride request as data and hora fields, which makes it a
        // scheduled ride. The finished ride created next must not show in this list.
        Sessao.pedir(backend.server, ",\"data\":\"" + amanha + "\",\"hora\":\"09:30\"");
        Sessao.corridaFinalizada(backend.server);
        ListaCorridasAgendadasActivity a = Robolectric.buildActivity(ListaCorridasAgendadasActivity.class).setup().get();
        RecyclerView r = lista(a, R.id.recyclerAgendadas, 1);
        // Exactly one item is listed, so the finished ride is left out, and the empty-list text is
        // hidden.
        assertEquals(1, r.getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.txtVazio).getVisibility());
        assertTrue(((TextView) r.getChildAt(0).findViewById(R.id.txtDataHora)).getText().toString().contains("09:30"));
    }
}
