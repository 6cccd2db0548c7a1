/*
 * Tests the driver screens against the local BackendServer with the seeded client logged in. It
 * covers rating the driver of a finished ride, with and without marking them, and the
 * favourite-drivers list leading to a driver's detail where the driver is unmarked. Rides come
 * from Sessao.corridaFinalizada, ratings are read from the server's ride record, and markings from
 * the last api/taxista/marcar request it recorded.
 */
package br.com.evtetix.passenger.drivermachine.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.passageiro.AvaliarTaxistaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MeusTaxistasFavoritosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MeusTaxistasFavoritosDetalhesActivity;

/** Favourite drivers list and detail, rating the driver after a ride. */
@RunWith(RobolectricTestRunner.class)
public class MotoristasTest {
    /**
     * Each test gets its own server started by the rule, with the app's preferences pointed at it.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    @Before
    public void login() {
        TestBackend.logar();
    }

    /** The rating screen of a finished ride, once it shows the driver. */
    private static AvaliarTaxistaActivity avaliacao(String id, String taxista) throws Exception {
        // The ride id travels under EXTRA_INITIAL_INTENTS and the driver id under EXTRA_INTENT,
        // both as strings. The helper returns only once the driver's name has loaded.
        Intent i = new Intent().putExtra(Intent.EXTRA_INITIAL_INTENTS, id).putExtra(Intent.EXTRA_INTENT, taxista);
        AvaliarTaxistaActivity a = Robolectric.buildActivity(AvaliarTaxistaActivity.class, i).setup().get();
        TestBackend.waitFor(() -> ((TextView) a.findViewById(R.id.txtNome)).length() > 0);
        return a;
    }

    @Test
    public void ratingAfterARideReachesTheServerAndMarksTheDriver() throws Exception {
        String id = Sessao.corridaFinalizada(backend.server);
        String taxista = backend.server.state().corrida(id).get("taxista_id").getAsString();
        AvaliarTaxistaActivity a = avaliacao(id, taxista);
        // Sending with no rating chosen is refused with the choose-an-option message.
        a.findViewById(R.id.btnEnviar).performClick();
        assertEquals(a.getString(R.string.escolhaumaopcao), Sessao.dialogo());
        // Choosing very good plus add-to-list sends rating 5 and marks the driver with
        // relationship type F. The screen finishes with RESULT_OK.
        a.findViewById(R.id.txtCheckMuitoBom).performClick();
        a.findViewById(R.id.txtAdicionarLista).performClick();
        a.findViewById(R.id.btnEnviar).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals("5", backend.server.state().corrida(id).get("avaliacao").getAsString());
        JsonObject marcar = backend.server.state().ultimo("api/taxista/marcar").getAsJsonObject("params");
        assertEquals(taxista, marcar.get("taxista_id").getAsString());
        assertEquals("F", marcar.get("tipo_relacionamento").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void aRatingUncheckedOrReplacedSendsNoStaleRatingOrMarking() throws Exception {
        String id = Sessao.corridaFinalizada(backend.server);
        String taxista = backend.server.state().corrida(id).get("taxista_id").getAsString();
        AvaliarTaxistaActivity a = avaliacao(id, taxista);
        // A second click on very good unchecks it, so send is again refused.
        a.findViewById(R.id.txtCheckMuitoBom).performClick();
        a.findViewById(R.id.txtCheckMuitoBom).performClick();
        a.findViewById(R.id.btnEnviar).performClick();
        assertEquals(a.getString(R.string.escolhaumaopcao), Sessao.dialogo());
        // Bad is chosen with block, then replaced by very good. The send must carry 5 and no
        // marcar request at all, so the block chosen with the earlier rating is dropped with it.
        a.findViewById(R.id.txtCheckRuim).performClick();
        a.findViewById(R.id.txtBloquearTaxista).performClick();
        a.findViewById(R.id.txtCheckMuitoBom).performClick();
        a.findViewById(R.id.btnEnviar).performClick();
        TestBackend.waitFor(a::isFinishing);
        assertEquals("5", backend.server.state().corrida(id).get("avaliacao").getAsString());
        assertNull(backend.server.state().ultimo("api/taxista/marcar"));
    }

    @Test
    public void favouritesListOpensTheDriverAndUnmarksIt() throws Exception {
        Sessao.corridaFinalizada(backend.server);
        // Marks driver 11 as a favourite, type F, directly on the server so the list has an entry.
        Sessao.post(backend.server, "api/taxista/marcar", "cliente_id", "501", "taxista_id", "11", "tipo_relacionamento", "F");
        MeusTaxistasFavoritosActivity a = Robolectric.buildActivity(MeusTaxistasFavoritosActivity.class).setup().get();
        ViewGroup livres = a.findViewById(R.id.layTaxistasDisponiveis);
        // The container fills with child views once the list arrives, and its first child is the
        // marked driver.
        TestBackend.waitFor(() -> livres.getChildCount() > 0);
        assertEquals("João Batista Souza", ((TextView) livres.getChildAt(0).findViewById(R.id.txtNomeTaxista)).getText().toString());
        livres.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MeusTaxistasFavoritosDetalhesActivity.class.getName(), i.getComponent().getClassName());

        // The controller is kept so that the screen can be paused later.
        ActivityController<MeusTaxistasFavoritosDetalhesActivity> c = Robolectric.buildActivity(MeusTaxistasFavoritosDetalhesActivity.class, i).setup();
        MeusTaxistasFavoritosDetalhesActivity d = c.get();
        TestBackend.waitFor(() -> ((TextView) d.findViewById(R.id.txtNome)).length() > 0);
        assertEquals("João Batista Souza", ((TextView) d.findViewById(R.id.txtNome)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.btnChamar)).getText().toString().contains("João"));
        // After the check is clicked to unmark the driver, the screen is paused. The test then
        // waits until the last marcar request carries relationship type N.
        d.findViewById(R.id.imgCheckAval).performClick();
        c.pause();
        TestBackend.waitFor(() -> "N".equals(backend.server.state().ultimo("api/taxista/marcar").getAsJsonObject("params").get("tipo_relacionamento").getAsString()));
        assertEquals("N", backend.server.state().ultimo("api/taxista/marcar").getAsJsonObject("params").get("tipo_relacionamento").getAsString());
    }
}
