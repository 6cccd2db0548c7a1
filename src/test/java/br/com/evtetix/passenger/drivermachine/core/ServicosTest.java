/*
 * Drives the app's service classes over HTTP against the server owned by the TestBackend rule.
 * Each test checks what the callback received and, where relevant, what the server recorded. Every
 * call builds a Resposta as the callback, sends with enviar, then waits on Resposta's volatile
 * flag. Ride status is moved directly through the server state to reach accepted or finished
 * rides. The tests cover login and the session later calls carry, the one-open-ride rule,
 * favourite drivers, chat gated on acceptance, history, route fetching, and CoreCommJ's no-network
 * and transport-failure branches.
 */
package br.com.evtetix.passenger.drivermachine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.function.Function;

import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaMensagensObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.evtetix.passenger.drivermachine.servico.ListarTaxistasFavoritosService;
import br.com.evtetix.passenger.drivermachine.servico.LoginPassageiroService;
import br.com.evtetix.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.evtetix.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.ObterExtratoCreditosService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback2;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.ConversaSolicitacaoService;
import br.com.evtetix.passenger.drivermachine.servico.mensageria.EnviaMensagemService;
import br.com.evtetix.passenger.drivermachine.servico.rota.BuscarRotaThread;
import br.com.evtetix.passenger.drivermachine.servico.rota.RotasObj;
import br.com.evtetix.passenger.drivermachine.util.LoginFacade;

/** Each service family through the real CoreCommJ against the stand-in, and CoreCommJ's branches. */
@RunWith(RobolectricTestRunner.class)
public class ServicosTest {
    /**
     * The rule owns the server each test talks to; backend.server.state() is used to read recorded
     * requests and to change ride status.
     */
    @Rule
    public TestBackend backend = new TestBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    /** What reached the callback (as an ICallback, or through como2() as an ICallback2). */
    static class Resposta implements ICallback<Serializable> {
        /**
         * Declared volatile so that a write made by whichever thread delivers the reply is seen by
         * the waiting test.
         */
        volatile boolean chegou;
        String erro;
        Serializable obj;
        /**
         * Only set through como2(), so it stays false when the object is used as a plain
         * ICallback.
         */
        boolean falhaConexao;

        @Override
        public void callback(String erro, Serializable obj) {
            this.erro = erro;
            this.obj = obj;
            chegou = true;
        }

        /**
         * Adapts this object to ICallback2, whose third argument flags a connection failure.
         * falhaConexao is written before callback sets the volatile chegou, so a reader that sees
         * chegou also sees the flag.
         */
        ICallback2 como2() {
            return (erro, obj, falha) -> {
                falhaConexao = falha;
                callback(erro, obj);
            };
        }
    }

    /**
     * The service is built by a function so it can receive the Resposta created here. enviar must
     * return true, meaning the request was dispatched.
     */
    private static Resposta chamar(Function<Resposta, CoreCommJ> servico, DefaultObj obj) {
        Resposta r = new Resposta();
        assertTrue(servico.apply(r).enviar(obj));
        TestBackend.waitFor(() -> r.chegou);
        // Turns a reply that never came into a named failure, instead of a later
        // NullPointerException on r.obj.
        assertTrue("sem resposta", r.chegou);
        return r;
    }

    private LoginObj login(String senha) {
        LoginObj l = new LoginObj();
        l.setLogin("maria@exemplo.com.br");
        l.setSenha(senha);
        l.setTipoLogin(LoginObj.TIPO_LOGIN_EMAIL);
        return l;
    }

    private Resposta solicitarCorrida() {
        // SolicitacaoObj is an inner class, so it needs an enclosing SolicitacaoBaseObj instance.
        SolicitacaoBaseObj.SolicitacaoObj s = new SolicitacaoBaseObj().new SolicitacaoObj();
        s.setCliente_id("501");
        s.setEndereco_partida("Av. Francisco Glicério, 1000");
        s.setLat_partida(-22.9056);
        s.setLng_partida(-47.0608);
        s.setTipo_pagamento("D");
        s.setCategoria_id(1);
        SolicitarTaxiObj o = new SolicitarTaxiObj();
        o.setSolicitacao(s);
        return chamar(r -> new SolicitarTaxiService(app, r), o);
    }

    private static String solicitacaoId(Resposta r) {
        return ((SolicitarTaxiObj) r.obj).getResponse().getId();
    }

