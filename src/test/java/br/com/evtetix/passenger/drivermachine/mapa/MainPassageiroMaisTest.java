/*
 * Robolectric tests of the main map screen that reuse a MainPassageiroTest instance for its
 * backend rule, app and helpers. Those helpers create rides in given statuses, open the screen,
 * post requests and run polling. Each test first edits the server's configuration, client or ride
 * records, then opens the screen. It checks which bottom sheet fragment is shown, dialog texts,
 * the map camera, polylines or the intents started. Screens the map starts are built from the
 * captured intent, and their results are fed back with receiveResult, because Robolectric does not
 * run them on its own.
 */
package br.com.evtetix.passenger.drivermachine.mapa;

import static br.com.evtetix.passenger.drivermachine.mapa.MainPassageiroTest.LAT;
import static br.com.evtetix.passenger.drivermachine.mapa.MainPassageiroTest.LNG;
import static br.com.evtetix.passenger.drivermachine.mapa.MainPassageiroTest.esperar;
import static br.com.evtetix.passenger.drivermachine.mapa.MainPassageiroTest.mapa;
import static br.com.evtetix.passenger.drivermachine.mapa.MainPassageiroTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.atomic.AtomicBoolean;

import br.com.evtetix.passenger.drivermachine.InAppReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.GCM.FcmMessagingService;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AguardandoAceiteBottomSheetFragment;
import br.com.evtetix.passenger.drivermachine.passageiro.AvaliarTaxistaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.DadosCorridaBottomSheetFragment;
import br.com.evtetix.passenger.drivermachine.passageiro.LocalizacaoAtualActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MarketplaceActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MeusTaxistasFavoritosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MinhasCorridasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.PagamentoPixFragment;
import br.com.evtetix.passenger.drivermachine.passageiro.SelecaoEnderecosActivity;
import br.com.evtetix.passenger.drivermachine.util.RefreshDataUtil;

