/*
 * Robolectric tests of the steps between the estimates screen and the ride request. They check
 * what the app sends in api/solicitacao20/solicitar and api/solicitacao20/estimativasCategorias.
 * Most tests log in, set the route with Sessao.rota, open EstimativasCategoriasActivity through
 * EstimativasTest.estimativas and move to the pickup step with passoPartida. From there they work
 * dialogs found by fragment tag or address autocomplete fields. pedido and paradasEstimadas parse
 * the JSON string the app sends inside a form parameter. Several tests assert that no solicitar
 * request exists before a required confirmation, which shows each step must finish before the ride
 * is requested.
 */
package br.com.evtetix.passenger.drivermachine.solicitacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AdicionarFotoPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.PagamentosCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.SelecaoEnderecosActivity;

/**
 * Each test runs on a fresh Robolectric environment with its own TestBackend rule instance.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmacaoTest {
    /**
     * configuracao() flags are added before login and opening, so the screens read them at
     * startup.
     */
    @Rule public TestBackend backend = new TestBackend();

    /** "Confirmar" on the estimates: the pickup step shows with its button enabled. */
    private static void passoPartida(EstimativasCategoriasActivity a) {
        // The pickup button is null until the step is shown, so the wait checks both that it
        // exists and that it is enabled.
        a.findViewById(R.id.btnConfirmar).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.btnConfirmarPartida) != null && a.findViewById(R.id.btnConfirmarPartida).isEnabled());
    }

    /** Types into an address field and picks the first suggestion, once the autocomplete offers the place. */
    private static void escolher(Activity a, EditText campo, String texto, String lugar) {
        // The field takes focus before typing, and the main looper idles 500 ms before the
        // suggestions are read.
        campo.requestFocus();
        campo.setText(texto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView lista = a.findViewById(R.id.listAutocomplete);
        // Waiting for the first row to contain lugar keeps the test from picking a leftover
        // suggestion from an earlier search.
        TestBackend.waitFor(() -> lista.getAdapter().getCount() > 0 && SolicitarTest.textos(lista.getAdapter().getView(0, null, lista)).contains(lugar));
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        // Waits until the list hides, or until the screen is finishing once the last address is
        // chosen.
        TestBackend.waitFor(() -> a.findViewById(R.id.listAutocomplete).getVisibility() != View.VISIBLE || a.isFinishing());
    }

    /**
     * Blocks until a solicitar request is logged, then parses its params.solicitacao string into
     * an object.
     */
    private JsonObject pedido() {
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao20/solicitar") != null);
        return JsonParser.parseString(backend.server.state().ultimo("api/solicitacao20/solicitar").getAsJsonObject("params").get("solicitacao").getAsString()).getAsJsonObject();
    }

    /**
     * No wait here: this throws if no estimate request has been logged yet. latlng_paradas holds a
     * JSON array as a string.
     */
    private JsonArray paradasEstimadas() {
        return JsonParser.parseString(backend.server.state().ultimo("api/solicitacao20/estimativasCategorias").getAsJsonObject("params").get("latlng_paradas").getAsString()).getAsJsonArray();
    }

    /**
     * Returns null while the fragment is absent or its dialog is not yet created; otherwise the
     * decor view, so buttons can be found by id.
     */
    private static View dialogo(EstimativasCategoriasActivity a, String tag) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return d == null || d.getDialog() == null ? null : d.getDialog().getWindow().getDecorView();
    }

    @Test
    public void pontoDeReferenciaVaiNoPedido() {
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = EstimativasTest.estimativas().get();
        passoPartida(a);
        a.findViewById(R.id.txtPontoReferencia).performClick();
        TestBackend.waitFor(() -> dialogo(a, "adicionarPontoReferencia") != null);
        View d = dialogo(a, "adicionarPontoReferencia");
        ((EditText) d.findViewById(R.id.edtPontoReferencia)).setText("  Em frente à padaria ");
        d.findViewById(R.id.btnSalvar).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.txtPontoReferencia) != null && a.findViewById(R.id.txtPontoReferencia).isShown());
        assertEquals("Em frente à padaria", ((TextView) a.findViewById(R.id.txtPontoReferencia)).getText().toString());
        a.findViewById(R.id.btnConfirmarPartida).performClick();
        assertEquals("Em frente à padaria", pedido().get("referenciaPartida").getAsString());
    }

    @Test
    public void partidaEditadaLongeMostraNovoValorAntesDePedir() {
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = EstimativasTest.estimativas().get();
        passoPartida(a);
        a.findViewById(R.id.btnEditarPartida).performClick();
        // Editing the pickup opens SelecaoEnderecosActivity for result with INTENT_EDITAR_PARTIDA
        // set.
        ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelecaoEnderecosActivity.class.getName(), it.intent.getComponent().getClassName());
        assertTrue(it.intent.getBooleanExtra(SelecaoEnderecosActivity.INTENT_EDITAR_PARTIDA, false));
        SelecaoEnderecosActivity sel = Robolectric.buildActivity(SelecaoEnderecosActivity.class, it.intent).setup().get();
        escolher(sel, sel.findViewById(R.id.edtPartida), "estacao cultura", "Estação Cultura");
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // The result is handed back by hand with null data. The estimates screen must then reread
        // the new pickup itself.
        shadowOf(a).receiveResult(it.intent, Activity.RESULT_OK, null);
        TestBackend.waitFor(() -> a.findViewById(R.id.btnConfirmarPartida) != null && a.findViewById(R.id.btnConfirmarPartida).isEnabled());
        a.findViewById(R.id.btnConfirmarPartida).performClick();
        // about 540 m from the estimated pickup: a new estimate, and its value asks for consent
        TestBackend.waitFor(() -> dialogo(a, "confirmarNovoValor") != null);
        // The new estimate uses the edited pickup, -22.9068.
        assertEquals(-22.9068, backend.server.state().ultimo("api/solicitacao20/estimativasCategorias").getAsJsonObject("params").get("lat_partida").getAsDouble(), 1e-6);
        View d = dialogo(a, "confirmarNovoValor");
        assertEquals("Novo valor: R$ 10,00", ((TextView) d.findViewById(R.id.txtNovoValor)).getText().toString());
        // No request is sent until the new value is accepted; afterwards the ride carries the new
        // pickup and "10.0", matching "R$ 10,00".
        assertNull(backend.server.state().ultimo("api/solicitacao20/solicitar"));
        d.findViewById(R.id.btnConfirmarNovoValor).performClick();
        JsonObject s = pedido();
        assertEquals(-22.9068, s.get("lat_partida").getAsDouble(), 1e-6);
        assertEquals("10.0", s.get("estimativa_valor").getAsString());
    }

    @Test
    public void descontoDoPixEscolhidoVaiNoPedido() {
        Sessao.rota(TestBackend.logar());
        ActivityController<EstimativasCategoriasActivity> c = EstimativasTest.estimativas();
        EstimativasCategoriasActivity a = c.get();
        a.findViewById(R.id.clMetodoPagamento).performClick();
        EstimativasTest.clicarLinha(EstimativasTest.abrir(a, PagamentosCategoriasActivity.class).findViewById(R.id.recyclerFormasPagamento), R.id.txtMetodoPagamento, "Pix");
        // pause/resume lets the screen pick up the payment method chosen on the other screen; the
        // button then reads mainbuttonAvancar.
        c.pause().resume();
        assertEquals(a.getString(R.string.mainbuttonAvancar), ((TextView) a.findViewById(R.id.btnConfirmar)).getText().toString());
        passoPartida(a);
        a.findViewById(R.id.btnConfirmarPartida).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.fragmentDescontos).getVisibility() == View.VISIBLE && a.findViewById(R.id.rgDescontos) != null);
        RadioGroup rg = a.findViewById(R.id.rgDescontos);
        assertEquals(1, rg.getChildCount());
        // With Pix there is one discount option. 11.83 × 0.95 = 11.2385, shown as R$ 11,24.
        assertEquals("5% de desconto: R$ 11,24", ((TextView) rg.getChildAt(0)).getText().toString());
        assertNull(backend.server.state().ultimo("api/solicitacao20/solicitar"));
        a.findViewById(R.id.btnConfirmarDesconto).performClick();
        JsonObject s = pedido();
        // The request carries the discounted value 11.24, the full value 11.83 and percDesconto 5.
        assertEquals("11.24", s.get("estimativa_valor").getAsString());
        assertEquals("11.83", s.get("estimativa_valor_integral").getAsString());
        assertEquals(5f, s.get("percDesconto").getAsFloat(), 1e-6);
    }

    @Test
    public void fotoExigidaPedeFotoAntesDePedir() {
        // With exigir_foto_cliente set, confirming the pickup shows the photo prompt instead of
        // requesting a ride.
        backend.server.state().configuracao().addProperty("exigir_foto_cliente", true);
        Sessao.rota(TestBackend.logar());
        EstimativasCategoriasActivity a = EstimativasTest.estimativas().get();
        passoPartida(a);
        a.findViewById(R.id.btnConfirmarPartida).performClick();
        String titulo = a.getString(R.string.precisaFotoSolicitarCorridas);
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && SolicitarTest.textos(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(titulo));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAcaoPositiva).performClick();
        Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AdicionarFotoPassageiroActivity.class.getName(), it.getComponent().getClassName());
        // The photo screen opens for result with FLUXO_LOGADO true, and still no ride request is
        // sent.
        assertTrue(it.getBooleanExtra("FLUXO_LOGADO", false));
        assertNull(backend.server.state().ultimo("api/solicitacao20/solicitar"));
    }

    @Test
    public void trocarDestinoNasEstimativasReestima() {
        // The reskin flag makes the estimates screen show address rows in clEnderecoViews, one of
        // which is tapped to change the destination.
        backend.server.state().configuracao().addProperty("usar_reskin_selecao_enderecos", true);
        Sessao.rota(TestBackend.logar());
        ActivityController<EstimativasCategoriasActivity> c = EstimativasTest.estimativas();
        EstimativasCategoriasActivity a = c.get();
        ViewGroup janelas = a.findViewById(R.id.clEnderecoViews);
        View destino = null;
        for (int i = 0; i < janelas.getChildCount(); i++) {
            // If no row shows this address, destino stays null and the click throws.
            if ("Praça José Bonifácio".equals(((TextView) janelas.getChildAt(i).findViewById(R.id.txtJanelaEndereco)).getText().toString())) destino = janelas.getChildAt(i);
        }
        destino.performClick();
        SelecaoEnderecosActivity sel = EstimativasTest.abrir(a, SelecaoEnderecosActivity.class);
        // When only the destination is edited, the pickup row is hidden, and the last stop field
        // is the one edited.
        assertEquals(View.GONE, sel.findViewById(R.id.llPartida).getVisibility());
        ViewGroup paradas = sel.findViewById(R.id.llParadas);
        escolher(sel, paradas.getChildAt(paradas.getChildCount() - 1).findViewById(R.id.edtParada), "taquaral", "Taquaral");
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // Resuming the screen sends a new estimate, whose first latlng_paradas entry has the
        // chosen place's latitude.
        c.pause().resume();
        TestBackend.waitFor(() -> paradasEstimadas().get(0).getAsJsonObject().get("lat").getAsDouble() == -22.8737);
        assertEquals(-22.8737, paradasEstimadas().get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
    }

    @Test
    public void partidaParadaEDestinoChegamAsEstimativas() {
        backend.server.state().configuracao().addProperty("usar_reskin_selecao_enderecos", true);
        Context ctx = TestBackend.logar();
        // EXTRA_ESCOLHER_ENDERECO_ATUAL opens address selection with the pickup field to fill.
        Intent abrir = new Intent(ctx, SelecaoEnderecosActivity.class).putExtra(SelecaoEnderecosActivity.EXTRA_ESCOLHER_ENDERECO_ATUAL, true);
        SelecaoEnderecosActivity sel = Robolectric.buildActivity(SelecaoEnderecosActivity.class, abrir).setup().get();
        escolher(sel, sel.findViewById(R.id.edtPartida), "rodoviaria", "Rodoviária");
        sel.findViewById(R.id.btnAdicionarParada).performClick();
        ViewGroup paradas = sel.findViewById(R.id.llParadas);
        // Adding a stop leaves two stop fields, which are filled in order. Choosing the second one
        // starts the estimates screen.
        assertEquals(2, paradas.getChildCount());
        escolher(sel, paradas.getChildAt(0).findViewById(R.id.edtParada), "estacao cultura", "Estação Cultura");
        escolher(sel, paradas.getChildAt(1).findViewById(R.id.edtParada), "catedral", "Catedral");
        Intent it = shadowOf(sel).getNextStartedActivity();
        assertEquals(EstimativasCategoriasActivity.class.getName(), it.getComponent().getClassName());
        NovaSolicitacaoSetupObj nova = NovaSolicitacaoSetupObj.carregar(ctx);
        // Origin and destination are stored in NovaSolicitacaoSetupObj, where the estimates screen
        // reads them.
        assertEquals(-22.9107, nova.getEnderecoOrigem().getLat(), 1e-6);
        assertEquals(-22.9033, nova.getEnderecoDestino().getLat(), 1e-6);
        // Opening the estimates screen sends the estimate request. Its latlng_paradas has two
        // entries, the first at the stop chosen first.
        EstimativasTest.estimativas();
        assertEquals(2, paradasEstimadas().size());
        assertEquals(-22.9068, paradasEstimadas().get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-6);
    }
}
