/*
 * Robolectric tests of the ride-estimates screen and the screens it opens: per-category prices,
 * the payment picker, the optionals and filters chain, and the cashback rules. Each test logs in,
 * stores a route with Sessao.rota and builds the estimates activity, which loads its categories
 * from the backend. Navigation is followed by hand: a click queues an intent, abrir consumes it
 * and builds the next activity from it. When a child screen finishes, the test pauses and resumes
 * the estimates controller so that it picks up what the child saved. Assertions read the rendered
 * row text and the requests the backend recorded.
 */
package br.com.evtetix.passenger.drivermachine.solicitacao;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.FiltrosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.OpcionaisActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.PagamentosCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.RegrasCashbackActivity;

@RunWith(RobolectricTestRunner.class)
public class EstimativasTest {
    @Rule public TestBackend backend = new TestBackend();

    /**
     * Reads row i by creating and binding a fresh view holder, so it does not depend on laid-out
     * children. The view with the given id must be a TextView.
     */
    static String linha(RecyclerView rv, int i, int id) {
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.onBindViewHolder(vh, i);
        return ((TextView) vh.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void estimativaMostraCadaCategoriaComPreco() {
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerCategorias);
        TestBackend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // The estimate request carries the origin latitude that Sessao.rota stored, as a string.
        assertEquals("-22.9107", backend.server.state().ultimo("api/solicitacao20/estimativasCategorias").getAsJsonObject("params").get("lat_partida").getAsString());
        assertEquals("Comum", linha(rv, 0, R.id.txtNomeCategoria));
        assertEquals("Executivo", linha(rv, 1, R.id.txtNomeCategoria));
        assertEquals("Van", linha(rv, 2, R.id.txtNomeCategoria));
        // 1.62 km, 4 min at the seed's tariffs (Van at its minimum)
        assertEquals("R$ 11.83", linha(rv, 0, R.id.txtValorEstimativa));
        assertEquals("R$ 16.71", linha(rv, 1, R.id.txtValorEstimativa));
        assertEquals("R$ 20.00", linha(rv, 2, R.id.txtValorEstimativa));
    }

    /** Clicks the row of an adapter whose TextView id shows the text. */
    static void clicarLinha(RecyclerView rv, int id, String texto) {
        RecyclerView.Adapter ad = rv.getAdapter();
        // Rows are bound in order and the first whose text equals texto exactly is clicked. The
        // click goes to a detached itemView, so it reaches only the listeners that the bind step
        // attached.
        for (int i = 0; i < ad.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = ad.createViewHolder(rv, ad.getItemViewType(i));
            ad.onBindViewHolder(vh, i);
            if (texto.equals(((TextView) vh.itemView.findViewById(id)).getText().toString())) {
                vh.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + texto);
    }

    static <T extends android.app.Activity> T abrir(android.app.Activity de, Class<T> tipo) {
        // Consumes the next intent that the source activity started. With none queued this is null
        // and the next line fails. Building from the same Intent keeps its extras.
        Intent it = shadowOf(de).getNextStartedActivity();
        assertEquals(tipo.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(tipo, it).setup().get();
    }

    /**
     * Returns the controller rather than the activity, so tests can drive its lifecycle. It waits
     * for exactly three categories.
     */
    static ActivityController<EstimativasCategoriasActivity> estimativas() {
        ActivityController<EstimativasCategoriasActivity> c = Robolectric.buildActivity(EstimativasCategoriasActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerCategorias);
        TestBackend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        return c;
    }

    @Test
    public void trocarFormaDePagamentoApareceNasEstimativas() {
        Sessao.rota(TestBackend.logar());
        ActivityController<EstimativasCategoriasActivity> c = estimativas();
        EstimativasCategoriasActivity a = c.get();
        a.findViewById(R.id.clMetodoPagamento).performClick();
        PagamentosCategoriasActivity pag = abrir(a, PagamentosCategoriasActivity.class);
        clicarLinha(pag.findViewById(R.id.recyclerFormasPagamento), R.id.txtMetodoPagamento, "Pix");
        // Picking a method finishes the payment screen.
        assertTrue(pag.isFinishing());
        // Robolectric does not bring the estimates activity back by itself when the child
        // finishes, so pause and resume are called to run its resume logic. Afterwards, the first
        // category's 11.83 less 5 % is 11.2385, shown as 11.24.
        c.pause().resume();
        assertEquals("Pix", ((TextView) a.findViewById(R.id.txtNomeMetodoPagamento)).getText().toString());
        // Pix has the seed's 5 % discount
        assertEquals("R$ 11.24", linha(a.findViewById(R.id.recyclerCategorias), 0, R.id.txtValorEstimativa));
    }

    @Test
    public void filtrosDosOpcionaisChegamAoPedido() {
        Sessao.rota(TestBackend.logar());
        ActivityController<EstimativasCategoriasActivity> c = estimativas();
        EstimativasCategoriasActivity a = c.get();
        a.findViewById(R.id.clOpcionais).performClick();
        OpcionaisActivity op = abrir(a, OpcionaisActivity.class);
        op.findViewById(R.id.llFiltros).performClick();
        FiltrosActivity f = abrir(op, FiltrosActivity.class);
        ListView lista = f.findViewById(R.id.listFiltros);
        // The view of the first filter row is built and clicked directly, as the row helpers above
        // do.
        lista.getAdapter().getView(0, null, lista).performClick();
        f.findViewById(R.id.btnSalvarFiltros).performClick();
        assertTrue(f.isFinishing());
        ((EditText) op.findViewById(R.id.edtObservacao)).setText("Portão azul");
        op.findViewById(R.id.btnSalvarOpcionais).performClick();
        c.pause().resume();
        // With one filter ticked and an observation entered, the test expects a count of 2.
        assertEquals("2", ((TextView) a.findViewById(R.id.txtQtdOpcionais)).getText().toString());
        a.findViewById(R.id.btnConfirmar).performClick();
        // The pickup-confirm button may not exist or may be disabled right after the first click,
        // so both conditions are polled.
        TestBackend.waitFor(() -> a.findViewById(R.id.btnConfirmarPartida) != null && a.findViewById(R.id.btnConfirmarPartida).isEnabled());
        a.findViewById(R.id.btnConfirmarPartida).performClick();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao20/solicitar") != null);
        // The ride travels in the solicitacao parameter as a JSON string, so it is parsed a second
        // time to reach its fields.
        JsonObject s = JsonParser.parseString(backend.server.state().ultimo("api/solicitacao20/solicitar").getAsJsonObject("params").get("solicitacao").getAsString()).getAsJsonObject();
        assertTrue(s.getAsJsonObject("filtros_solicitacao").get("aceita_animais").getAsBoolean());
        assertEquals("Portão azul", s.get("observacao").getAsString());
    }

    @Test
    public void regrasDoCashbackMostramAsRegras() {
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = estimativas().get();
        a.findViewById(R.id.clMetodoPagamento).performClick();
        // This picks Pix on the first estimates screen, which is never resumed afterwards.
        clicarLinha(abrir(a, PagamentosCategoriasActivity.class).findViewById(R.id.recyclerFormasPagamento), R.id.txtMetodoPagamento, "Pix");
        // the cashback comes with an estimate made while paying with a method that allows it
        a = estimativas().get();
        a.findViewById(R.id.clMetodoPagamento).performClick();
        PagamentosCategoriasActivity pag = abrir(a, PagamentosCategoriasActivity.class);
        pag.findViewById(R.id.txtRegrasCashback).performClick();
        // textos adds a newline after each TextView's text, so a check such as "3%\n" matches any
        // TextView whose text ends in 3%.
        String regras = SolicitarTest.textos(abrir(pag, RegrasCashbackActivity.class).getWindow().getDecorView());
        // The collected text is the failure message, so a miss shows what the screen held.
        assertTrue(regras, regras.contains("3%\n") && regras.contains("R$ 10.00\n") && regras.contains("Pix, Cartão de crédito\n"));
    }
}
