/*
 * Keeps two address lists, pickups and destinations, most recent first and each capped at 30
 * entries, as one JSON value in SharedPreferences through Gson. getInstance parses a new object on
 * every call. Each add method updates one list and saves at once, while the login load replaces
 * the destination list wholesale. Lookups search both lists by exact coordinates, and suggestions
 * filter the destinations by distance from a reference point.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.evtetix.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Histórico local dos endereços usados (partidas e destinos), guardado em SharedPreferences.
 */
public class ClienteHistoricoObj implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String PREFS = "ClienteHistoricoObj";
    private static final String CHAVE = "dados";
    /** Quantos endereços de cada tipo são guardados. */
    private static final int MAXIMO_HISTORICO = 30;
    /**
     * Written into each entry's tag field and saved with it, so a reloaded entry still tells which
     * list it came from.
     */
    static final String TAG_PARTIDA = "historico_partida";
    static final String TAG_DESEJADO = "historico_desejado";

    /** Mais recente primeiro. */
    private LinkedList<HistoricoEndereco> partidas = new LinkedList<>();
    /**
     * Gson restores both lists as plain HistoricoEndereco entries, because that is the declared
     * element type.
     */
    private LinkedList<HistoricoEndereco> desejados = new LinkedList<>();

    public static ClienteHistoricoObj getInstance(Context ctx) {
        String json = prefs(ctx).getString(CHAVE, null);
        ClienteHistoricoObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, ClienteHistoricoObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new ClienteHistoricoObj();
        }
        // Either list can come back null from an explicit JSON null, so both are reset to keep the
        // adders and loops from failing.
        if (obj.partidas == null) {
            obj.partidas = new LinkedList<>();
        }
        if (obj.desejados == null) {
            obj.desejados = new LinkedList<>();
        }
        return obj;
    }

    void salvar(Context ctx) {
        prefs(ctx).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    static void apagar(Context ctx) {
        prefs(ctx).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Substitui o histórico pelo vindo do servidor (login). */
    void carregarFromHistoricoPassageiro(Context ctx, HistoricoPassageiro[] historico) {
        // Only destinations are replaced and pickups stay as they were. Null elements are dropped
        // and anything past the 30th is ignored, in server order with no duplicate check. For
        // example, 40 items keep the first 30. The tag is set on the caller's own objects.
        desejados.clear();
        if (historico != null) {
            for (HistoricoPassageiro h : historico) {
                if (h != null && desejados.size() < MAXIMO_HISTORICO) {
                    h.tag = TAG_DESEJADO;
                    desejados.add(h);
                }
            }
        }
        salvar(ctx);
    }

    public void addHistoricoPartida(Context ctx, Double lat, Double lng, String enderecoComNumero, String bairro, String cidade, String uf, String apelido) {
        adicionar(partidas, TAG_PARTIDA, lat, lng, enderecoComNumero, bairro, cidade, uf, apelido);
        salvar(ctx);
    }

    public void addHistoricoDesejado(Context ctx, Double lat, Double lng, String enderecoComNumero, String bairro, String cidade, String uf, String apelido) {
        adicionar(desejados, TAG_DESEJADO, lat, lng, enderecoComNumero, bairro, cidade, uf, apelido);
        salvar(ctx);
    }

    private static void adicionar(LinkedList<HistoricoEndereco> lista, String tag, Double lat, Double lng, String endereco, String bairro, String cidade, String uf, String apelido) {
        // An entry missing a coordinate or with an empty address is skipped, but the calling add
        // method still saves the unchanged lists.
        if (lat == null || lng == null || Util.ehVazio(endereco)) {
            return;
        }
        HistoricoEndereco novo = new HistoricoEndereco();
        novo.lat = lat;
        novo.lng = lng;
        novo.endereco = endereco;
        novo.bairro = bairro;
        novo.nome_cidade = cidade;
        novo.nome_uf = uf;
        novo.apelido = apelido;
        novo.tag = tag;
        // O mesmo endereço volta para o topo em vez de se repetir.
        for (int i = lista.size() - 1; i >= 0; i--) {
            HistoricoEndereco h = lista.get(i);
            if (endereco.equalsIgnoreCase(h.endereco) || (h.lat == lat && h.lng == lng)) {
                lista.remove(i);
            }
        }
        // For example, with 30 entries and no match, the new one goes first to make 31, and the
        // loop drops the oldest.
        lista.addFirst(novo);
        while (lista.size() > MAXIMO_HISTORICO) {
            lista.removeLast();
        }
    }

    /** Endereço do histórico exatamente nestas coordenadas, ou null. */
    public HistoricoEndereco getEnderecoFromLatLngObj(LatLongObj latLong) {
        // Pickups are searched before destinations, and the first exact match on both coordinates
        // wins. Nearby but unequal doubles do not match.
        if (latLong == null || latLong.getLat() == null || latLong.getLng() == null) {
            return null;
        }
        for (LinkedList<HistoricoEndereco> lista : new LinkedList[]{partidas, desejados}) {
            for (HistoricoEndereco h : lista) {
                if (h.lat == latLong.getLat() && h.lng == latLong.getLng()) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Destinos já usados, mais recentes primeiro, a até raioKm da referência e a mais de
     * distanciaMinimaMetros dela (o próprio lugar onde o cliente está não é sugerido).
     */
    public LinkedList<HistoricoEndereco> getSugestoesEndereco(Context ctx, LatLng referencia, int raioKm, int distanciaMinimaMetros) {
        LinkedList<HistoricoEndereco> sugestoes = new LinkedList<>();
        // With no reference point the result is an empty list, not null.
        if (referencia == null) {
            return sugestoes;
        }
        for (HistoricoEndereco h : desejados) {
            double distancia = Util.calcularDistanciaMetrosByLongLat(referencia, new LatLng(h.lat, h.lng));
            // For example, raioKm 5 with distanciaMinimaMetros 100 keeps an entry 3,000 m away and
            // drops entries at 80 m or 6,000 m.
            if (distancia <= raioKm * 1000.0 && distancia > distanciaMinimaMetros) {
                sugestoes.add(h);
            }
        }
        return sugestoes;
    }

    public static class HistoricoEndereco implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Package-private so the outer class fills entries directly. lat and lng are primitives,
         * so they are never null.
         */
        String apelido;
        String endereco;
        String bairro;
        String nome_cidade;
        String nome_uf;
        double lat;
        double lng;
        String tag;

        public String getApelido() {
            return apelido;
        }

        public String getEndereco() {
            return endereco;
        }

        public String getBairro() {
            return bairro;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public String getNome_uf() {
            return nome_uf;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        /** Rótulo do tipo de sugestão, para o registro de eventos. */
        public String getTag() {
            return tag;
        }

        /** Primeira linha da sugestão: o apelido, ou o endereço. */
        public String getEnderecoPrincipal() {
            return !Util.ehVazio(apelido) ? apelido : endereco;
        }

        /** Segunda linha: o endereço (se houver apelido), bairro e cidade. */
        public String getEnderecoComplemento() {
            StringBuilder sb = new StringBuilder();
            // The address joins the second line only when an apelido took the first line, so it
            // never shows twice.
            if (!Util.ehVazio(apelido) && !Util.ehVazio(endereco)) {
                sb.append(endereco);
            }
            // A non-empty bairro and city follow, joined by " - ". For example, apelido Home,
            // address Rua A 10 and city Recife give "Rua A 10 - Recife".
            for (String parte : new String[]{bairro, nome_cidade}) {
                if (!Util.ehVazio(parte)) {
                    if (sb.length() > 0) {
                        sb.append(" - ");
                    }
                    sb.append(parte);
                }
            }
            return sb.toString();
        }
    }

    /** Elemento do histórico que vem no login (mesmos campos de um endereço do histórico). */
    public static class HistoricoPassageiro extends HistoricoEndereco {
        private static final long serialVersionUID = 1L;
    }
}
