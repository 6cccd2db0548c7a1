// Stand-in for the taxi backend (test/try use only): the services beside the REST API that the app
// calls - the self-service login (/self-service/login/api and /self-service/login?flow=), the SMS
// verification (/sms-api/sms/verification/send|verify) and Google's web APIs over HTTP
// (/google/maps/api/place/nearbysearch|autocomplete|details/json, /google/maps/api/geocode/json (reverse),
// /google/maps/api/directions/json),
// answered in Google's JSON shapes from the seed's places and plain geometry.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Registers handlers that answer login, SMS and Google web-service paths from the shared Estado
 * state: login flows and SMS codes are kept there between calls, and the map handlers read its
 * places and cities. No handler checks an API key, which Google's web services require.
 */
final class ApiExternas {
    private ApiExternas() {}

    static void registrar(Map<String, BackendServer.Rota> rotas, Estado e, BackendServer s) {
        rotas.put("self-service/login/api", r -> {
            String id = UUID.randomUUID().toString();
            e.fluxos.put(id, Json.agora());
            return Json.obj("success", true, "id", id, "type", "api", "issued_at", Json.agora(),
                    "ui", Json.obj("action", s.baseUrl() + "self-service/login?flow=" + id, "method", "POST"));
        });
        rotas.put("self-service/login", r -> {
            if (!e.fluxos.containsKey(r.str("flow"))) return BackendServer.Binario.json(410, Json.erro("Fluxo de login expirado. Tente de novo."));
            JsonObject c = e.clientePorLogin(r.str("identifier"));
            if (c == null || !"password".equals(r.str("method")) || !Json.str(c, "senha").equals(r.str("password"))) {
                return BackendServer.Binario.json(400, Json.erro("E-mail, telefone ou senha inválidos."));
            }
            e.fluxos.remove(r.str("flow"));
            String token = e.novaSessao(Json.str(c, "id"));
            return Json.obj("success", true, "session_token", token, "session", Json.obj("id", token, "active", true,
                    "identity", Json.obj("id", Json.str(c, "id"), "traits", Json.obj("email", c.get("email"), "phone", c.get("telefone")))));
        });
        rotas.put("sms-api/sms/verification/send", r -> {
            if (Estado.digitos(r.str("phoneNumber")).length() < 10) {
                return BackendServer.Binario.json(400, Json.obj("success", false, "message", "Telefone inválido."));
            }
            e.novoCodigoSms(r.str("phoneNumber"));
            return Json.obj("success", true, "message", "Código enviado por SMS.", "phoneNumber", r.str("phoneNumber"));
        });
        rotas.put("sms-api/sms/verification/verify", r -> {
            String codigo = e.codigoSms(r.str("phoneNumber"));
            if (codigo == null || !codigo.equals(r.str("validationCode"))) {
                return BackendServer.Binario.json(400, Json.obj("success", false, "valid", false, "message", "Código inválido."));
            }
            e.codigosSms.remove(Estado.digitos(r.str("phoneNumber")));
            return Json.obj("success", true, "valid", true, "token", UUID.randomUUID().toString(), "phoneNumber", r.str("phoneNumber"));
        });
        rotas.put("google/maps/api/place/nearbysearch/json", r -> {
            double[] ll = par(r.str("location"));
            if (ll == null) return Json.obj("status", "INVALID_REQUEST", "results", new JsonArray());
            // A missing radius defaults to 1000 m here, whereas Google's nearby search needs a
            // radius unless it ranks by distance. Results are also sorted by distance and neither
            // capped nor paged, unlike Google's prominence order and pages of 20.
            double raioKm = (r.dbl("radius") == null ? 1000 : r.dbl("radius")) / 1000.0;
            List<JsonObject> perto = new ArrayList<>();
            for (JsonObject l : e.lugares) if (Geo.km(ll[0], ll[1], l.get("lat").getAsDouble(), l.get("lng").getAsDouble()) <= raioKm) perto.add(l);
            perto.sort((a, b) -> Double.compare(Geo.km(ll[0], ll[1], a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                    Geo.km(ll[0], ll[1], b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
            JsonArray res = new JsonArray();
            for (JsonObject l : perto) {
                res.add(Json.obj("place_id", l.get("place_id"), "name", l.get("name"), "vicinity", l.get("vicinity"), "types", l.get("types"),
                        "geometry", geometria(l)));
            }
            return Json.obj("status", res.size() == 0 ? "ZERO_RESULTS" : "OK", "results", res, "html_attributions", new JsonArray());
        });
        rotas.put("google/maps/api/place/autocomplete/json", r -> {
            String termo = normalizar(r.str("input"));
            if (termo.isEmpty()) return Json.obj("status", "INVALID_REQUEST", "predictions", new JsonArray());
            final double[] ll = par(r.str("location"));
            List<JsonObject> achados = new ArrayList<>();
            // Any substring of name plus vicinity matches, ignoring accents and case, and every
            // hit is returned, whereas Google's autocomplete gives at most five predictions.
            for (JsonObject l : e.lugares) if (normalizar(Json.str(l, "name") + " " + Json.str(l, "vicinity")).contains(termo)) achados.add(l);
            if (ll != null) {
                achados.sort((a, b) -> Double.compare(Geo.km(ll[0], ll[1], a.get("lat").getAsDouble(), a.get("lng").getAsDouble()),
                        Geo.km(ll[0], ll[1], b.get("lat").getAsDouble(), b.get("lng").getAsDouble())));
            }
            JsonArray pred = new JsonArray();
            for (JsonObject l : achados) {
                String nome = Json.str(l, "name");
                pred.add(Json.obj("description", nome + ", " + Json.str(l, "vicinity"), "place_id", l.get("place_id"), "types", l.get("types"),
                        "structured_formatting", Json.obj("main_text", nome, "secondary_text", l.get("vicinity"))));
            }
            return Json.obj("status", pred.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", pred);
        });
        rotas.put("google/maps/api/place/details/json", r -> {
            JsonObject l = Estado.porId(e.lugares, "place_id", r.str("place_id"));
            if (l == null) return Json.obj("status", "NOT_FOUND", "result", null);
            return Json.obj("status", "OK", "result", Json.obj("place_id", l.get("place_id"), "name", l.get("name"),
                    "formatted_address", l.get("vicinity"), "vicinity", l.get("vicinity"), "types", l.get("types"),
                    "address_components", componentes(e, l, l.get("lat").getAsDouble(), l.get("lng").getAsDouble()), "geometry", geometria(l)));
        });
        rotas.put("google/maps/api/geocode/json", r -> {
            double[] ll = par(r.str("latlng"));
            if (ll == null) return Json.obj("status", "INVALID_REQUEST", "results", new JsonArray());
            JsonObject l = null;
            for (JsonObject x : e.lugares) {
                double km = Geo.km(ll[0], ll[1], x.get("lat").getAsDouble(), x.get("lng").getAsDouble());
                if (km <= 0.3 && (l == null || km < Geo.km(ll[0], ll[1], l.get("lat").getAsDouble(), l.get("lng").getAsDouble()))) l = x;
            }
            JsonArray res = new JsonArray();
            // Near a known place (300 m): its address; otherwise the coordinates as text in the nearest city.
            res.add(Json.obj("formatted_address", l != null ? Json.str(l, "vicinity") : texto(ll), "place_id", l != null ? l.get("place_id") : null,
                    "types", l != null ? l.get("types") : new String[]{"plus_code"}, "address_components", componentes(e, l, ll[0], ll[1]),
                    "geometry", Json.obj("location", ponto(ll))));
            // This is always OK with exactly one result once latlng parses, whereas Google can
            // answer ZERO_RESULTS and usually lists several results.
            return Json.obj("status", "OK", "results", res);
        });
        rotas.put("google/maps/api/directions/json", r -> {
            double[] o = par(r.str("origin")), d = par(r.str("destination"));
            // Only "lat,lng" pairs are accepted here, whereas Google also takes addresses and
            // place IDs for origin, destination and waypoints.
            if (o == null || d == null) return Json.obj("status", "INVALID_REQUEST", "routes", new JsonArray());
            List<double[]> pontos = new ArrayList<>();
            pontos.add(o);
            if (r.str("waypoints") != null) {
                for (String w : r.str("waypoints").split("\\|")) if (par(w) != null) pontos.add(par(w));
            }
            pontos.add(d);
            JsonArray legs = new JsonArray();
            for (int i = 1; i < pontos.size(); i++) {
                List<double[]> trecho = new ArrayList<>();
                trecho.add(pontos.get(i - 1));
                trecho.add(pontos.get(i));
                double km = Geo.km(trecho);
                // Distance is the straight line between the points, and time follows the state's
                // fixed speed with one step per leg, whereas Google follows roads and gives many
                // steps.
                int seg = (int) Math.ceil(km / e.velocidade() * 3600);
                JsonArray passos = new JsonArray();
                passos.add(Json.obj("distance", distancia(km), "duration", duracao(seg), "start_location", ponto(trecho.get(0)),
                        "end_location", ponto(trecho.get(1)), "polyline", Json.obj("points", Geo.polyline(Geo.interpolar(trecho))),
                        "travel_mode", "DRIVING", "html_instructions", "Siga em frente"));
                legs.add(Json.obj("distance", distancia(km), "duration", duracao(seg), "start_location", ponto(trecho.get(0)),
                        "end_location", ponto(trecho.get(1)), "start_address", texto(trecho.get(0)), "end_address", texto(trecho.get(1)), "steps", passos));
            }
            JsonArray rotasGoogle = new JsonArray();
            // The bounds here span only the origin and destination, so waypoints beyond them fall
            // outside, whereas Google bounds the whole route.
            rotasGoogle.add(Json.obj("summary", "stand-in", "legs", legs, "overview_polyline", Json.obj("points", Geo.polyline(Geo.interpolar(pontos))),
                    "bounds", Json.obj("northeast", ponto(new double[]{Math.max(o[0], d[0]), Math.max(o[1], d[1])}),
                            "southwest", ponto(new double[]{Math.min(o[0], d[0]), Math.min(o[1], d[1])})), "warnings", new JsonArray()));
            return Json.obj("status", "OK", "routes", rotasGoogle, "geocoded_waypoints", new JsonArray());
        });
    }

    /** Google's address_components of a seed place (route and number read from its vicinity) or, with l null, the coordinates as the street of the nearest city. */
    private static JsonArray componentes(Estado e, JsonObject l, double lat, double lng) {
        JsonObject cid = e.cidades.get(0);
        for (JsonObject c : e.cidades) {
            if (Geo.km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble())
                    < Geo.km(lat, lng, cid.get("lat").getAsDouble(), cid.get("lng").getAsDouble())) cid = c;
        }
        JsonArray comp = new JsonArray();
        if (l != null) {
            String[] rua = Json.str(l, "vicinity").split(" - ")[0].split(", ");
            comp.add(Json.obj("long_name", rua[0], "short_name", rua[0], "types", new String[]{"route"}));
            if (rua.length > 1 && Character.isDigit(rua[1].charAt(0))) {
                comp.add(Json.obj("long_name", rua[1], "short_name", rua[1], "types", new String[]{"street_number"}));
            }
            comp.add(Json.obj("long_name", l.get("bairro"), "short_name", l.get("bairro"), "types", new String[]{"sublocality", "political"}));
        } else {
            comp.add(Json.obj("long_name", texto(new double[]{lat, lng}), "short_name", texto(new double[]{lat, lng}), "types", new String[]{"route"}));
        }
        comp.add(Json.obj("long_name", cid.get("cidade"), "short_name", cid.get("cidade"), "types", new String[]{"administrative_area_level_2", "political"}));
        comp.add(Json.obj("long_name", cid.get("uf"), "short_name", cid.get("uf"), "types", new String[]{"administrative_area_level_1", "political"}));
        return comp;
    }

    private static JsonObject geometria(JsonObject l) {
        return Json.obj("location", Json.obj("lat", l.get("lat"), "lng", l.get("lng")));
    }

    private static JsonObject ponto(double[] p) {
        return Json.obj("lat", p[0], "lng", p[1]);
    }

    private static JsonObject distancia(double km) {
        return Json.obj("value", (int) Math.round(km * 1000), "text", String.format(Locale.US, "%.1f km", km));
    }

    private static JsonObject duracao(int seg) {
        return Json.obj("value", seg, "text", Math.max(1, (seg + 59) / 60) + " min");
    }

    private static String texto(double[] p) {
        return String.format(Locale.US, "%.6f,%.6f", p[0], p[1]);
    }

    /** "lat,lng" (optionally "via:" prefixed) as {lat, lng}; null if not numeric. */
    private static double[] par(String s) {
        if (s == null) return null;
        String[] p = s.replace("via:", "").split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private static String normalizar(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}
