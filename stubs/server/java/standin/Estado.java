// Stand-in for the taxi backend (test/try use only): the in-memory state of the stand-in server,
// seeded from standin/seed.json, and the plain stand-in of a ride's dispatch (acceptance, arrival,
// start, end) that tests and tries drive through BackendServer's /standin/ endpoints or status(...).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Estado {
    final JsonObject bandeira, config, termos, cashback;
    final List<JsonObject> cidades, configuracoesCidades, categorias, tiposPagamento, filtros, taxistas, clientes, motivos, cupons, lugares;
    final Map<String, String> sessoes = new HashMap<>();
    final Map<String, JsonObject> corridas = new LinkedHashMap<>();
    final Map<String, JsonObject> estimativas = new HashMap<>();
    final Map<String, JsonObject> conversas = new LinkedHashMap<>();
    final List<JsonObject> relacionamentos = new ArrayList<>();
    final List<JsonObject> objetosPerdidos = new ArrayList<>();
    final List<JsonObject> enderecos = new ArrayList<>();
    final List<JsonObject> avaliacoesApp = new ArrayList<>();
    final List<JsonObject> logs = new ArrayList<>();
    final Map<String, String> codigosSms = new HashMap<>();
    final Map<String, String> fluxos = new HashMap<>();
    final Map<String, byte[]> fotos = new HashMap<>();
    final Map<String, JsonObject> ultimos = new HashMap<>();
    /** "http://127.0.0.1:port/" of the server holding this state (for the URLs its answers carry). */
    String baseUrl = "";
    private final Random random = new Random();
    private int seq = 1000;

    Estado() {
        JsonObject s = lerSeed();
        bandeira = s.getAsJsonObject("bandeira");
        config = s.getAsJsonObject("configuracao");
        termos = s.getAsJsonObject("termos");
        cashback = s.getAsJsonObject("cashback");
        cidades = lista(s, "cidades");
        configuracoesCidades = lista(s, "configuracoes_cidades");
        categorias = lista(s, "categorias");
        tiposPagamento = lista(s, "tipos_pagamento");
        filtros = lista(s, "filtros_solicitacao");
        taxistas = lista(s, "taxistas");
        clientes = lista(s, "clientes");
        motivos = lista(s, "motivos_cancelamento");
        cupons = lista(s, "cupons");
        lugares = lista(s, "lugares");
    }

    private static JsonObject lerSeed() {
        try {
            InputStream in = Estado.class.getResourceAsStream("/standin/seed.json");
            if (in == null) {
                String p = System.getProperty("standin.seed", "stubs/server/resources/standin/seed.json");
                File f = new File(p);
                if (!f.exists()) f = new File("/work/main/" + p);
                in = new FileInputStream(f);
            }
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // parseReader is lenient: the leading "//" comment of the seed file is accepted
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json do stand-in não encontrado", e);
        }
    }

    private static List<JsonObject> lista(JsonObject s, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : s.getAsJsonArray(k)) l.add(e.getAsJsonObject());
        return l;
    }

    // ---- accessors for tests ----

    /** Last request received on a path, e.g. "api/passageiro/login" (null if none). */
    public synchronized JsonObject ultimo(String caminho) {
        return ultimos.get(caminho.startsWith("/") ? caminho.substring(1) : caminho);
    }

    /** Last SMS code sent to a phone (digits compared without leading zeros). */
    public synchronized String codigoSms(String telefone) {
        return codigosSms.get(digitos(telefone));
    }

    /** A stored ride (live object) or null. */
    public synchronized JsonObject corrida(String id) {
        return corridas.get(id);
    }

    /** The brand configuration served by bandeira/configuracao (live object: tests switch its flags). */
    public synchronized JsonObject configuracao() {
        return config;
    }

    /** A stored client account (live object) or null. */
    public synchronized JsonObject cliente(String id) {
        for (JsonObject c : clientes) if (c.get("id").getAsString().equals(id)) return c;
        return null;
    }

    /** Dispatch stand-in: moves a ride to a status; returns an error text or null. */
    public synchronized String status(String id, String status, String registro, String taxistaId) {
        JsonObject c = corridas.get(id);
        if (c == null) return "Corrida não encontrada.";
        if (status == null || status.isEmpty()) status = Json.str(c, "status");
        JsonArray pontos = new JsonArray();
        if ("D".equals(status) || "G".equals(status)) {
            for (JsonObject t : candidatos(c)) pontos.add(Json.obj("lat", t.get("lat"), "lng", t.get("lng")));
            evento(c, pontos);
        } else if ("A".equals(status) && Json.str(c, "taxista_id") == null) {
            JsonObject t = taxistaId != null ? taxista(taxistaId) : null;
            if (t == null) {
                List<JsonObject> l = candidatos(c);
                if (l.isEmpty()) return "Nenhum motorista livre da categoria.";
                t = l.get(Math.max(0, l.indexOf(taxista(Json.str(c, "taxista_preferido")))));   // the requested driver when he is a candidate
            }
            c.addProperty("taxista_id", t.get("id").getAsString());
            c.addProperty("lat_taxi", t.get("lat").getAsDouble());
            c.addProperty("lng_taxi", t.get("lng").getAsDouble());
            c.addProperty("data_hora_aceite", Json.agora());
            c.addProperty("estimativa_km_aceite", Json.arred(kmAtePartida(c)));
            pontos.add(Json.obj("lat", t.get("lat"), "lng", t.get("lng")));
            evento(c, pontos);
        } else if ("E".equals(status)) {
            if (registro == null) registro = "E";
            if (Json.str(c, "inicio_corrida") == null) c.addProperty("inicio_corrida", Json.agora());
            moverTaxi(c, c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble());
        } else if ("F".equals(status)) {
            finalizar(c);
        }
        if ("A".equals(status) && "C".equals(registro)) {
            c.addProperty("chegada_local_partida", Json.agora());
            moverTaxi(c, c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble());
        }
        c.addProperty("status", status);
        if (registro != null) c.addProperty("registro", registro);
        return null;
    }

    // ---- lookups ----

    JsonObject clientePorLogin(String login) {
        if (login == null) return null;
        String dig = digitos(login);
        for (JsonObject c : clientes) {
            if (Json.bool(c, "excluido")) continue;
            if (login.trim().equalsIgnoreCase(Json.str(c, "email"))) return c;
            if (!dig.isEmpty() && !login.contains("@") && dig.equals(digitos(Json.str(c, "telefone")))) return c;
        }
        return null;
    }

    JsonObject clienteDaSessao(String token) {
        String id = token == null ? null : sessoes.get(token);
        return id == null ? null : cliente(id);
    }

    JsonObject taxista(String id) {
        return porId(taxistas, "id", id);
    }

    JsonObject categoria(String id) {
        return porId(categorias, "id", id);
    }

    JsonObject tipoPagamento(String tipo) {
        return porId(tiposPagamento, "tipo", tipo);
    }

    JsonObject motivo(String id) {
        return porId(motivos, "id", id);
    }

    JsonObject cupom(String codigo) {
        for (JsonObject c : cupons) if (Json.str(c, "codigo").equalsIgnoreCase(codigo == null ? "" : codigo.trim())) return c;
        return null;
    }

    static JsonObject porId(List<JsonObject> l, String k, String v) {
        if (v == null) return null;
        for (JsonObject o : l) if (v.equals(Json.str(o, k))) return o;
        return null;
    }

    static String digitos(String s) {
        return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    String novoId() {
        return String.valueOf(++seq);
    }

    String novaSessao(String clienteId) {
        String token = UUID.randomUUID().toString();
        sessoes.put(token, clienteId);
        return token;
    }

    String novoCodigoSms(String telefone) {
        String codigo = String.format("%06d", random.nextInt(1000000));
        codigosSms.put(digitos(telefone), codigo);
        return codigo;
    }

    // ---- prices and routes ----

    double velocidade() {
        return bandeira.get("velocidade_media_kmh").getAsDouble();
    }

    /** Fare of a category: base + km + minutes, never below its minimum. */
    double preco(JsonObject categoria, double km, int minutos) {
        JsonObject t = categoria.getAsJsonObject("tarifa");
        double v = t.get("bandeirada").getAsDouble() + km * t.get("valor_km").getAsDouble() + minutos * t.get("valor_minuto").getAsDouble();
        return Json.arred(Math.max(v, t.get("valor_minimo").getAsDouble()));
    }

    /** Origin, active stops and destination of a ride as {lat, lng}. */
    static List<double[]> percurso(JsonObject c) {
        List<double[]> p = new ArrayList<>();
        p.add(new double[]{c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble()});
        for (JsonElement e : c.getAsJsonArray("paradas")) {
            JsonObject s = e.getAsJsonObject();
            if (!"C".equals(Json.str(s, "status_parada"))) p.add(new double[]{Json.dbl(s, "lat_parada"), Json.dbl(s, "lng_parada")});
        }
        Double lat = Json.dbl(c, "lat_desejado"), lng = Json.dbl(c, "lng_desejado");
        if (lat != null && lng != null) p.add(new double[]{lat, lng});
        return p;
    }

    double kmAtePartida(JsonObject c) {
        Double lt = Json.dbl(c, "lat_taxi"), lg = Json.dbl(c, "lng_taxi");
        if (lt == null || lg == null) return 0;
        return Geo.km(lt, lg, c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble());
    }

    boolean livre(JsonObject taxista) {
        String id = taxista.get("id").getAsString();
        for (JsonObject c : corridas.values()) {
            String st = Json.str(c, "status");
            if (id.equals(Json.str(c, "taxista_id")) && ("A".equals(st) || "E".equals(st) || "S".equals(st))) return false;
        }
        return true;
    }

    /** Free drivers of the ride's category within the search radius of the pickup, nearest first. */
    List<JsonObject> candidatos(JsonObject c) {
        final double lat = c.get("lat_partida").getAsDouble(), lng = c.get("lng_partida").getAsDouble();
        double raio = bandeira.get("raio_busca_km").getAsDouble();
        String cat = Json.str(c, "categoria_id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : taxistas) {
            if (cat != null && !cat.equals(Json.str(t, "categoria_id"))) continue;
            if (!livre(t) || Geo.km(lat, lng, t.get("lat").getAsDouble(), t.get("lng").getAsDouble()) > raio) continue;
            l.add(t);
        }
        l.sort((a, b) -> Double.compare(Geo.km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                Geo.km(lat, lng, b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
        int max = bandeira.get("distribuicao_taxistas").getAsInt();
        return l.size() > max ? new ArrayList<>(l.subList(0, max)) : l;
    }

    private static void evento(JsonObject c, JsonArray taxistas) {
        JsonArray ev = c.getAsJsonArray("eventos");
        JsonArray novo = new JsonArray();
        novo.add(Json.obj("data_hora", Json.agora(), "taxista_evento_solicitacaos", taxistas));
        novo.addAll(ev);
        c.add("eventos", novo);
    }

    private void moverTaxi(JsonObject c, double lat, double lng) {
        c.addProperty("lat_taxi", lat);
        c.addProperty("lng_taxi", lng);
        JsonObject t = taxista(Json.str(c, "taxista_id"));
        if (t != null) {
            t.addProperty("lat", lat);
            t.addProperty("lng", lng);
        }
    }

    /** End of a ride: fare from the travelled path, coupon, wallet use and cashback. */
    private void finalizar(JsonObject c) {
        List<double[]> p = percurso(c);
        double km = Geo.km(p);
        int min = Geo.minutos(km, velocidade());
        double valor = preco(categoria(Json.str(c, "categoria_id")), km, min);
        JsonObject tipo = tipoPagamento(Json.str(c, "tipo_pagamento"));
        double desconto = tipo == null ? 0 : Json.arred(valor * tipo.get("perc_desconto").getAsDouble() / 100.0);
        double valorCupom = 0;
        JsonObject cupom = cupom(Json.str(c, "codigo_cupom"));
        if (cupom != null) {
            valorCupom = Json.arred(Math.min(valor * cupom.get("perc_desconto").getAsDouble() / 100.0, cupom.get("valor_maximo").getAsDouble()));
        }
        double total = Json.arred(valor - desconto - valorCupom);
        JsonObject cli = cliente(Json.str(c, "cliente_id"));
        double carteira = 0;
        if (cli != null && Json.bool(c, "utilizar_carteira_creditos")) {
            carteira = Math.min(saldo(cli), total);
            if (carteira > 0) credito(cli, "Pagamento da corrida " + Json.str(c, "id"), -carteira, "pagamento_corrida");
        }
        double devolvido = 0;
        if (cli != null && tipo != null && tipo.get("permitir_cashback").getAsBoolean() && Json.str(c, "cashback_id") != null) {
            devolvido = Json.arred(Math.min(total * cashback.get("percentual_cashback").getAsDouble() / 100.0, cashback.get("valor_maximo").getAsDouble()));
            credito(cli, "Cashback da corrida " + Json.str(c, "id"), devolvido, "cashback");
        }
        c.addProperty("valor_bruto", valor);
        c.addProperty("valor_desconto", desconto);
        c.addProperty("valor_cupom", valorCupom > 0 ? valorCupom : null);
        c.addProperty("valor_carteira_creditos", carteira > 0 ? Json.arred(carteira) : null);
        c.addProperty("valor_cashback", devolvido);
        c.addProperty("valor_corrida", total);
        c.addProperty("distancia_percorrida_km", Json.arred(km));
        if (Json.str(c, "inicio_corrida") == null) c.addProperty("inicio_corrida", Json.agora());
        c.addProperty("final_corrida", Json.agora());
        double[] fim = p.get(p.size() - 1);
        moverTaxi(c, fim[0], fim[1]);
    }

    double saldo(JsonObject cli) {
        double s = 0;
        for (JsonElement e : cli.getAsJsonArray("creditos")) {
            JsonObject it = e.getAsJsonObject();
            if (!Json.bool(it, "estornado")) s += it.get("valor").getAsDouble();
        }
        return Json.arred(s);
    }

    void credito(JsonObject cli, String nome, double valor, String tipo) {
        cli.getAsJsonArray("creditos").add(Json.obj("nome", nome, "valor", Json.arred(valor), "estornado", false,
                "data_hora", Json.agora(), "tipo_fato_gerador", tipo));
    }
}
