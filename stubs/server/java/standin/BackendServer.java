// Stand-in for the taxi backend (test/try use only): a small working HTTP server (JDK HttpServer +
// Gson) that answers the app's REST endpoints under /api/, the SMS verification under /sms-api/, the
// self-service login under /self-service/ and the Google web APIs the app calls under /google/, all
// computed from in-memory state seeded by standin/seed.json. /standin/ holds its own control
// endpoints (ride dispatch, SMS codes, last request of a path, driver chat messages).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: returns a JsonElement (HTTP 200 JSON) or a Binario. */
    interface Rota {
        Object tratar(Req r) throws Exception;
    }

    /** A reply that is not a 200 JSON envelope (PDF, photo, HTTP error with a JSON body). */
    static final class Binario {
        final int status;
        final String tipo;
        final byte[] dados;

        Binario(int status, String tipo, byte[] dados) {
            this.status = status;
            this.tipo = tipo;
            this.dados = dados;
        }

        static Binario json(int status, JsonElement e) {
            return new Binario(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Estado estado = new Estado();
    private final Map<String, Rota> rotas = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::atender);
        http.setExecutor(executor);
        ApiPassageiro.registrar(rotas, estado, this);
        ApiCorrida.registrar(rotas, estado, this);
        ApiExternas.registrar(rotas, estado, this);
        registrarControle();
    }

    /** Starts the stand-in on a loopback port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in não iniciou na porta " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/"; the app's settings are this + "api/", "sms-api/", "google/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The in-memory state, for tests. */
    public Estado state() {
        return estado;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Stand-in do backend em " + s.baseUrl() + " (Ctrl+C para parar)");
        Thread.currentThread().join();
    }

    private void registrarControle() {
        // dispatch stand-in: id, status (P,D,L,R,G,A,E,F,N,C,S), optional registro (C,E,S,A), taxista_id
        rotas.put("standin/corrida/status", r -> {
            String erro = estado.status(r.str("id"), r.str("status"), r.str("registro"), r.str("taxista_id"));
            return erro != null ? Json.erro(erro) : Json.ok(ApiCorrida.detalhe(estado, estado.corrida(r.str("id"))));
        });
        rotas.put("standin/sms/code", r -> {
            String codigo = estado.codigoSms(r.str("telefone"));
            return codigo == null ? Json.erro("Nenhum código enviado para este telefone.") : Json.ok(Json.obj("telefone", r.str("telefone"), "codigo", codigo));
        });
        rotas.put("standin/ultimo", r -> {
            JsonObject u = estado.ultimo(r.str("path") == null ? "" : r.str("path"));
            return u == null ? Json.erro("Nenhuma requisição em " + r.str("path")) : Json.ok(u);
        });
        // a driver's chat message: conversa_id or solicitacao_id, texto
        rotas.put("standin/mensagem", r -> ApiCorrida.mensagemTaxista(estado, r));
    }

    private void atender(HttpExchange ex) throws IOException {
        Object resposta;
        try {
            Req r = new Req(ex);
            synchronized (estado) {
                if (!r.caminho.startsWith("standin/")) estado.ultimos.put(r.caminho, r.resumo());
                Rota rota = rotas.get(r.caminho);
                resposta = rota == null ? Binario.json(404, Json.erro("Endereço não encontrado: /" + r.caminho)) : rota.tratar(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resposta = Binario.json(500, Json.erro("Erro interno do stand-in: " + e));
        }
        Binario b = resposta instanceof Binario ? (Binario) resposta : Binario.json(200, (JsonElement) resposta);
        ex.getResponseHeaders().set("Content-Type", b.tipo);
        ex.sendResponseHeaders(b.status, b.dados.length == 0 ? -1 : b.dados.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b.dados);
        }
    }
}
