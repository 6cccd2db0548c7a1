/*
 * Robolectric tests that drive MainPassageiroActivity against the backend server held by the
 * TestBackend rule. Each test seeds server state and, where needed, a ride saved on the device,
 * then checks map markers, ride-status views, started activities and the requests the server
 * logged. Every test starts through abrir, which grants location, marks the client's gender and
 * photo as set, logs in, builds the screen, feeds one GPS fix and waits until the screen has
 * queried api/solicitacao/corridaAtiva. pedirCorrida creates a ride with a raw form POST and can
 * save it as the estimates screen does. After a test changes a ride's status on the server,
 * polling runs one status poll. Virtual time advances only through esperar, which steps the main
 * looper.
 */
package br.com.evtetix.passenger.drivermachine.mapa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import br.com.evtetix.passenger.drivermachine.NPSReviewModalActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.GCM.Polling.SE_DetalhesCorridaPassageiro;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.passageiro.AvaliarTaxistaActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.BuscarEnderecoActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.ChamarTaxiActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.SelecaoEnderecosActivity;
import br.com.evtetix.passenger.drivermachine.passageiro.TermosUsoPrivacidadeActivity;

/** The main map screen (MainPassageiroActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainPassageiroTest {

    /**
     * Fixed device position: simularFix feeds it, and pedirCorrida uses it as the pickup of each
     * ride. depoisDaCorridaNovoPedidoLevaAPartida expects the new pickup to match it within 1e-6.
     */
    static final double LAT = -22.9056, LNG = -47.0608;

    /**
     * The tests seed this server's state (cliente, status, corrida, configuracao) and read it
     * back. ultimo(path) is used as the last logged request to that path and is null until one
     * arrives.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    /**
     * Robolectric application used for permission grants, the location service and the setup
     * objects loaded and saved with it.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Default path: location granted and one fix fed.
     */
    MainPassageiroActivity abrir() {
        return abrir(true);
    }

    /** Opens the screen logged in; with permissao, location granted and one fix fed. */
    MainPassageiroActivity abrir(boolean permissao) {
        // Both location permissions are granted before buildActivity, so the screen already has
        // them when it is created.
        if (permissao) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // gender and photo already given: their prompts would hold the screen (existemPendencias)
        backend.server.state().cliente("501").addProperty("genero", "F");
        // The photo URL points at the server's own photo endpoint for client 501, so the field is
        // non-empty.
        backend.server.state().cliente("501").addProperty("url_foto", backend.server.baseUrl() + "api/passageiro/foto?cliente_id=501");
        // Login comes before the activity is built, so the screen opens as client 501.
        TestBackend.logar();
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the fix is fed.
        MainPassageiroActivity a = Robolectric.buildActivity(MainPassageiroActivity.class).setup().get();
        // Without permission no fix is fed, so the screen runs with no location.
        if (permissao) simularFix();
        esperar(1500);   // contextualizacaoInicial is posted 1300 ms after creation
        // waitFor polls until the corridaAtiva request is logged, which shows startup has reached
        // the active-ride check. The extra 2000 ms lets that reply reach the views before the test
        // asserts.
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao/corridaAtiva") != null);
        esperar(2000);
        return a;
    }

    /**
     * Builds one GPS fix at LAT/LNG with 10 m accuracy and the current time. The shadow
     * LocationManager delivers it to whatever listeners the screen has registered.
     */
    void simularFix() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Each step idles the main looper for 100 ms of virtual time, then sleeps 30 ms of real time
     * so HTTP replies on background threads can post back. esperar(1500) takes 15 steps. A value
     * that is not a multiple of 100 rounds up: esperar(150) takes 2 steps. An interrupt ends the
     * wait early.
     */
    static void esperar(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
    }

    /** A form POST to the stand-in; returns its JSON reply. */
    String post(String caminho, String... kv) throws Exception {
        // Builds key=value pairs joined by '&', URL-encoding only the values. For example,
        // ("cliente_id", "501", "acao", "NAO_OBRIGADO") gives cliente_id=501&acao=NAO_OBRIGADO. kv
        // must have an even length; an odd length throws at kv[i + 1].
        StringBuilder corpo = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            corpo.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.server.baseUrl() + caminho).openConnection();
        // setDoOutput switches HttpURLConnection to POST, and the body is written before the reply
        // is read.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(corpo.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole reply one token. An HTTP error status makes
            // getInputStream throw, and an empty body makes next() throw, so either fails the
            // test.
            return s.useDelimiter("\\A").next();
        }
    }

    /** A ride of cliente 501 requested on the stand-in and stored in SolicitacaoSetupObj as the estimates screen does. */
    String pedirCorrida(String status) throws Exception {
        // Defaults to payment type "D" and saves the ride on the device.
        return pedirCorrida(status, "D", true);
    }

    /** As above with a payment type; guardar=false leaves the device without the ride (as after a reinstall). */
    String pedirCorrida(String status, String tipoPagamento, boolean guardar) throws Exception {
        // The ride goes as one JSON string in the form field "solicitacao", with pickup at LAT/LNG
        // and a fixed destination.
        JsonObject s = new JsonObject();
        s.addProperty("cliente_id", "501");
        s.addProperty("categoria_id", "1");
        s.addProperty("tipo_pagamento", tipoPagamento);
        s.addProperty("lat_partida", LAT);
        s.addProperty("lng_partida", LNG);
        s.addProperty("endereco_partida", "Rua Barão de Jaguara, 900");
        s.addProperty("lat_desejado", -22.8737);
        s.addProperty("lng_desejado", -47.0546);
        s.addProperty("endereco_desejado", "Av. Heitor Penteado");
        SolicitarTaxiObj resp = new Gson().fromJson(post("api/solicitacao20/solicitar", "solicitacao", s.toString()), SolicitarTaxiObj.class);
        // Id assigned by the server; the following line puts the ride straight into the requested
        // status on the server state.
        String id = resp.getResponse().getId();
        backend.server.state().status(id, status, null, null);
        if (!guardar) return id;
        // The reply and the pickup address are stored in SolicitacaoSetupObj, which is how the
        // main screen finds the ride to restore. This has to happen before abrir, and it replaces
        // any ride stored earlier.
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(app);
        sol.setSolicitacao(resp.getResponse());
        sol.setClienteID("501");
        EnderecoSolicitacaoSetupObj end = EnderecoSolicitacaoSetupObj.carregar(app);
        end.setEndereco("Rua Barão de Jaguara, 900");
        end.setLat(LAT);
        end.setLng(LNG);
        sol.setEndereco(end);
        // Persists the stored ride so the activity loads it when created.
        sol.salvar(app);
        return id;
    }

    /** One turn of the ride-status polling loop (SolicitacaoPollingService runs this executor). */
    void polling() {
        // Runs one poll directly instead of waiting for the service's schedule. esperar then gives
        // the HTTP reply time to update the screen.
        new SE_DetalhesCorridaPassageiro(app).execute();
        esperar(1500);
    }

    /**
     * Throws if the view is absent or is not a TextView.
     */
    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void abreLogadoEMostraTaxistasProximos() {
        MainPassageiroActivity a = abrir();
        // Markers are checked only after the screen has asked the server for nearby drivers.
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/taxista/proximos") != null);
        TestBackend.waitFor(() -> temMarcadorEm(a, -22.9020, -47.0570));
        assertTrue(temMarcadorEm(a, -22.9020, -47.0570));
        // looking where only driver 13 is within the 5 km radius: the others' pins leave
        mapa(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-22.87, -47.10), 15));
        // Six seconds lets the screen react to the camera move before the old pin is checked for
        // removal.
        esperar(6000);
        TestBackend.waitFor(() -> !temMarcadorEm(a, -22.9020, -47.0570));
        assertFalse(temMarcadorEm(a, -22.9020, -47.0570));
        // The driver near the new camera position keeps a visible pin.
        assertTrue(temMarcadorEm(a, -22.8990, -47.0680));
    }

    /**
     * getMapAsync hands the map over through a main-looper callback; idling the looper delivers it
     * before get. The result is null if the callback did not run.
     */
    static GoogleMap mapa(MainPassageiroActivity a) {
        AtomicReference<GoogleMap> mapa = new AtomicReference<>();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(mapa::set);
        ShadowLooper.idleMainLooper();
        return mapa.get();
    }

    /**
     * Matches within 1e-6 degrees and counts only visible markers, so a hidden marker and a
     * removed one both read as absent.
     */
    static boolean temMarcadorEm(MainPassageiroActivity a, double lat, double lng) {
        for (Marker m : mapa(a).getMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6 && m.isVisible()) return true;
        }
        return false;
    }

    @Test
    public void paraOndeAbreEscolhaDoEndereco() {
        MainPassageiroActivity a = abrir();
        // Either address screen is accepted as the target of the "where to" tap.
        a.findViewById(R.id.layEscolherDestino).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertTrue(i.getComponent().getClassName(), BuscarEnderecoActivity.class.getName().equals(i.getComponent().getClassName())
                || SelecaoEnderecosActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void corridaAtivaRestauradaAguardandoAceite() throws Exception {
        // Ride saved in status "G" before opening, so the screen restores it on its corridaAtiva
        // check.
        pedirCorrida("G");
        MainPassageiroActivity a = abrir();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layAtualizando).getVisibility());
        assertEquals("Waiting for the driver to accept", texto(a, R.id.txtAtualizando));   // the stand-in's status text in the device language
    }

    @Test
    public void pollingLevaDoAceiteAoFimEAvaliacao() throws Exception {
        String id = pedirCorrida("G");
        MainPassageiroActivity a = abrir();
        // Status moves on the server only; the screen sees each change through the next polling
        // call.
        backend.server.state().status(id, "A", "C", null);
        polling();
        assertTrue(a.findViewById(R.id.txtCondutorNome).isShown());
        assertEquals("João", texto(a, R.id.txtCondutorNome));
        backend.server.state().status(id, "E", null, null);
        polling();
        assertEquals("Ride in progress", texto(a, R.id.txtTitle));
        backend.server.state().status(id, "F", null, null);
        polling();
        esperar(1500);
        // Other activities may have been started first, so the queue is drained until the
        // evaluation screen turns up, or null if it never does.
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && !AvaliarTaxistaActivity.class.getName().equals(i.getComponent().getClassName())) i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        // The evaluation intent carries the ride id and "11" under these platform extra keys, as
        // the screen fills them.
        assertEquals(id, i.getStringExtra(Intent.EXTRA_INITIAL_INTENTS));
        assertEquals("11", i.getStringExtra(Intent.EXTRA_INTENT));
    }

    /** The activities the screen started since the last call, of one class. */
    static int iniciadas(Activity a, Class<?> tela) {
        // Drains the whole queue, so a later call counts only newer starts. Intents with no
        // component are skipped.
        int n = 0;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            if (i.getComponent() != null && tela.getName().equals(i.getComponent().getClassName())) n++;
        }
        return n;
    }

    @Test
    public void corridaFinalizadaAvaliaUmaVezEATelaSossega() throws Exception {
        // The ride is finished on the server before the screen opens, so the restore finds it
        // already finished.
        String id = pedirCorrida("A");
        backend.server.state().status(id, "F", null, null);
        MainPassageiroActivity a = abrir();
        // The same request object 2000 ms later shows the screen stopped querying corridaAtiva,
        // and exactly one evaluation was started.
        JsonObject consulta = backend.server.state().ultimo("api/solicitacao/corridaAtiva");
        esperar(2000);
        assertSame(consulta, backend.server.state().ultimo("api/solicitacao/corridaAtiva"));
        assertEquals(1, iniciadas(a, AvaliarTaxistaActivity.class));
    }

    @Test
    public void depoisDaCorridaNovoPedidoLevaAPartida() throws Exception {
        String id = pedirCorrida("A");
        backend.server.state().status(id, "F", null, null);
        MainPassageiroActivity a = abrir();
        // This loop and the next assume the evaluation intent is queued; a null would throw.
        Intent avaliar = shadowOf(a).getNextStartedActivity();
        while (!AvaliarTaxistaActivity.class.getName().equals(avaliar.getComponent().getClassName())) avaliar = shadowOf(a).getNextStartedActivity();
        // Returning RESULT_OK from the evaluation lets the screen move on to a new request.
        shadowOf(a).receiveResult(avaliar, Activity.RESULT_OK, new Intent());
        esperar(1500);
        a.findViewById(R.id.layEscolherDestino).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        while (!BuscarEnderecoActivity.class.getName().equals(it.getComponent().getClassName())) it = shadowOf(a).getNextStartedActivity();
        // The search screen is built from the intent the main screen started, so it gets the same
        // extras.
        BuscarEnderecoActivity busca = Robolectric.buildActivity(BuscarEnderecoActivity.class, it).setup().get();
        ((EditText) busca.findViewById(R.id.edtBuscaEndereco)).setText("rodoviaria");
        esperar(500);
        ListView lista = busca.findViewById(R.id.listAutocomplete);
        TestBackend.waitFor(() -> lista.getAdapter().getCount() > 0);
        // Picks the first autocomplete suggestion once the list has rows.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        TestBackend.waitFor(() -> shadowOf(busca).peekNextStartedActivity() != null);
        assertEquals(EstimativasCategoriasActivity.class.getName(), shadowOf(busca).getNextStartedActivity().getComponent().getClassName());
        // The saved pickup is the device fix at LAT/LNG.
        EnderecoObj partida = NovaSolicitacaoSetupObj.carregar(app).getEnderecoOrigem();
        assertEquals(LAT, partida.getLat(), 1e-6);
        assertEquals(LNG, partida.getLng(), 1e-6);
    }

    @Test
    public void cancelarComMotivoChegaAoStandin() throws Exception {
        String id = pedirCorrida("D");
        MainPassageiroActivity a = abrir();
        // The cancel button opens an AlertDialog with a list of reasons; the test picks the first
        // reason, then OK.
        a.findViewById(R.id.layCancelamentoButton).performClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lista = d.findViewById(R.id.list);
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        d.findViewById(R.id.btnOK).performClick();
        esperar(500);
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/solicitacao/cancelarPassageiro") != null);
        JsonObject req = backend.server.state().ultimo("api/solicitacao/cancelarPassageiro");
        // The request must carry motivo_cancelamento_id, and the server must end with the ride in
        // status "C".
        assertTrue(req.toString(), req.toString().contains("motivo_cancelamento_id"));
        assertEquals("C", backend.server.state().corrida(id).get("status").getAsString());
    }

    @Test
    public void termosPendentesAbremATelaDeTermos() {
        // With this value in the client record, the screen requests api/termo/atual and opens the
        // terms screen.
        backend.server.state().cliente("501").addProperty("termos_aceitos_id", "1");
        MainPassageiroActivity a = abrir();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/termo/atual") != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && !TermosUsoPrivacidadeActivity.class.getName().equals(i.getComponent().getClassName())) i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
    }

    @Test
    public void npsPendenteMostraEEnviaResposta() throws Exception {
        String id = pedirCorrida("A");
        backend.server.state().status(id, "F", null, null);
        // Posted straight to the server before the screen opens, to set up the NPS state this test
        // needs.
        post("api/avaliacao/registrarAcao", "cliente_id", "501", "acao", "NAO_OBRIGADO");
        MainPassageiroActivity a = abrir();
        esperar(1500);
        Intent avaliar = shadowOf(a).getNextStartedActivity();
        while (avaliar != null && !AvaliarTaxistaActivity.class.getName().equals(avaliar.getComponent().getClassName())) avaliar = shadowOf(a).getNextStartedActivity();
        assertNotNull(avaliar);
        shadowOf(a).receiveResult(avaliar, Activity.RESULT_OK, new Intent());
        // After the evaluation result, the screen asks for pending reviews. Tapping keypad digit 9
        // then opens the NPS modal.
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/avaliacao/pendentes") != null);
        esperar(1500);
        a.findViewById(R.id.btnTecladoNumericoDigito9).performClick();
        Intent nps = shadowOf(a).getNextStartedActivity();
        assertEquals(NPSReviewModalActivity.class.getName(), nps.getComponent().getClassName());
        NPSReviewModalActivity modal = Robolectric.buildActivity(NPSReviewModalActivity.class, nps).setup().get();
        ((TextView) modal.findViewById(R.id.edtNPSJustificativa)).setText("Bom motorista");
        modal.findViewById(R.id.btnReviewModalColorido).performClick();
        TestBackend.waitFor(() -> backend.server.state().ultimo("api/avaliacao/nps") != null);
        String enviado = backend.server.state().ultimo("api/avaliacao/nps").toString();
        // The sent body must contain the score 9 and the typed justification.
        assertTrue(enviado, enviado.contains("9") && enviado.contains("Bom motorista"));
    }

    @Test
    public void fimPeloMotoristaAvisaENaoAtendidaPedeDeNovo() throws Exception {
        String id = pedirCorrida("A");
        MainPassageiroActivity a = abrir();
        JsonObject motivo = new JsonObject();
        motivo.addProperty("id", "9");
        motivo.addProperty("motivo", "Pneu furado");
        // A cancellation reason object is attached to the ride and the status is set to "C". One
        // poll then shows a dialog whose message contains the reason.
        backend.server.state().corrida(id).add("motivo_cancelamento", motivo);
        backend.server.state().status(id, "C", null, null);
        polling();
        String aviso = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(aviso, aviso.contains("Pneu furado"));

        // The second ride replaces the first one stored on the device. Status "N" on the next poll
        // must start the estimates screen with the re-request flag set.
        String outra = pedirCorrida("D");
        backend.server.state().status(outra, "N", null, null);
        polling();
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && !EstimativasCategoriasActivity.class.getName().equals(i.getComponent().getClassName())) i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        assertTrue(i.getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false));
    }
}
