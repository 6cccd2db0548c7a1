/*
 * Robolectric tests of the addresses in a ride being composed, run against the backend that the
 * TestBackend rule provides. The first test stores an origin, types a query into the address
 * search screen and picks the first suggestion. It then checks that the estimates screen opens,
 * that the suggestion was saved as the destination and that the query reached the autocomplete
 * endpoint. The second test asks LocationGooglePlayRetriever for two reverse geocodings at once.
 * It expects a street for one point and coordinate text for the other.
 */
package br.com.evtetix.passenger.drivermachine.solicitacao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;

@RunWith(RobolectricTestRunner.class)
public class EnderecoTest {
    @Rule public TestBackend backend = new TestBackend();

    @Test
    public void escolherDestinoNoAutocompleteAbreEstimativas() {
        Context ctx = TestBackend.logar();
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(ctx);
        nova.setEnderecoOrigem(Sessao.endereco("Praça José Bonifácio", "Centro", -22.9033, -47.0597));
        nova.salvar(ctx);
        // setup() runs create, start and resume, so the search screen is live before text is
        // typed.
        BuscarEnderecoActivity a = Robolectric.buildActivity(BuscarEnderecoActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtBuscaEndereco)).setText("rodoviaria");
        // The main looper is paused under Robolectric. Advancing it 500 ms runs the tasks the text
        // change posted with a delay up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView lista = a.findViewById(R.id.listAutocomplete);
        TestBackend.waitFor(() -> lista.getAdapter().getCount() > 0);
        // getView builds a row for position 0 directly, since the ListView may have no laid-out
        // children to click.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // peek leaves the intent queued and get removes it, so the intent is read only once here.
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(EstimativasCategoriasActivity.class.getName(), it.getComponent().getClassName());
        EnderecoObj destino = NovaSolicitacaoSetupObj.carregar(ctx).getEnderecoDestino();
        assertEquals("Rua Dr. Pereira Lima, 85", destino.getEndereco());
        assertEquals("Vila Industrial", destino.getBairro());
        assertEquals(-22.9107, destino.getLat(), 1e-6);
        assertEquals("rodoviaria", backend.server.state().ultimo("google/maps/api/place/autocomplete/json").getAsJsonObject("params").get("input").getAsString());
    }

    @Test
    public void geocodificacaoReversaPelaApiWeb() {
        Context ctx = TestBackend.logar();
        // Each AtomicReference is an effectively final holder for the callback, and its value is
        // visible to the polling thread.
        AtomicReference<EnderecoObj> perto = new AtomicReference<>(), longe = new AtomicReference<>();
        LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, -22.90405, -47.05902, false, 1, perto::set);
        LocationGooglePlayRetriever.getInstance(ctx).getEndereco(ctx, -22.95, -47.0, false, 1, longe::set);
        TestBackend.waitFor(() -> perto.get() != null && longe.get() != null);
        assertEquals("Rua Barão de Jaguara, 900", perto.get().getEndereco());
        assertEquals("Campinas", perto.get().getCidade());
        assertEquals(-22.90405, perto.get().getLat(), 1e-9);
        // For the far point the address is the two coordinates as text, with six decimals each,
        // while the city is still filled.
        assertEquals("-22.950000,-47.000000", longe.get().getEndereco());
        assertEquals("Campinas", longe.get().getCidade());
    }
}
