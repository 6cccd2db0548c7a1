/*
 * Checks the reorder-stops screen end to end. An accepted ride with one stop is prepared, and the
 * activity lists departure, stop and destination. Two drags are simulated through
 * SimpleItemTouchHelperCallback, and the change is confirmed in a dialog. The ride stored on the
 * server then has the former stop as destination, the former destination as its only stop, and an
 * unchanged departure.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.evtetix.passenger.drivermachine.ItemTouchHelperAdapter;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;

@RunWith(RobolectricTestRunner.class)
public class AlterarPercursoTest {
    @Rule
    public TestBackend backend = new TestBackend();

    /** The stop dragged below the destination is saved on the stand-in as the new destination; the departure cannot be moved. */
    @Test
    public void salvaParadasReordenadas() {
        String id = CorridaAtiva.preparar(backend.server, true);
        AlterarPercursoActivity tela = Robolectric.buildActivity(AlterarPercursoActivity.class).setup().visible().get();
        RecyclerView lista = tela.findViewById(R.id.listEnderecos);
        // The rows arrive asynchronously, so the test waits for all three: departure, stop and
        // destination.
        TestBackend.waitFor(() -> lista.getChildCount() == 3);
        // A new callback over the list's adapter is used only to call onMove directly, in place of
        // a real drag.
        SimpleItemTouchHelperCallback arrastar = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) lista.getAdapter());

        arrastar.onMove(lista, vh(lista, 1), vh(lista, 0));   // onto the departure: refused
        // Moving position 1 to 2 swaps the stop with the destination, making the stop the new
        // destination.
        arrastar.onMove(lista, vh(lista, 1), vh(lista, 2));   // stop below the destination
        tela.findViewById(R.id.layAtualizarPercurso).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(tela::isFinishing);

        JsonObject corrida = backend.server.state().corrida(id);
        assertEquals("Av. Francisco Glicério, 1000", corrida.get("endereco_desejado").getAsString());
        assertEquals(1, corrida.getAsJsonArray("paradas").size());
        assertEquals("Praça José Bonifácio", corrida.getAsJsonArray("paradas").get(0).getAsJsonObject().get("endereco_parada").getAsString());
        // The departure latitude is unchanged, which confirms the first move was refused.
        assertEquals(-22.9107, corrida.get("lat_partida").getAsDouble(), 1e-6);
        assertTrue(tela.isFinishing());
    }

    /**
     * Returns null for a row that is not laid out, which is why the screen is made visible first.
     */
    private static RecyclerView.ViewHolder vh(RecyclerView lista, int pos) {
        return lista.findViewHolderForAdapterPosition(pos);
    }
}
