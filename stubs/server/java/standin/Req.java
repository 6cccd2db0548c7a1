// Stand-in for the taxi backend (test/try use only): one received request with its parameters taken
// from the query string, a form-urlencoded body, a JSON body (top-level keys) or a multipart body.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    final String metodo;
    /** Path without the leading "/", e.g. "api/passageiro/login". */
    final String caminho;
    final String query;
    final String corpo;
    final String sessao;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> arquivos = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        metodo = ex.getRequestMethod();
        String p = ex.getRequestURI().getPath();
        caminho = p.startsWith("/") ? p.substring(1) : p;
        query = ex.getRequestURI().getRawQuery();
        sessao = ex.getRequestHeaders().getFirst("X-Session-Token");
        lerForm(query);
        byte[] bytes = ler(ex.getRequestBody());
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        tipo = tipo == null ? "" : tipo.toLowerCase();
        if (tipo.startsWith("multipart/form-data")) {
            corpo = "(multipart " + bytes.length + " bytes)";
            lerMultipart(bytes, ex.getRequestHeaders().getFirst("Content-Type"));
        } else {
            corpo = new String(bytes, StandardCharsets.UTF_8);
            String t = corpo.trim();
            if (tipo.contains("json") || t.startsWith("{")) {
                JsonElement e = Json.parse(t);
                if (e.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                        JsonElement v = en.getValue();
                        params.put(en.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            } else {
                lerForm(corpo);
            }
        }
    }

    String str(String k) {
        String v = params.get(k);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    Double dbl(String k) {
        return Json.dbl(paramsJson(), k);
    }

    boolean bool(String k) {
        return Json.bool(paramsJson(), k);
    }

    /** A parameter that carries a JSON object as text (e.g. "solicitacao"); empty object if absent. */
    JsonObject obj(String k) {
        JsonElement e = Json.parse(str(k));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    JsonElement json(String k) {
        return Json.parse(str(k));
    }

    JsonObject paramsJson() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    /** What the control endpoint and state().ultimo(...) show of this request. */
    JsonObject resumo() {
        return Json.obj("metodo", metodo, "caminho", caminho, "query", query, "params", paramsJson(),
                "arquivos", arquivos.keySet(), "sessao", sessao, "corpo", corpo, "data_hora", Json.agora());
    }

    private void lerForm(String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String par : s.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8");
            params.put(k, v);
        }
    }

    private void lerMultipart(byte[] bytes, String contentType) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String limite = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String texto = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String parte : texto.split(java.util.regex.Pattern.quote(limite))) {
            int fimCab = parte.indexOf("\r\n\r\n");
            if (fimCab < 0) continue;
            String cab = parte.substring(0, fimCab);
            String conteudo = parte.substring(fimCab + 4);
            if (conteudo.endsWith("\r\n")) conteudo = conteudo.substring(0, conteudo.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(cab);
            if (!m.find()) continue;
            byte[] dados = conteudo.getBytes(StandardCharsets.ISO_8859_1);
            if (cab.contains("filename=")) arquivos.put(m.group(1), dados);
            else params.put(m.group(1), new String(dados, StandardCharsets.UTF_8));
        }
    }

    static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