    @Test
    public void loginCriaASessaoQueAsChamadasSeguintesUsam() {
        // A wrong password still yields a parsed LoginObj carrying success false, alongside the
        // error text.
        Resposta errado = chamar(r -> new LoginPassageiroService(app, r), login("errada"));
        assertNotNull(errado.erro);
        assertFalse(((LoginObj) errado.obj).isSuccess());

        Resposta certo = new Resposta();
        // This login goes through LoginFacade with an ICallback2 rather than calling a service
        // directly.
        LoginFacade.getInstance(app).doLogin(login("segredo123"), certo.como2());
        TestBackend.waitFor(() -> certo.chegou);
        assertNull(certo.erro);
        LoginObj resposta = (LoginObj) certo.obj;
        assertEquals("501", resposta.getResponse().getId());
        // as LoginSenhaFragment does with a successful reply
        ClienteSetupObj.carregar(app).carregarFromLoginObj(app, resposta, "maria@exemplo.com.br", "segredo123", null, null);
        assertTrue(ClienteSetupObj.carregar(app).isLogado());

        Resposta extrato = chamar(r -> new ObterExtratoCreditosService(app, r), new ObterExtratoCreditoObj());
        assertNull(extrato.erro);
        assertNotNull(((ObterExtratoCreditoObj) extrato.obj).getResponse().getSaldo());
        JsonObject recebido = backend.server.state().ultimo("api/carteira/extrato");
        // The test never set cliente_id on ObterExtratoCreditoObj, so the value the server saw
        // came from the stored login.
        assertEquals("501", recebido.getAsJsonObject("params").get("cliente_id").getAsString());
        // The session the server recorded must equal the token stored by login; the isEmpty check
        // below rules out both being empty.
        assertEquals(ClienteSetupObj.carregar(app).getSessionToken(), recebido.get("sessao").getAsString());
        assertFalse(ClienteSetupObj.carregar(app).getSessionToken().isEmpty());
    }

    @Test
    public void corridaPedidaLidaDeVoltaESegundoPedidoRecusado() {
        Resposta pedido = solicitarCorrida();
        assertNull(pedido.erro);
        String id = solicitacaoId(pedido);

        DetalhesCorridaClienteObj consulta = new DetalhesCorridaClienteObj();
        consulta.setCliente_id("501");
        Resposta ativa = chamar(r -> new ObterCorridaAtivaClienteService(app, r), consulta);
        assertNull(ativa.erro);
        assertEquals(id, ((DetalhesCorridaClienteObj) ativa.obj).getResponse().getId());

        // While the first ride is open, a second request is refused: the server's message arrives
        // as erro and the object carries success false.
        Resposta outro = solicitarCorrida();
        assertEquals("Você já tem uma corrida em andamento.", outro.erro);
        assertFalse(((SolicitarTaxiObj) outro.obj).isSuccess());
    }

    @Test
    public void motoristaFavoritoMarcadoEListadoTipoInvalidoRecusado() {
        MarcarTaxistaObj marcar = new MarcarTaxistaObj();
        marcar.setCliente_id("501");
        marcar.setTaxista_id("12");
        marcar.setTipo_relacionamento("F");
        // F is accepted as a relationship type, while X further down is refused with an error
        // text.
        assertNull(chamar(r -> new MarcarTaxistaService(app, r), marcar).erro);

        ListaTaxistasFavoritosObj lista = new ListaTaxistasFavoritosObj();
        lista.setCliente_id("501");
        Resposta favoritos = chamar(r -> new ListarTaxistasFavoritosService(app, r), lista);
        assertNull(favoritos.erro);
        assertEquals("Ana Paula Lima", ((ListaTaxistasFavoritosObj) favoritos.obj).getResponse()[0].getTaxista().getNome());

        marcar.setTipo_relacionamento("X");
        Resposta invalido = chamar(r -> new MarcarTaxistaService(app, r), marcar);
        assertEquals("Tipo inválido.", invalido.erro);
    }

    @Test
    public void conversaSoDepoisDoAceiteEMensagemEnviada() {
        String id = solicitacaoId(solicitarCorrida());
        ConversaSolicitacaoObj conversa = new ConversaSolicitacaoObj();
        conversa.setCliente_id("501");
        conversa.setSolicitacao_id(id);
        Resposta antes = chamar(r -> new ConversaSolicitacaoService(app, r), conversa);
        // Before the ride is accepted, the server refuses to open a conversation.
        assertNotNull(antes.erro);

        // Marks the ride accepted directly on the server; a null return is asserted as the sign
        // the change was applied.
        assertNull(backend.server.state().status(id, "A", null, null));
        Resposta depois = chamar(r -> new ConversaSolicitacaoService(app, r), conversa);
        assertNull(depois.erro);
        ListaMensagensObj msg = new ListaMensagensObj();
        msg.setCliente_id("501");
        // Sending needs the conversation id from the second reply, not the ride id.
        msg.setConversa_id(((ConversaSolicitacaoObj) depois.obj).getResponse().getConversa_id());
        msg.setTexto("Estou no portão");
        Resposta enviada = chamar(r -> new EnviaMensagemService(app, r), msg);
        assertNull(enviada.erro);
        // The reply lists the conversation's messages, and exactly one means only the message just
        // sent.
        assertEquals(1, ((ListaMensagensObj) enviada.obj).getResponse().length);
    }

