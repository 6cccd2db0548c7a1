/*
 * Keeps the customer's current ride in one shared instance per application context, stored as JSON
 * in SharedPreferences together with its address object. Ride data arrives from the creation
 * response through setSolicitacao or from each details poll through updateFromDetalhesCorrida.
 * Both turn it into a Gson JSON tree and call atualizarCorrida, which rebuilds the inner Corrida
 * from matching keys and takes the ride ID from "id". The getters read Corrida and substitute
 * defaults where the screens need a value, and apagar resets the same object in place so every
 * holder sees an empty ride.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A corrida atual do cliente, guardada em SharedPreferences: o objeto da corrida (com o status) e
 * os dados que cada consulta de detalhes traz (condutor, posição do táxi, endereços, paradas…).
 */
public class SolicitacaoSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "SolicitacaoSetupObj";
    private static final String CHAVE = "dados";
    /** Quantas vezes a rota do táxi pode ser recalculada numa corrida. */
    private static final int MAXIMO_RECALCULOS_ROTA = 5;
    /** Intervalo entre consultas quando o servidor não informa (segundos). */
    private static final int TEMPO_ATUALIZACAO_PADRAO = 10;

    private String solicitacaoID;
    private String clienteID;
    /** Nunca null: sem corrida, um objeto vazio (status null), como as telas esperam. */
    private SolicitarTaxiObj.SolicitacaoJson solicitacao = new SolicitarTaxiObj.SolicitacaoJson();
    /**
     * Replaced wholesale by atualizarCorrida on each update; ler and apagar keep it non-null so
     * the getters below read it without null checks.
     */
    private Corrida corrida = new Corrida();
    private EnderecoSolicitacaoSetupObj endereco;
    private long timestampSolicitacao;
    private String codigoPixCopiaCola;
    private long momentoExpiracaoCodigoPix;
    private String valorPix;
    private boolean entradaPeloPassageiro;
    /**
     * Starts true for a new ride and goes back to true in apagar.
     */
    private boolean podeDesenharRota = true;
    private int qtdRotaRecalculada;

    private static SolicitacaoSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static SolicitacaoSetupObj carregar(Context ctx) {
        // Storage is read only when nothing is cached or the application context differs by
        // reference; later calls share the cached object and its unsaved changes.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    private static SolicitacaoSetupObj ler(Context ctx) {
        String json = prefs(ctx).getString(CHAVE, null);
        SolicitacaoSetupObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, SolicitacaoSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new SolicitacaoSetupObj();
        }
        // JSON holding a null corrida would break every getter that reads it, so an empty Corrida
        // is put in its place.
        if (obj.corrida == null) {
            obj.corrida = new Corrida();
        }
        return obj;
    }

    public void salvar(Context ctx) {
        // The address object, when present, is also saved through its own salvar.
        prefs(ctx).edit().putString(CHAVE, new Gson().toJson(this)).apply();
        if (endereco != null) {
            endereco.salvar(ctx);
        }
    }

    /** Apaga a corrida guardada (este objeto fica como um novo) e os detalhes do motorista dela. */
    public void apagar(Context ctx) {
        // Only this object's key is removed from storage, and the driver details held statically
        // by DetalhesTaxistaObj are set to null.
        prefs(ctx).edit().remove(CHAVE).apply();
        DetalhesTaxistaObj.setStaticResponse(null);
        // Fields are copied one by one from a new instance, so the cached object and every
        // reference to it become an empty ride without being replaced; a field added to the class
        // must be added here as well.
        SolicitacaoSetupObj novo = new SolicitacaoSetupObj();
        solicitacaoID = novo.solicitacaoID;
        clienteID = novo.clienteID;
        solicitacao = novo.solicitacao;
        corrida = novo.corrida;
        endereco = novo.endereco;
        timestampSolicitacao = novo.timestampSolicitacao;
        codigoPixCopiaCola = novo.codigoPixCopiaCola;
        momentoExpiracaoCodigoPix = novo.momentoExpiracaoCodigoPix;
        valorPix = novo.valorPix;
        entradaPeloPassageiro = novo.entradaPeloPassageiro;
        podeDesenharRota = novo.podeDesenharRota;
        qtdRotaRecalculada = novo.qtdRotaRecalculada;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A corrida recém-criada (resposta de SolicitarTaxiService). */
    public void setSolicitacao(SolicitarTaxiObj.SolicitacaoJson solicitacao) {
        this.solicitacao = solicitacao;
        // A null argument sets solicitacao to null and leaves Corrida and solicitacaoID as they
        // were.
        JsonObject tree = solicitacao == null ? null : new Gson().toJsonTree(solicitacao).getAsJsonObject();
        if (tree != null) {
            atualizarCorrida(tree);
        }
    }

    public SolicitarTaxiObj.SolicitacaoJson getSolicitacao() {
        return solicitacao;
    }

    /** Copia a corrida consultada (DetalhesCorridaClienteObj) para este objeto e persiste. */
    public void updateFromDetalhesCorrida(Context ctx, Serializable detalhes) {
        if (!(detalhes instanceof DetalhesCorridaClienteObj) || ((DetalhesCorridaClienteObj) detalhes).getResponse() == null) {
            return;
        }
        Gson gson = new Gson();
        JsonObject resposta = gson.toJsonTree(((DetalhesCorridaClienteObj) detalhes).getResponse()).getAsJsonObject();
        // O objeto da corrida recebe por cima os campos novos (status etc.).
        JsonObject sol = solicitacao == null ? new JsonObject() : gson.toJsonTree(solicitacao).getAsJsonObject();
        // Response keys overwrite stored ones and absent keys keep their old values: a stored
        // object with keys id and a, merged with a response holding a and b, keeps id, takes the
        // response's a and gains b; Gson then turns the merged tree back into a SolicitacaoJson.
        for (Map.Entry<String, JsonElement> e : resposta.entrySet()) {
            sol.add(e.getKey(), e.getValue());
        }
        solicitacao = gson.fromJson(sol, SolicitarTaxiObj.SolicitacaoJson.class);
        // Corrida, unlike the merged object, is rebuilt from the response alone, so a field
        // missing from the response reverts to its default (null, false or 0), except nao_lidas.
        atualizarCorrida(resposta);
        // Corrida restaurada sem endereço guardado no aparelho: a partida vem dos detalhes.
        EnderecoObj partida = corrida.endereco_partida;
        // getEndereco creates the address object if needed, so endereco is non-null in the body;
        // the copy happens only when it has no LatLng and the departure from the details has both
        // coordinates.
        if (getEndereco().getLatLng() == null && partida != null && partida.getLat() != null && partida.getLng() != null) {
            endereco.setEndereco(partida.getEndereco());
            endereco.setLat(partida.getLat());
            endereco.setLng(partida.getLng());
        }
        salvar(ctx);
    }

    private void atualizarCorrida(JsonObject tree) {
        Gson gson = new Gson();
        // The unread count is taken before Corrida is replaced: with 3 unread and a tree lacking
        // nao_lidas the count stays 3, while a tree with nao_lidas 0 sets it to 0.
        int naoLidas = corrida == null ? 0 : corrida.nao_lidas;
        // Gson maps tree keys to Corrida fields by exact name; keys with no matching field are
        // ignored.
        corrida = gson.fromJson(tree, Corrida.class);
        if (!tree.has("nao_lidas")) {
            corrida.nao_lidas = naoLidas;
        }
        JsonElement id = tree.get("id");
        // A tree without id, or with a JSON null id, leaves the previous solicitacaoID.
        if (id != null && !id.isJsonNull()) {
            solicitacaoID = id.getAsString();
        }
    }

    public String getSolicitacaoID() {
        return solicitacaoID;
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public EnderecoSolicitacaoSetupObj getEndereco() {
        if (endereco == null) {
            endereco = new EnderecoSolicitacaoSetupObj();
        }
        return endereco;
    }

    public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
        this.endereco = endereco;
    }

    public void setTimestampSolicitacao(long timestamp) {
        this.timestampSolicitacao = timestamp;
    }

    public void setCodigoPixCopiaCola(String codigo) {
        this.codigoPixCopiaCola = codigo;
    }

    public void setMomentoExpiracaoCodigoPix(long momento) {
        this.momentoExpiracaoCodigoPix = momento;
    }

    public void setValorPix(Object valor) {
        this.valorPix = valor == null ? null : String.valueOf(valor);
    }

    public void setEntradaPeloPassageiro(boolean entrada) {
        this.entradaPeloPassageiro = entrada;
    }

    // ---- dados da corrida

    public String getTaxistaID() {
        return corrida.taxista_id;
    }

    public DetalhesCorridaClienteObj.Taxista getTaxista() {
        return corrida.taxista;
    }

    public RegistroCorridaObj getRegistroCorrida() {
        // A missing registro yields a new empty RegistroCorridaObj on each call; it is not kept,
        // so changes to it are lost.
        return corrida.registro_corrida != null ? corrida.registro_corrida : new RegistroCorridaObj();
    }

    public EnderecoObj getEndereco_partida() {
        return corrida.endereco_partida;
    }

    public EnderecoObj getEndereco_desejado() {
        return corrida.endereco_desejado;
    }

    public SolicitacaoParadaObj[] getSolicitacaoParadas() {
        return corrida.solicitacao_paradas;
    }

    public List<SolicitacaoParadaObj> getSolicitacaoParadasAtivas() {
        // Returns a new list each time with the stops that are non-null and report isStatusAtiva;
        // a null array gives an empty list.
        List<SolicitacaoParadaObj> ativas = new ArrayList<>();
        if (corrida.solicitacao_paradas != null) {
            for (SolicitacaoParadaObj p : corrida.solicitacao_paradas) {
                if (p != null && p.isStatusAtiva()) {
                    ativas.add(p);
                }
            }
        }
        return ativas;
    }

    public boolean possuiParadaAtiva() {
        return !getSolicitacaoParadasAtivas().isEmpty();
    }

    public double getLat_taxi() {
        // An unknown position reads as 0 here; getLatLngTaxi returns null instead, so use it to
        // tell an unknown position from a real one.
        return corrida.lat_taxi == null ? 0 : corrida.lat_taxi;
    }

    public void setLat_taxi(double lat) {
        // The setters always store a value, so once both coordinates are set getLatLngTaxi is
        // non-null.
        corrida.lat_taxi = lat;
    }

    public double getLng_taxi() {
        return corrida.lng_taxi == null ? 0 : corrida.lng_taxi;
    }

    public void setLng_taxi(double lng) {
        corrida.lng_taxi = lng;
    }

    /** Posição do táxi, ou null se desconhecida. */
    public LatLng getLatLngTaxi() {
        if (corrida.lat_taxi == null || corrida.lng_taxi == null) {
            return null;
        }
        return new LatLng(corrida.lat_taxi, corrida.lng_taxi);
    }

    /** Para onde o táxi está indo, ou null. */
    public LatLng getLatLngDestinoTaxi() {
        if (corrida.lat_destino_taxi == null || corrida.lng_destino_taxi == null) {
            return null;
        }
        return new LatLng(corrida.lat_destino_taxi, corrida.lng_destino_taxi);
    }

    public String getEstimativa_valor() {
        return corrida.estimativa_valor;
    }

    public String getTipo_pagamento() {
        return corrida.tipo_pagamento;
    }

    public String getTipoPagamentoUrl() {
        return corrida.tipo_pagamento_url;
    }

    public boolean isUtilizarCarteiraCreditos() {
        return corrida.utilizar_carteira_creditos;
    }

    /** Nunca null (a tela principal lê o motivo de toda corrida cancelada, também pelo passageiro). */
    public MotivoCancelamentoObj.MotivoCancelamento getMotivoCancelamento() {
        // The qualified new builds the inner MotivoCancelamento through a fresh
        // MotivoCancelamentoObj, giving an empty reason that is not stored.
        return corrida.motivo_cancelamento != null ? corrida.motivo_cancelamento : new MotivoCancelamentoObj().new MotivoCancelamento();
    }

    public boolean getCanceladaPeloCliente() {
        return corrida.cancelada_pelo_cliente;
    }

    public boolean getPermite_alterar_destino() {
        return corrida.permite_alterar_destino;
    }

    public Boolean getTrajeto_alterado() {
        return corrida.trajeto_alterado;
    }

    public String getUrlCompartilhamento() {
        return corrida.url_compartilhamento;
    }

    public boolean isLigacaoViaIntegracao() {
        return corrida.ligacao_via_integracao;
    }

    public boolean isExibirRotaStatusAceita() {
        return corrida.exibir_rota_status_aceita;
    }

    public boolean isExibirRotaStatusEmAndamento() {
        return corrida.exibir_rota_status_em_andamento;
    }

    public int getNaoLidas() {
        return corrida.nao_lidas;
    }

    public void setNaoLidas(int naoLidas) {
        corrida.nao_lidas = naoLidas;
    }

    public boolean temConversaNaoLida() {
        return corrida.nao_lidas > 0;
    }

    /** Segundos entre as consultas da corrida. */
    public int getTempoAtualizacao() {
        // A missing, zero or negative server value falls back to 10 seconds; 15 stays 15.
        return corrida.tempo_atualizacao == null || corrida.tempo_atualizacao <= 0 ? TEMPO_ATUALIZACAO_PADRAO : corrida.tempo_atualizacao;
    }

    public long getTempoAtualizacaoMillis() {
        // The long multiplier keeps the product in long: 10 gives 10000 ms.
        return getTempoAtualizacao() * 1000L;
    }

    // ---- rota

    public boolean podeDesenharRota() {
        return podeDesenharRota;
    }

    public void setPodeDesenharRota(boolean pode) {
        this.podeDesenharRota = pode;
    }

    public boolean podeSolicitarRecalculoRota(Context ctx) {
        return qtdRotaRecalculada < MAXIMO_RECALCULOS_ROTA;
    }

    public void incrementarQtdRotaRecalculada(Context ctx) {
        // Each increment is persisted at once, so the limit survives reloading the ride.
        qtdRotaRecalculada++;
        salvar(ctx);
    }

    public void reiniciarQtdRotaRecalculada() {
        // Unlike the increment, this reset is not saved until the next salvar.
        qtdRotaRecalculada = 0;
    }

    /** Campos da corrida como vêm do servidor (nomes = chaves do JSON). */
    static class Corrida implements Serializable {
        private static final long serialVersionUID = 1L;

        String taxista_id;
        DetalhesCorridaClienteObj.Taxista taxista;
        RegistroCorridaObj registro_corrida;
        EnderecoObj endereco_partida;
        EnderecoObj endereco_desejado;
        SolicitacaoParadaObj[] solicitacao_paradas;
        Double lat_taxi;
        Double lng_taxi;
        Double lat_destino_taxi;
        Double lng_destino_taxi;
        String estimativa_valor;
        String tipo_pagamento;
        String tipo_pagamento_url;
        boolean utilizar_carteira_creditos;
        MotivoCancelamentoObj.MotivoCancelamento motivo_cancelamento;
        boolean cancelada_pelo_cliente;
        boolean permite_alterar_destino;
        Boolean trajeto_alterado;
        String url_compartilhamento;
        boolean ligacao_via_integracao;
        boolean exibir_rota_status_aceita;
        boolean exibir_rota_status_em_andamento;
        /**
         * The one field atualizarCorrida carries over when an update lacks its key.
         */
        int nao_lidas;
        /**
         * Integer so that an absent value stays null and getTempoAtualizacao can apply its
         * default.
         */
        Integer tempo_atualizacao;
    }
}