/** More of the main map screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainPassageiroMaisTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh helper and the
     * backend that comes with it.
     */
    private final MainPassageiroTest mainPassageiroTest = new MainPassageiroTest();

    @Rule
    public TestBackend backend = mainPassageiroTest.backend;

    private JsonObject config() {
        // Tests add properties to this configuration object before opening the screen, so the app
        // reads them when it loads.
        return backend.server.state().configuracao();
    }

    private static Intent proxima(Activity a, Class<?> tela) {
        // Drains the started-activity queue until it finds an intent for the given class. Intents
        // skipped on the way, including those without a component, are consumed and lost. Returns
        // null when none matches.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && (i.getComponent() == null || !tela.getName().equals(i.getComponent().getClassName()))) i = shadowOf(a).getNextStartedActivity();
        return i;
    }

    private static Fragment folha(MainPassageiroActivity a) {
        // The waiting, ride-data and PIX sheets all live in this one container, so the type of the
        // fragment found tells which sheet is showing.
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentAguardandoAceite);
    }

    @Test
    public void semPermissaoAvisaLocalizacaoIndisponivel() {
        // After the wait, the latest dialog must be showing the no-location-access message and
        // offering a list of options.
        MainPassageiroActivity a = mainPassageiroTest.abrir(false);
        esperar(6000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(a.getString(R.string.mensagemSemAcessoLocalizacao), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // "definir endereço manualmente" opens the address search
        ListView lista = findList(d.getWindow().getDecorView());
        int i = 0;
        while (!a.getString(R.string.definirEnderecoManualmente).equals(lista.getAdapter().getItem(i))) i++;
        // performItemClick needs a row view, so getView builds one for position i, and i is passed
        // again as the id.
        lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        esperar(300);
        Intent busca = shadowOf(a).getNextStartedActivity();
        assertNotNull(busca);
        // Either address screen is accepted as the target of the manual option.
        assertTrue(busca.getComponent().getClassName(), BuscarEnderecoActivity.class.getName().equals(busca.getComponent().getClassName())
                || SelecaoEnderecosActivity.class.getName().equals(busca.getComponent().getClassName()));
    }

    private static ListView findList(View v) {
        // Returns the first ListView in depth-first order, or null when there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void cupomDaPrimeiraCorridaMostraOPercentual() {
        // Giving client 501 a first-ride coupon makes the opening dialog show the discount
        // percentage text.
        backend.server.state().cliente("501").addProperty("cupom_primeira_solicitacao", "BEMVINDO10");
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Você ganhou 10% de desconto!", ((TextView) d.findViewById(R.id.txtCreditoRecebido)).getText().toString());
    }

    @Test
    public void botaoGpsRecentraNaPosicao() {
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        GoogleMap mapa = mapa(a);
        // The camera is moved away first; the GPS button must bring the target back to LAT and LNG
        // within 1e-4 degrees.
        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.80, -47.20), 15));
        esperar(2100);
        a.findViewById(R.id.layGps).performClick();
        esperar(2000);
        LatLng alvo = mapa.getCameraPosition().target;
        assertEquals(LAT, alvo.latitude, 1e-4);
        assertEquals(LNG, alvo.longitude, 1e-4);
    }

    @Test
    public void posicionarNoEnderecoLevaACameraAoPonto() {
        // an origin chosen earlier and no location on this device: the map never moved
        EnderecoObj.limparInstanceOrigem();
        // Sets the shared static origin; the finally block clears it again so the position does
        // not leak into other tests.
        EnderecoObj.getInstanceOrigem().setLat(-22.9000);
        EnderecoObj.getInstanceOrigem().setLng(-47.0500);
        try {
            MainPassageiroActivity a = mainPassageiroTest.abrir(false);
            esperar(6000);
            ListView lista = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            int i = 0;
            while (!a.getString(R.string.posicionarEndereco).equals(lista.getAdapter().getItem(i))) i++;
            lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
            esperar(300);
            Intent it = proxima(a, LocalizacaoAtualActivity.class);
            LocalizacaoAtualActivity tela = Robolectric.buildActivity(LocalizacaoAtualActivity.class, it).setup().get();
            esperar(300);
            tela.findViewById(R.id.btnLocalizacaoAtualConfirmar).performClick();
            shadowOf(a).receiveResult(it, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
            esperar(1000);
            LatLng alvo = mapa(a).getCameraPosition().target;
            assertEquals(-22.9000, alvo.latitude, 1e-4);
            assertEquals(-47.0500, alvo.longitude, 1e-4);
        } finally {
            EnderecoObj.limparInstanceOrigem();
        }
    }

    @Test
    public void buscaDinamicaMostraFolhaAguardandoAceite() throws Exception {
        config().addProperty("dinamizar_busca_por_motoristas", true);
        // the brand config as the start chain loads it (LoginActivity) before the map screen
        AtomicBoolean lida = new AtomicBoolean();
        // The test waits until the callback reports success; if the load fails, lida stays false
        // and waitFor decides the outcome.
        RefreshDataUtil.refreshConfigData(mainPassageiroTest.app, false, (c, ok) -> lida.set(ok));
        TestBackend.waitFor(lida::get);
        String id = mainPassageiroTest.pedirCorrida("D");
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        // The waiting sheet must show a text containing the ride id, and its cancel button must
        // ask the server for cancellation reasons.
        assertTrue(folha(a) instanceof AguardandoAceiteBottomSheetFragment);
        View v = folha(a).getView();
        assertTrue(((TextView) v.findViewById(R.id.txtNumeroOS)).getText().toString().contains(id));
        v.findViewById(R.id.btnCancelarCorrida).performClick();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao/motivosCancelamento") != null);
    }

    @Test
    public void corridaAceitaNaoGuardadaRestauradaMostraFolhaMotoristaChegando() throws Exception {
        config().addProperty("destacar_veiculo_condutor", true);
        String id = mainPassageiroTest.pedirCorrida("A", "D", false);
        // The server status is changed before opening, so the screen restores the ride from the
        // server. Its id and origin latitude must then be saved in SolicitacaoSetupObj, and the
        // driver sheet must show a name and a non-empty plate.
        backend.server.state().status(id, "A", "C", null);
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        assertEquals(id, SolicitacaoSetupObj.carregar(a).getSolicitacaoID());
        assertEquals(LAT, SolicitacaoSetupObj.carregar(a).getEndereco().getLat(), 1e-6);
        assertTrue(folha(a) instanceof DadosCorridaBottomSheetFragment);
        assertEquals("João Batista Souza", ((TextView) folha(a).getView().findViewById(R.id.txtNomeCondutor)).getText().toString());
        assertFalse(((TextView) folha(a).getView().findViewById(R.id.txtPlaca)).getText().toString().isEmpty());
    }

    @Test
    public void pushDeMensagemNovaNaCorridaAceitaMostraVerAgoraQueAbreOChat() throws Exception {
        String id = mainPassageiroTest.pedirCorrida("A");
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        Bundle push = new Bundle();
        push.putString("pid", "211");
        push.putString("sid", id);
        push.putString("message", "Estou chegando");
        // The push bundle, carrying the ride id as sid, is delivered straight into the messaging
        // service instead of arriving through the network.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push));
        esperar(300);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.conversaNovaMensagem), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The queue is cleared before the click, so the search below only sees intents caused by
        // the dialog's button.
        shadowOf(a).clearNextStartedActivities();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(100);
        assertNotNull(proxima(a, MensagensActivity.class));
    }

    @Test
    public void aceiteSemRegistroComVeiculoDestacadoMostraFolhaDoMotorista() throws Exception {
        config().addProperty("destacar_veiculo_condutor", true);
        String id = mainPassageiroTest.pedirCorrida("G");
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        // Here the status changes after the screen is open, and one polling round must replace the
        // sheet with the driver's one.
        backend.server.state().status(id, "A", null, null);
        mainPassageiroTest.polling();
        assertTrue(folha(a) instanceof DadosCorridaBottomSheetFragment);
        assertEquals("João Batista Souza", ((TextView) folha(a).getView().findViewById(R.id.txtNomeCondutor)).getText().toString());
    }

    @Test
    public void pixAguardandoPagamentoMostraECopiaCodigo() throws Exception {
        String id = mainPassageiroTest.pedirCorrida("R", "X", true);
        backend.server.state().corrida(id).addProperty("tipo_pagamento", "I");   // PIX_AUTOMATICO
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        assertTrue(folha(a) instanceof PagamentoPixFragment);
        View v = folha(a).getView();
        String codigo = ((TextView) v.findViewById(R.id.txtPixCodigo)).getText().toString();
        // The copied code must end with a suffix built from this ride's id; copying must put the
        // exact text on the clipboard and show the copied label.
        assertTrue(codigo, codigo.endsWith("PIX-STANDIN-" + id));
        v.findViewById(R.id.btnPixCopiar).performClick();
        assertEquals(codigo, a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.txtPixCopiado).getVisibility());
    }

    @Test
    public void inAppReviewGosteiAbreModalEAvaliarRegistra() throws Exception {
        String id = mainPassageiroTest.pedirCorrida("A");
        backend.server.state().status(id, "F", null, null);
        // The ride is finished and a review invitation is registered before opening. The flow then
        // runs: the rating screen is answered with RESULT_OK, pending reviews are fetched,
        // thumbs-up registers GOSTEI and opens the review modal, and the modal's result registers
        // AVALIAR.
        mainPassageiroTest.post("api/avaliacao/registrarAcao", "cliente_id", "501", "acao", "PERGUNTAR");   // invitation at the "enjoying the app?" step
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        esperar(1500);
        Intent avaliar = proxima(a, AvaliarTaxistaActivity.class);
        assertNotNull(avaliar);
        shadowOf(a).receiveResult(avaliar, Activity.RESULT_OK, new Intent());
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/avaliacao/pendentes") != null);
        esperar(1500);
        a.findViewById(R.id.layThumbsUpButton).performClick();
        // Only the last recorded registrarAcao request is inspected, so each wait checks the
        // newest action.
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/avaliacao/registrarAcao").toString().contains("GOSTEI"));
        esperar(500);
        Intent modal = proxima(a, InAppReviewModalActivity.class);
        assertNotNull(modal);
        InAppReviewModalActivity tela = Robolectric.buildActivity(InAppReviewModalActivity.class, modal).setup().get();
        tela.findViewById(R.id.btnReviewModalColorido).performClick();
        assertTrue(tela.isFinishing());
        shadowOf(a).receiveResult(modal, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/avaliacao/registrarAcao").toString().contains("AVALIAR"));
        assertTrue(backend.server.state().ultimo("api/avaliacao/registrarAcao").toString().contains("AVALIAR"));
    }

    @Test
    public void cpfExigidoPedeEEnvia() {
        config().addProperty("exigir_cpf_passageiro_existente", true);
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        // The CPF dialog may already be open after startup; if not, tapping the destination
        // chooser is expected to raise it.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())) {
            a.findViewById(R.id.layEscolherDestino).performClick();
        }
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.editText)).setText("52998224725");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/passageiro/tratarPassageiro") != null);
        esperar(500);
        // The typed CPF must reach tratarPassageiro and end up saved on client 501 in the server
        // state.
        assertEquals("52998224725", backend.server.state().cliente("501").get("cpf").getAsString());
    }

    @Test
    public void anuncioEMarketplace() {
        JsonObject painel = new JsonObject();
        painel.addProperty("nome_painel", "Ofertas");
        painel.addProperty("url_marketplace", backend.server.baseUrl() + "api/bandeira/sobre");
        config().add("painel_personalizado", painel);
        config().addProperty("url_anuncio", "tel:1933334444");
        // The ad image is served by the test server itself, and the ad link is a tel: URI.
        config().addProperty("url_foto_anuncio", backend.server.baseUrl() + "api/passageiro/foto?cliente_id=501");
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        assertEquals(View.VISIBLE, a.findViewById(R.id.incTabBar).getVisibility());
        a.findViewById(R.id.clMarketplace).performClick();
        Intent mk = proxima(a, MarketplaceActivity.class);
        assertNotNull(mk);
        MarketplaceActivity tela = Robolectric.buildActivity(MarketplaceActivity.class, mk).setup().get();
        // The marketplace screen must show the panel name and load the panel URL in its WebView.
        assertEquals("Ofertas", texto(tela, R.id.txtMarketplaceTitulo));
        assertEquals(painel.get("url_marketplace").getAsString(), shadowOf((android.webkit.WebView) tela.findViewById(R.id.webMarketplace)).getLastLoadedUrl());
        a.findViewById(R.id.imgAnuncio).performClick();
        // Read directly from the queue, because proxima already consumed everything up to the
        // marketplace intent, so the next entry is the dial intent.
        Intent tel = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, tel.getAction());
        assertEquals("tel:1933334444", tel.getDataString());
    }

    @Test
    public void menuAbreHistoricoFavoritosMensagensEConfiguracoes() {
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        // Cleared once before the loop; each round then consumes exactly the intent its own click
        // starts.
        shadowOf(a).clearNextStartedActivities();
        Class<?>[] telas = {MinhasCorridasActivity.class, MeusTaxistasFavoritosActivity.class, MensagensActivity.class, ConfiguracaoActivity.class};
        for (int i = 0; i < telas.length; i++) {
            a.findViewById(R.id.btnMenuMapa).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // Menu item i is expected to open telas[i], so the array order must follow the menu's
            // item order.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            Intent it = shadowOf(a).getNextStartedActivity();
            assertNotNull(telas[i].getName(), it);
            assertEquals(telas[i].getName(), it.getComponent().getClassName());
        }
    }

    @Test
    public void corridaEmAndamentoRecalculaEDesenhaRota() throws Exception {
        String id = mainPassageiroTest.pedirCorrida("A");
        // An in-progress status makes the screen request a route recalculation and draw a polyline
        // of at least two points.
        backend.server.state().status(id, "E", null, null);
        MainPassageiroActivity a = mainPassageiroTest.abrir();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao20/recalculoRota") != null);
        TestBackend.waitFor(() -> !mapa(a).getPolylines().isEmpty());
        assertFalse(mapa(a).getPolylines().isEmpty());
        assertTrue(mapa(a).getPolylines().get(0).getPoints().size() >= 2);
    }
}