    @Test
    public void historicoTrazCorridaFinalizadaClienteDesconhecidoRecusado() {
        String id = solicitacaoId(solicitarCorrida());
        // The ride is moved to A and then F on the server, so it counts as finished for the
        // history query.
        assertNull(backend.server.state().status(id, "A", null, null));
        assertNull(backend.server.state().status(id, "F", null, null));
        HistoricoCorridasFinalizadasObj hist = new HistoricoCorridasFinalizadasObj();
        hist.setCliente_id("501");
        hist.setApenasFinalizadas(true);
        Resposta finalizadas = chamar(r -> new HistoricoCorridasFinalizadasService(app, r), hist);
        assertNull(finalizadas.erro);
        assertEquals(id, ((HistoricoCorridasFinalizadasObj) finalizadas.obj).getResponse()[0].getId());

        // The same query object with an unknown client id gets an error text instead of a list.
        hist.setCliente_id("999");
        assertEquals("Cliente não encontrado.", chamar(r -> new HistoricoCorridasFinalizadasService(app, r), hist).erro);
    }

    private RotasObj buscarRota() throws InterruptedException {
        Resposta r = new Resposta();
        // Arguments here are longitude then latitude, the reverse of the order used for the
        // departure in solicitarCorrida.
        BuscarRotaThread t = new BuscarRotaThread(new GPSDataObj(-47.0608, -22.9056), new GPSDataObj(-47.0500, -22.9150), app, r);
        t.start();
        // The join waits at most 10 s; the assert after it fails if no callback arrived in that
        // time.
        t.join(10000);
        assertTrue(r.chegou);
        return (RotasObj) r.obj;
    }

    @Test
    public void rotaDoGoogleCalculadaEFalhaMarcadaComoErro() throws Exception {
        RotasObj rota = buscarRota();
        assertFalse(rota.isErro());
        // A usable route has more than one point and a positive average distance.
        assertTrue(rota.getRotaMinima().size() > 1);
        assertTrue(rota.getMediaDistancias() > 0);

        // Points the app at a port with no listener, so the route call fails; the result is then
        // flagged as an error rather than left null.
        TestBackend.pointAt(app, "http://127.0.0.1:" + portaFechada() + "/");
        assertTrue(buscarRota().isErro());
    }

    private static int portaFechada() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is closed on return so nothing is
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void semRedeNaoEnviaEFalhaDeTransporteChegaComoFalhaDeConexao() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo rede = cm.getActiveNetworkInfo();
        // Removing the active network makes the device look offline; the previous value is kept so
        // it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        Resposta offline = new Resposta();
        assertFalse(new LoginPassageiroService(app, offline.como2()).enviar(login("segredo123")));
        // Runs queued main-thread work, so a callback posted there would already have run before
        // chegou is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(offline.chegou);
        // Offline, enviar returned false, the callback never ran and the server recorded no login.
        assertNull(backend.server.state().ultimo("api/passageiro/login"));

        shadowOf(cm).setActiveNetworkInfo(rede);
        // With the network back but a closed port, enviar returns true, and the failure only shows
        // up later through the callback.
        TestBackend.pointAt(app, "http://127.0.0.1:" + portaFechada() + "/");
        Resposta falha = new Resposta();
        assertTrue(new LoginPassageiroService(app, falha.como2()).enviar(login("segredo123")));
        // Repeats the wait until the reply arrives or a 30 s deadline passes, giving the refused
        // connection time to be reported.
        long fim = System.currentTimeMillis() + 30000;
        while (!falha.chegou && System.currentTimeMillis() < fim) {
            TestBackend.waitFor(() -> falha.chegou);
        }
        // A transport failure sets the connection-failure flag, delivers no object and supplies a
        // non-null error text.
        assertTrue(falha.falhaConexao);
        assertNull(falha.obj);
        assertNotNull(falha.erro);
    }
}
