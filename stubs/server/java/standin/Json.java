// Stand-in for the taxi backend (test/try use only): small JSON helpers and the response envelope
// {success, errors, validationErrors, response} of the real server.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

final class Json {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Json() {}

    /** Object from key/value pairs; values go through Gson (null stays a JSON null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], tree(kv[i + 1]));
        }
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Iterable<? extends JsonElement> itens) {
        JsonArray a = new JsonArray();
        for (JsonElement e : itens) a.add(e);
        return a;
    }

    static JsonElement parse(String s) {
        if (s == null || s.trim().isEmpty()) return JsonNull.INSTANCE;
        return JsonParser.parseString(s);
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static Double dbl(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return Double.valueOf(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return s != null && ("true".equalsIgnoreCase(s) || "1".equals(s) || "S".equalsIgnoreCase(s));
    }

    /** Envelope of a successful reply. */
    static JsonObject ok(Object response) {
        return obj("success", true, "errors", new JsonArray(), "validationErrors", new JsonArray(), "response", response);
    }

    /** Envelope of a refused request with a message shown to the user as-is. */
    static JsonObject erro(String mensagem) {
        JsonArray erros = new JsonArray();
        erros.add(mensagem);
        return obj("success", false, "errors", erros, "validationErrors", new JsonArray(), "response", null);
    }

    /** Envelope of a refused request naming the field the app reacts to. */
    static JsonObject validacao(String campo, String mensagem) {
        JsonArray v = new JsonArray();
        v.add(obj("field", campo, "message", mensagem));
        return obj("success", false, "errors", new JsonArray(), "validationErrors", v, "response", null);
    }

    static String agora() {
        return dataHora(new Date());
    }

    static String dataHora(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static double arred(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
