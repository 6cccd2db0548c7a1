/*
 * Creates a ride for the logged-in test client through the real SolicitarTaxiService and stores
 * the reply in SolicitacaoSetupObj. It then marks the ride accepted on the server and refreshes
 * the stored copy with one details poll. preparar returns the ride id. atualizar and consultar can
 * be called again later, either to pull the server's current ride into storage or just to fetch
 * it.
 */
package br.com.evtetix.passenger.drivermachine.corrida;

import android.content.Context;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import br.com.evtetix.passenger.drivermachine.TestBackend;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.SolicitarTaxiService;
import standin.BackendServer;

/**
 * Test setup of this area: a ride
 * requested (bus station -> cathedral, optionally with one stop), accepted by the dispatch
 * stand-in and stored in SolicitacaoSetupObj as the request screen and the poll store it.
 */
final class CorridaAtiva {
    private CorridaAtiva() {}

    static String preparar(BackendServer server, boolean comParada) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The client id for the request and for the stored ride comes from the login that
        // TestBackend.logar() sets up.
        ClienteSetupObj cli = ClienteSetupObj.carregar(TestBackend.logar());
        AtomicReference<Serializable> r = new AtomicReference<>();
        SolicitacaoBaseObj.SolicitacaoObj s = new SolicitacaoBaseObj().new SolicitacaoObj();
        s.setCliente_id(cli.getClienteID());
        s.setEndereco_partida("Rua Dr. Pereira Lima, 85");
        s.setBairro_partida("Vila Industrial");
        s.setNome_cidade_partida("Campinas");
        s.setLat_partida(-22.9107);
        s.setLng_partida(-47.0733);
        s.setEndereco_desejado("Praça José Bonifácio");
        s.setBairro_desejado("Centro");
        s.setNome_cidade_desejado("Campinas");
        s.setLat_desejado(-22.9033);
        s.setLng_desejado(-47.0597);
        // With comParada, the ride gets exactly one stop between departure and destination.
        if (comParada) {
            EnderecoObj parada = new EnderecoObj();
            parada.setLogradouro("Av. Francisco Glicério, 1000");
            parada.setBairro("Centro");
            parada.setCidade("Campinas");
            parada.setLat(-22.9049);
            parada.setLng(-47.062);
            s.setParadas(Collections.singletonList(parada));
        }
        s.setTipo_pagamento("D");
        s.setCategoria_id(1);
        SolicitarTaxiObj pedido = new SolicitarTaxiObj();
        pedido.setSolicitacao(s);
        r.set(null);
        // A null reply is stored as an empty string so the wait below also ends on failure; the
        // cast further down then throws ClassCastException instead of hanging.
        SolicitarTaxiService solicitar = new SolicitarTaxiService(ctx, (erro, resp) -> r.set(resp == null ? "" : resp));
        solicitar.setShowProgress(false);
        solicitar.enviar(pedido);
        TestBackend.waitFor(() -> r.get() != null);
        SolicitacaoSetupObj sol = SolicitacaoSetupObj.carregar(ctx);
        // The reply and the client id are stored and then persisted by salvar; getSolicitacaoID
        // reads the id from the stored reply.
        sol.setSolicitacao(((SolicitarTaxiObj) r.get()).getResponse());
        sol.setClienteID(cli.getClienteID());
        sol.salvar(ctx);
        String id = sol.getSolicitacaoID();

        // Acceptance is set on the server first, and the poll then copies it into storage, so the
        // app sees an accepted ride.
        server.state().status(id, "A", null, null);
        atualizar(ctx, id);
        return id;
    }

    /** One poll of the ride, stored as MessageController stores it. */
    static void atualizar(Context ctx, String id) {
        SolicitacaoSetupObj.carregar(ctx).updateFromDetalhesCorrida(ctx, consultar(ctx, id));
    }

    /** One poll of the ride (DetalhesCorridaClienteService's answer). */
    static Serializable consultar(Context ctx, String id) {
        AtomicReference<Serializable> r = new AtomicReference<>();
        DetalhesCorridaClienteObj q = new DetalhesCorridaClienteObj();
        q.setId(id);
        q.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
        // As in preparar, a null reply becomes an empty string to end the wait, so callers receive
        // "" instead of a details object.
        new DetalhesCorridaClienteService(ctx, (erro, resp) -> r.set(resp == null ? "" : resp)).enviar(q);
        TestBackend.waitFor(() -> r.get() != null);
        return r.get();
    }
}
