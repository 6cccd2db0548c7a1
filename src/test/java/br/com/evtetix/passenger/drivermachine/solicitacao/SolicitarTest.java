/*
 * Robolectric tests of sending a ride request from the estimates screen. Each test stores a route
 * through Sessao, opens the estimates activity, waits for its categories and presses both confirm
 * buttons through confirmar. It then checks the ride the backend stored, the request parameters it
 * recorded, a dialog's text or the next screen. The cases are an immediate ride, an origin known
 * only by position, a scheduled ride and the server's error when no driver is near. textos is
 * shared with EstimativasTest for reading screen and dialog text.
 */
package br.com.evtetix.passenger.drivermachine.solicitacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;

@RunWith(RobolectricTestRunner.class)
public class SolicitarTest {
    @Rule public TestBackend backend = new TestBackend();

    /** Estimates screen with its categories in, for the route the test stored. */
    private static EstimativasCategoriasActivity estimativas() {
        // Waits for any number of categories above zero, unlike the wait for exactly three in
        // EstimativasTest.
        EstimativasCategoriasActivity a = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerCategorias);
        TestBackend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return a;
    }

    /** "Confirmar" then "confirmar partida" on the pickup step. */
    static void confirmar(EstimativasCategoriasActivity a) {
        a.findViewById(R.id.btnConfirmar).performClick();
        // The pickup button is looked up again on each poll, since it may not exist or may be
        // disabled just after the first click.
        TestBackend.waitFor(() -> a.findViewById(R.id.btnConfirmarPartida) != null && a.findViewById(R.id.btnConfirmarPartida).isEnabled());
        a.findViewById(R.id.btnConfirmarPartida).performClick();
    }

    /** Text of every TextView under a view. */
    public static String textos(View v) {
        // A TextView, including subclasses such as Button, is a leaf that gives its text plus a
        // newline. Groups are walked depth first in child order. Any other view adds nothing, so a
        // tree with no TextView gives an empty string.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(textos(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void pedirAgoraCriaCorridaEAbreTelaPrincipal() {
        Context ctx = TestBackend.logar();
        Sessao.rota(ctx);
        EstimativasCategoriasActivity a = estimativas();
        confirmar(a);
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainPassageiroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The ride id stored locally after the request is the key of the ride in the backend's
        // state.
        String id = SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID();
        JsonObject corrida = backend.server.state().corrida(id);
        // The expected category is 1, and lat_desejado equals the destination latitude that
        // Sessao.rota stored.
        assertEquals("501", corrida.get("cliente_id").getAsString());
        assertEquals("P", corrida.get("status").getAsString());
        assertEquals("1", corrida.get("categoria_id").getAsString());
        assertEquals(-22.9033, corrida.get("lat_desejado").getAsDouble(), 1e-6);
    }

    @Test
    public void partidaSoComPosicaoGanhaEnderecoComOGeocoderDoAparelho() {
        Context ctx = TestBackend.logar();   // the seed's config asks for the device geocoder, which finds nothing here
        NovaSolicitacaoSetupObj nova = Sessao.rota(ctx);
        EnderecoObj gps = new EnderecoObj();
        gps.setLat(-22.90405);
        gps.setLng(-47.05902);
        nova.setEnderecoOrigem(gps);
        nova.salvar(ctx);
        EstimativasCategoriasActivity a = estimativas();
        // Polls the same nova object the test saved until its origin gains a street address.
        TestBackend.waitFor(() -> nova.getEnderecoOrigem().getEndereco() != null);
        confirmar(a);
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao20/solicitar") != null);
        JsonObject s = JsonParser.parseString(backend.server.state().ultimo("api/solicitacao20/solicitar").getAsJsonObject("params").get("solicitacao").getAsString()).getAsJsonObject();
        // The same coordinates give this street in EnderecoTest's web reverse-geocoding test.
        assertEquals("Rua Barão de Jaguara, 900", ((TextView) a.findViewById(R.id.txtEnderecoPartida)).getText().toString());
        assertEquals("Rua Barão de Jaguara, 900", s.get("endereco_partida").getAsString());
        assertEquals("Campinas", s.get("nome_cidade_partida").getAsString());
    }

    @Test
    public void agendarCriaCorridaAgendada() {
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = estimativas();
        a.findViewById(R.id.txtAgendar).performClick();
        // Two hours ahead: 2 × 3,600,000 ms = 7,200,000 ms.
        Date quando = new Date(System.currentTimeMillis() + 2 * 3600000L);
        ((SingleDateAndTimePicker) a.findViewById(R.id.pickerAgendamento)).setDefaultDate(quando);
        a.findViewById(R.id.btnConfirmarAgendamento).performClick();
        // Confirming the schedule makes the screen ask for estimates again with a data parameter.
        // Waiting for that request keeps confirmar from running before the date is applied.
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao20/estimativasCategorias").getAsJsonObject("params").has("data"));
        confirmar(a);
        String titulo = a.getString(R.string.agendamentoConfirmadoTitulo);
        // The title is read from the app's string resource, and the latest dialog is polled until
        // its text contains it.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(titulo));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(textos(d.getWindow().getDecorView()).contains(titulo));
        JsonObject corrida = null;
        // Scans ride ids 1 to 1999 for the first scheduled ride, skipping ids that give null. If
        // none is found, corrida stays null and the next line throws.
        for (int i = 1; corrida == null && i < 2000; i++) {
            JsonObject c = backend.server.state().corrida(String.valueOf(i));
            if (c != null && c.get("agendada").getAsBoolean()) corrida = c;
        }
        // Both date and time are formatted in the default time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(quando), corrida.get("data").getAsString());
        assertEquals(new java.text.SimpleDateFormat("HH:mm").format(quando), corrida.get("hora").getAsString());
        // Dismissing the dialog is followed by the check that the main screen was started.
        d.dismiss();
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainPassageiroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void semMotoristaPertoMostraErroDoServidor() {
        Context ctx = TestBackend.logar();
        NovaSolicitacaoSetupObj nova = Sessao.rota(ctx);
        // the airport, 12 km from every seeded driver
        nova.setEnderecoOrigem(Sessao.endereco("Rod. Santos Dumont", "Viracopos", -23.0074, -47.1345));
        nova.salvar(ctx);
        EstimativasCategoriasActivity a = estimativas();
        confirmar(a);
        String msg = "Nenhum motorista disponível perto de você agora.";
        // Polls until the latest dialog shows the server's error text.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(msg));
        assertTrue(textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(msg));
        // getNextStartedActivity gives null when nothing was started, so no screen followed the
        // error.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
