// Stand-in for the taxi backend (test/try use only): the ride side of the REST API under /api/ -
// estimates, ride request and scheduling, polling/detail, route recalculation, nearby drivers,
// cancellation with motives, route change, ratings, favourites/blocks, history, scheduled rides, receipt (PDF), chat,
// drivers' photos and the shared-trip page.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class ApiCorrida {
    private static final String ATIVOS = "P D L R G A E S";

    private ApiCorrida() {}

    static void registrar(Map<String, BackendServer.Rota> rotas, Estado e, BackendServer s) {
        e.baseUrl = s.baseUrl();
        rotas.put("api/solicitacao20/estimativasCategorias", r -> estimar(e, r));
        rotas.put("api/solicitacao20/solicitar", r -> solicitar(e, r, false));
        rotas.put("api/solicitacao20/agendar", r -> solicitar(e, r, true));
        rotas.put("api/solicitacao/corridaAtiva", r -> {
            JsonObject cli = ApiPassageiro.cliente(e, r);
            if (cli == null) return Json.erro("Cliente não encontrado.");
            JsonObject ultima = null;
            for (JsonObject c : e.corridas.values()) {
                if (Json.str(cli, "id").equals(Json.str(c, "cliente_id")) && !Json.bool(c, "agendada")) ultima = c;
            }
            // an ended ride is answered until its end has reached the client (here, in its details or the cancel reply)
            return Json.ok(ultima == null || Json.bool(ultima, "fim_informado") ? null : detalhe(e, informarFim(ultima)));
        });
        rotas.put("api/solicitacao/detalhesCorridaCliente", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("id"));
            if (c == null) return Json.validacao("id", "Corrida não encontrada.");
            JsonObject env = Json.ok(detalhe(e, informarFim(c)));
            double[] alvo = alvoTaxi(c);
            Double lt = Json.dbl(c, "lat_taxi"), lg = Json.dbl(c, "lng_taxi");
            if (alvo != null && lt != null && lg != null) {
                double km = Geo.km(lt, lg, alvo[0], alvo[1]);
                env.addProperty("estimativa_km_passageiro", String.format(Locale.US, "%.2f", km));
                env.addProperty("estimativa_segundos_passageiro", String.valueOf((int) Math.ceil(km / e.velocidade() * 3600)));
            }
            return env;
        });
        rotas.put("api/solicitacao20/recalculoRota", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("solicitacao_id"));
            double[] alvo = c == null ? null : alvoTaxi(c);
            if (alvo == null || Json.dbl(c, "lat_taxi") == null) return Json.erro("Corrida sem motorista a caminho.");
            List<double[]> p = new ArrayList<>();
            p.add(new double[]{Json.dbl(c, "lat_taxi"), Json.dbl(c, "lng_taxi")});
            JsonArray paradas = new JsonArray();
            if ("E".equals(Json.str(c, "status"))) {
                List<double[]> resto = Estado.percurso(c);
                for (int i = 1; i < resto.size() - 1; i++) paradas.add(Json.obj("lat", resto.get(i)[0], "lng", resto.get(i)[1]));
                p.addAll(resto.subList(1, resto.size()));
            } else {
                p.add(alvo);
            }
            return Json.ok(Json.obj("lat_taxista", p.get(0)[0], "lng_taxista", p.get(0)[1], "lat_destino_taxi_rota", alvo[0],
                    "lng_destino_taxi_rota", alvo[1], "rota_polyline", Geo.polyline(Geo.interpolar(p)), "rota_paradas", paradas));
        });
        rotas.put("api/taxista/proximos", r -> {
            Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
            if (lat == null || lng == null) return Json.validacao("latitude", "Posição não informada.");
            JsonArray l = new JsonArray();
            for (JsonObject t : e.taxistas) {
                if (Geo.km(lat, lng, t.get("lat").getAsDouble(), t.get("lng").getAsDouble()) > e.bandeira.get("raio_busca_km").getAsDouble()) continue;
                l.add(Json.obj("id", t.get("id").getAsInt(), "lat", t.get("lat"), "lng", t.get("lng"), "status_taxi", e.livre(t) ? "L" : "O"));
            }
            return Json.ok(l);
        });
        rotas.put("api/taxista/proximosCategoria", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("solicitacao_id"));
            if (c == null) return Json.validacao("solicitacao_id", "Corrida não encontrada.");
            JsonArray l = new JsonArray();
            for (JsonObject t : e.candidatos(c)) l.add(Json.obj("lat", t.get("lat"), "lng", t.get("lng")));
            return Json.ok(l);
        });
        rotas.put("api/solicitacao/motivosCancelamento", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("solicitacao_id"));
            double taxa = c == null ? 0 : taxa(e, c);
            JsonArray l = new JsonArray();
            for (JsonObject m : e.motivos) {
                l.add(Json.obj("id", m.get("id"), "motivo", m.get("motivo"), "motivo_en", m.get("motivo_en"), "motivo_es", m.get("motivo_es"),
                        "valor_cancelamento", Json.bool(m, "cobrar") && taxa > 0 ? taxa : null));
            }
            return Json.ok(Json.obj("motivos", l, "taxa_cancelamento", taxa));
        });
        rotas.put("api/solicitacao/cancelarPassageiro", r -> cancelar(e, r));
        rotas.put("api/solicitacao20/alterarTrajeto", r -> {
            JsonObject sol = r.obj("solicitacao");
            JsonObject c = corridaDoCliente(e, r, Json.str(sol, "id"));
            if (c == null) return Json.validacao("id", "Corrida não encontrada.");
            if (!"A E".contains(Json.str(c, "status"))) return Json.erro("O destino só pode ser alterado com a corrida aceita ou em andamento.");
            if (Json.dbl(sol, "lat_desejado") == null) return Json.validacao("lat_desejado", "Informe o novo destino.");
            for (String k : new String[]{"lat", "lng", "apelido_endereco", "bairro", "endereco", "nome_cidade", "nome_uf"}) {
                c.add(k + "_desejado", sol.has(k + "_desejado") ? sol.get(k + "_desejado") : null);
            }
            JsonArray paradas = new JsonArray();
            if (sol.has("solicitacaoParada") && sol.get("solicitacaoParada").isJsonArray()) {
                for (JsonElement p : sol.getAsJsonArray("solicitacaoParada")) {
                    JsonObject po = p.getAsJsonObject().deepCopy();
                    po.addProperty("status_parada", "A");
                    paradas.add(po);
                }
            }
            c.add("paradas", paradas);
            c.addProperty("trajeto_alterado", true);
            precificar(e, c);
            return Json.ok(detalhe(e, c));
        });
        rotas.put("api/solicitacao/ligarViaIntegracao", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("solicitacao_id"));
            if (c == null || Json.str(c, "taxista_id") == null) return Json.erro("Corrida sem motorista para ligar.");
            c.addProperty("ligacoes", (c.has("ligacoes") ? c.get("ligacoes").getAsInt() : 0) + 1);
            return Json.ok(Json.obj("mensagem", "Ligando para " + Json.str(e.taxista(Json.str(c, "taxista_id")), "nome") + "."));
        });
        // a driver's face photo (foto_rosto_url): a plain square, one colour per driver (from its id)
        rotas.put("api/taxista/foto", r -> {
            JsonObject t = e.taxista(r.str("taxista_id"));
            if (t == null) return BackendServer.Binario.json(404, Json.erro("Motorista não encontrado."));
            BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB(Math.abs(Json.str(t, "id").hashCode() % 360) / 360f, 0.4f, 0.9f)));
            g.fillRect(0, 0, 120, 120);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new BackendServer.Binario(200, "image/png", png.toByteArray());
        });
        // the page a shared trip opens (url_compartilhamento): the ride's status and driver
        rotas.put("api/solicitacao/acompanhar", r -> {
            JsonObject c = e.corrida(r.str("id"));
            if (c == null) return BackendServer.Binario.json(404, Json.erro("Corrida não encontrada."));
            JsonObject d = detalhe(e, c), t = d.get("taxista").isJsonNull() ? null : d.getAsJsonObject("taxista");
            String html = "<html><body><h1>" + Json.str(d.getAsJsonObject("status_solicitacao"), "mensagem_cliente") + "</h1>"
                    + (t == null ? "" : "<p>" + Json.str(t, "nome") + " - " + Json.str(t.getAsJsonObject("veiculo"), "placa") + "</p>") + "</body></html>";
            return new BackendServer.Binario(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
        rotas.put("api/solicitacao/detalhesTaxista", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("id"));
            if (c == null) c = corridaDoFavorito(e, r, r.str("id"));
            if (c == null) return Json.validacao("id", "Corrida não encontrada.");
            if (Json.str(c, "taxista_id") == null) return Json.validacao("id", "Esta corrida não teve motorista.");
            return Json.ok(detalhesTaxista(e, c));
        });
        rotas.put("api/avaliacao/avaliarTaxista", r -> {
            JsonObject sol = r.obj("solicitacao");
            JsonObject c = e.corrida(Json.str(sol, "id"));
            if (c == null || !String.valueOf(Json.str(c, "cliente_id")).equals(Json.str(sol, "cliente_id"))) return Json.validacao("id", "Corrida não encontrada.");
            if (!"F".equals(Json.str(c, "status"))) return Json.erro("Só é possível avaliar corridas finalizadas.");
            Double nota = Json.dbl(sol, "avaliacao");
            if (nota == null || nota < 1 || nota > 5) return Json.validacao("avaliacao", "Escolha uma nota de 1 a 5.");
            JsonObject t = e.taxista(Json.str(c, "taxista_id"));
            if (t != null && Json.str(c, "avaliacao") == null) {
                int n = t.get("qtd_avaliacoes").getAsInt();
                t.addProperty("avaliacao_media", Json.arred((t.get("avaliacao_media").getAsDouble() * n + nota) / (n + 1)));
                t.addProperty("qtd_avaliacoes", n + 1);
            }
            c.addProperty("avaliacao", String.valueOf(nota.intValue()));
            c.addProperty("observacao_avaliacao", Json.str(sol, "observacao_avaliacao"));
            return Json.ok(null);
        });
        rotas.put("api/taxista/marcar", r -> {
            JsonObject cli = ApiPassageiro.cliente(e, r);
            JsonObject t = e.taxista(r.str("taxista_id"));
            String tipo = r.str("tipo_relacionamento");
            if (cli == null || t == null) return Json.erro("Cliente ou motorista não encontrado.");
            if (tipo == null || !"FBN".contains(tipo) || tipo.length() != 1) return Json.validacao("tipo_relacionamento", "Tipo inválido.");
            JsonObject rel = relacionamento(e, Json.str(cli, "id"), Json.str(t, "id"));
            if (rel == null) {
                rel = Json.obj("id", e.novoId(), "cliente_id", Json.str(cli, "id"), "taxista_id", Json.str(t, "id"));
                e.relacionamentos.add(rel);
            }
            rel.addProperty("tipo_relacionamento", tipo);
            return Json.ok(rel);
        });
        rotas.put("api/taxista/favoritos", r -> {
            JsonObject cli = ApiPassageiro.cliente(e, r);
            if (cli == null) return Json.erro("Cliente não encontrado.");
            JsonArray l = new JsonArray();
            for (JsonObject rel : e.relacionamentos) {
                if (!Json.str(cli, "id").equals(Json.str(rel, "cliente_id")) || !"F".equals(Json.str(rel, "tipo_relacionamento"))) continue;
                JsonObject t = e.taxista(Json.str(rel, "taxista_id"));
                l.add(Json.obj("id", rel.get("id"), "taxista", Json.obj("id", t.get("id"), "nome", t.get("nome"),
                        "avaliacao_media", Json.str(t, "avaliacao_media"), "status_taxi", e.livre(t) ? "L" : "O")));
            }
            return Json.ok(l);
        });
        rotas.put("api/solicitacao/historico", r -> {
            JsonObject cli = ApiPassageiro.cliente(e, r);
            if (cli == null) return Json.erro("Cliente não encontrado.");
            boolean soFinalizadas = r.bool("apenas_finalizadas");
            JsonArray l = new JsonArray();
            for (JsonObject c : e.corridas.values()) {
                String st = Json.str(c, "status");
                if (!Json.str(cli, "id").equals(Json.str(c, "cliente_id")) || !("F".equals(st) || (!soFinalizadas && ("C".equals(st) || "N".equals(st))))) continue;
                JsonArray hist = new JsonArray();
                hist.add(historico(e, c));
                hist.addAll(l);
                l = hist;   // newest first
            }
            return Json.ok(l);
        });
        rotas.put("api/solicitacao/agendadas", r -> {
            JsonObject cli = ApiPassageiro.cliente(e, r);
            if (cli == null) return Json.erro("Cliente não encontrado.");
            JsonArray l = new JsonArray();
            for (JsonObject c : e.corridas.values()) {
                if (Json.str(cli, "id").equals(Json.str(c, "cliente_id")) && Json.bool(c, "agendada") && !"F C N".contains(Json.str(c, "status"))) {
                    JsonObject h = historico(e, c);
                    h.addProperty("data_hora_solicitacao", Json.str(c, "data") + " " + Json.str(c, "hora"));
                    l.add(h);
                }
            }
            return Json.ok(l);
        });
        rotas.put("api/solicitacao/recibo", r -> {
            JsonObject c = e.corrida(r.str("solicitacao_id") != null ? r.str("solicitacao_id") : r.str("id"));
            if (c == null || !"F".equals(Json.str(c, "status"))) return Json.validacao("solicitacao_id", "Recibo disponível só para corridas finalizadas.");
            return new BackendServer.Binario(200, "application/pdf", recibo(e, c));
        });
        rotas.put("api/solicitacao/registroCorrida", r -> {
            JsonObject c = e.corrida(r.str("id"));
            String reg = r.str("registro");
            if (c == null) return Json.validacao("id", "Corrida não encontrada.");
            if (reg == null || !"CESA".contains(reg) || reg.length() != 1) return Json.validacao("registro", "Registro inválido.");
            String erro = e.status(Json.str(c, "id"), "E".equals(reg) && "A".equals(Json.str(c, "status")) ? "E" : null, reg, null);
            return erro != null ? Json.erro(erro) : Json.ok(Json.obj("registro", reg));
        });
        rotas.put("api/solicitacao/rejeitarFinalizacao", r -> {
            JsonObject sol = r.obj("solicitacao");
            JsonObject c = e.corrida(Json.str(sol, "id"));
            if (c == null || !String.valueOf(Json.str(c, "cliente_id")).equals(Json.str(sol, "cliente_id"))) return Json.validacao("id", "Corrida não encontrada.");
            boolean cobrada = "C".equals(Json.str(c, "status")) && Json.dbl(c, "valor_cancelamento") != null && Json.dbl(c, "valor_cancelamento") > 0;
            if (!"F".equals(Json.str(c, "status")) && !cobrada) return Json.erro("A corrida ainda não foi finalizada.");
            c.addProperty("justificativa_passageiro", Json.str(sol, "justificativa_passageiro"));
            c.addProperty("finalizacao_rejeitada", true);
            return Json.ok(null);
        });
        rotas.put("api/mensagem/conversaSolicitacao", r -> {
            JsonObject c = corridaDoCliente(e, r, r.str("solicitacao_id"));
            if (c == null) c = corridaDoFavorito(e, r, r.str("solicitacao_id"));
            if (c == null || Json.str(c, "taxista_id") == null) return Json.erro("A conversa fica disponível depois que um motorista aceitar a corrida.");
            JsonObject conv = conversa(e, c);
            JsonObject resposta = conversaJson(e, conv, ultimas(conv, Integer.MAX_VALUE));
            for (JsonElement el : conv.getAsJsonArray("mensagens")) el.getAsJsonObject().addProperty("lida", true);   // fetched = read, as listaMensagens
            return Json.ok(resposta);
        });
        rotas.put("api/mensagem/enviaMensagem", r -> {
            JsonObject conv = e.conversas.get(r.str("conversa_id"));
            if (conv == null || !Json.str(conv, "cliente_id").equals(r.str("cliente_id"))) return Json.validacao("conversa_id", "Conversa não encontrada.");
            if (r.str("texto") == null || r.str("texto").trim().isEmpty()) return Json.validacao("texto", "Digite uma mensagem.");
            JsonObject cli = e.cliente(r.str("cliente_id"));
            JsonObject m = novaMensagem(conv, "C", Json.str(cli, "nome"), r.str("texto").trim());
            JsonArray l = new JsonArray();
            l.add(visao(m));
            return Json.ok(l);
        });
        rotas.put("api/mensagem/listaMensagens", r -> {
            JsonObject conv = e.conversas.get(r.str("conversa_id"));
            if (conv == null || !Json.str(conv, "cliente_id").equals(r.str("cliente_id"))) return Json.validacao("conversa_id", "Conversa não encontrada.");
            int ultima = r.dbl("ultima") == null ? 0 : r.dbl("ultima").intValue();
            JsonArray l = new JsonArray();
            for (JsonElement el : conv.getAsJsonArray("mensagens")) {
                JsonObject m = el.getAsJsonObject();
                if (m.get("sq").getAsInt() <= ultima) continue;
                m.addProperty("lida", true);
                l.add(visao(m));
            }
            return Json.ok(l);
        });
        rotas.put("api/mensagem/listaAnteriores", r -> {
            JsonObject conv = e.conversas.get(r.str("conversa_id"));
            if (conv == null || !Json.str(conv, "cliente_id").equals(r.str("cliente_id"))) return Json.validacao("conversa_id", "Conversa não encontrada.");
            int primeira = r.dbl("primeira") == null ? Integer.MAX_VALUE : r.dbl("primeira").intValue();
            return Json.ok(ultimas(conv, primeira));
        });
    }

    // ---- estimates and requests ----

    private static Object estimar(Estado e, Req r) {
        Double lat = r.dbl("lat_partida"), lng = r.dbl("lng_partida");
        if (lat == null || lng == null) return Json.validacao("lat_partida", "Informe o endereço de partida.");
        JsonObject cli = ApiPassageiro.cliente(e, r);
        if (r.str("cliente_id") != null && cli == null) return Json.erro("Cliente não encontrado.");
        String agenda = agendamentoInvalido(e, r.str("data"), r.str("hora"));
        if (agenda != null) return Json.validacao("data", agenda);
        List<double[]> pontos = new ArrayList<>();
        pontos.add(new double[]{lat, lng});
        JsonElement paradas = r.json("latlng_paradas");
        if (paradas.isJsonArray()) {
            for (JsonElement p : paradas.getAsJsonArray()) {
                double[] ll = latLng(p.getAsJsonObject());
                if (ll != null) pontos.add(ll);
            }
        }
        double km = Geo.km(pontos);
        int min = Geo.minutos(km, e.velocidade());
        JsonArray cats = new JsonArray();
        JsonObject precos = new JsonObject();
        for (JsonObject cat : e.categorias) {
            double v = e.preco(cat, km, min);
            precos.addProperty(Json.str(cat, "id"), v);
            cats.add(categoriaJson(cat, v, e));
        }
        String id = e.novoId();
        e.estimativas.put(id, Json.obj("id", id, "km", km, "minutos", min, "precos", precos));
        JsonObject cupom = e.cupom(r.str("codigo_cupom") != null ? r.str("codigo_cupom") : cli == null ? null : Json.str(cli, "cupom_resgatado"));
        JsonArray pendencias = new JsonArray();
        double pendente = 0;
        for (JsonObject c : e.corridas.values()) {
            if (cli != null && Json.str(cli, "id").equals(Json.str(c, "cliente_id")) && "A".equals(Json.str(c, "status_pagamento_cancelamento"))) {
                pendencias.add(Json.obj("id", c.get("id"), "nome", "Taxa de cancelamento da corrida " + Json.str(c, "id"), "valor", c.get("valor_cancelamento")));
                pendente += c.get("valor_cancelamento").getAsDouble();
            }
        }
        return Json.ok(Json.obj("categorias", cats, "tipos_pagamento", ApiPassageiro.tipos(e, null),
                "tipo_pagamento_default", e.tipoPagamento(Json.str(e.config, "tipo_pagamento_default")), "cashback", e.cashback,
                "cupom_automatico", cupom == null ? null : ApiPassageiro.cupomJson(e, cupom), "estimativa_id", Integer.parseInt(id),
                "estimativa_km", String.format(Locale.US, "%.1f", km), "estimativa_minutos", String.valueOf(min),
                "solicitacao_valor_detalhes", pendencias, "filtros_solicitacao", Json.arr(e.filtros),
                "permite_agendamento_app", e.config.get("permite_agendamento_app"),
                "antecedencia_minutos_agendamento", e.config.get("antecedencia_minutos_agendamento"),
                "rota_polyline", Geo.polyline(Geo.interpolar(pontos)), "sigla_moeda", Json.str(e.config, "sigla_moeda"),
                "valor_pendente", Json.arred(pendente), "permitir_reestimativa_opcional_com_retorno", false,
                "selecionar_desconto_automaticamente", false));
    }

    private static Object solicitar(Estado e, Req r, boolean agendar) {
        JsonObject s = r.obj("solicitacao");
        JsonObject cli = s.has("cliente_id") ? e.cliente(Json.str(s, "cliente_id")) : ApiPassageiro.cliente(e, r);
        if (cli == null || Json.bool(cli, "excluido")) return Json.erro("Faça login para pedir um táxi.");
        if (Json.dbl(s, "lat_partida") == null || Json.dbl(s, "lng_partida") == null) return Json.validacao("lat_partida", "Informe o endereço de partida.");
        String catId = Json.str(s, "categoria_id") != null ? Json.str(s, "categoria_id") : Json.str(e.categorias.get(0), "id");
        if (e.categoria(catId) == null) return Json.validacao("categoria_id", "Categoria indisponível.");
        JsonObject tipo = e.tipoPagamento(Json.str(s, "tipo_pagamento"));
        if (tipo == null) return Json.validacao("tipo_pagamento", "Escolha uma forma de pagamento.");
        if (agendar) {
            if (Json.str(s, "data") == null || Json.str(s, "hora") == null) return Json.validacao("data", "Informe a data e a hora do agendamento.");
            String erro = agendamentoInvalido(e, Json.str(s, "data"), Json.str(s, "hora"));
            if (erro != null) return Json.validacao("data", erro);
        } else {
            for (JsonObject c : e.corridas.values()) {
                if (Json.str(cli, "id").equals(Json.str(c, "cliente_id")) && !Json.bool(c, "agendada") && ATIVOS.contains(Json.str(c, "status"))) {
                    return Json.erro("Você já tem uma corrida em andamento.");
                }
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", e.novoId());
        c.addProperty("cliente_id", Json.str(cli, "id"));
        c.addProperty("status", "P");
        c.addProperty("categoria_id", catId);
        c.addProperty("tipo_pagamento", Json.str(tipo, "tipo"));
        for (String k : new String[]{"lat", "lng", "endereco", "apelido_endereco", "complemento", "bairro", "nome_cidade", "nome_uf", "cep"}) {
            c.add(k + "_partida", s.has(k + "_partida") ? s.get(k + "_partida") : null);
            c.add(k + "_desejado", s.has(k + "_desejado") ? s.get(k + "_desejado") : null);
        }
        JsonArray paradas = new JsonArray();
        if (s.has("paradas") && s.get("paradas").isJsonArray()) {
            for (JsonElement p : s.getAsJsonArray("paradas")) {
                JsonObject po = p.getAsJsonObject();
                if (Json.dbl(po, "lat_parada") != null) {   // the app's SolicitacaoBaseObj.EnderecoParada, already in the stored form
                    JsonObject pp = po.deepCopy();
                    pp.addProperty("status_parada", "A");
                    paradas.add(pp);
                    continue;
                }
                double[] ll = latLng(po);
                if (ll == null) continue;
                paradas.add(Json.obj("status_parada", "A", "registro_parada", null, "lat_parada", ll[0], "lng_parada", ll[1],
                        "apelido_endereco_parada", Json.str(po, "apelido"), "endereco_parada", primeiro(po, "logradouro", "endereco"),
                        "bairro_parada", Json.str(po, "bairro"), "nome_cidade_parada", Json.str(po, "cidade"), "nome_uf_parada", Json.str(po, "uf")));
            }
        }
        c.add("paradas", paradas);
        c.add("eventos", new JsonArray());
        for (String k : new String[]{"observacao", "referenciaPartida", "codigo_cupom", "cashbackId", "data", "hora", "nome_passageiro", "telefone_passageiro"}) {
            c.add(k, s.has(k) ? s.get(k) : null);
        }
        c.addProperty("cashback_id", Json.str(s, "cashbackId"));
        c.addProperty("utilizar_carteira_creditos", Json.bool(s, "utilizarCarteiraCreditos"));
        c.addProperty("taxista_preferido", Json.str(s, "taxista_id"));
        c.addProperty("agendada", agendar);
        c.addProperty("trajeto_alterado", false);
        c.addProperty("data_hora_solicitacao", Json.agora());
        precificar(e, c);
        if (!agendar && e.candidatos(c).isEmpty()) return Json.validacao("taxistas", "Nenhum motorista disponível perto de você agora.");
        if (s.has("solicitacao_pendencias_ids") && s.get("solicitacao_pendencias_ids").isJsonArray()) {
            for (JsonElement id : s.getAsJsonArray("solicitacao_pendencias_ids")) {
                JsonObject p = e.corrida(id.getAsString());
                if (p != null && Json.str(cli, "id").equals(Json.str(p, "cliente_id"))) p.addProperty("status_pagamento_cancelamento", "F");
            }
        }
        e.corridas.put(Json.str(c, "id"), c);
        JsonObject resp = detalhe(e, c);
        boolean pix = "X".equals(Json.str(tipo, "tipo")) || "I".equals(Json.str(tipo, "tipo"));
        resp.addProperty("codigo_pix_copia_cola", pix ? "00020126580014BR.GOV.BCB.PIX-STANDIN-" + Json.str(c, "id") : null);
        resp.add("valor_pix", pix ? c.get("estimativa_valor") : null);
        resp.add("tempo_expiracao", pix ? Json.tree(600) : null);
        return Json.ok(resp);
    }

    /** Estimated km, minutes and fare (payment discount applied) of a ride's current path. */
    private static void precificar(Estado e, JsonObject c) {
        List<double[]> p = Estado.percurso(c);
        double km = Geo.km(p);
        int min = Geo.minutos(km, e.velocidade());
        double valor = e.preco(e.categoria(Json.str(c, "categoria_id")), km, min);
        double perc = e.tipoPagamento(Json.str(c, "tipo_pagamento")).get("perc_desconto").getAsDouble();
        c.addProperty("estimativa_km", String.format(Locale.US, "%.1f", km));
        c.addProperty("estimativa_minutos", String.valueOf(min));
        c.addProperty("estimativa_valor_integral", String.format(Locale.US, "%.2f", valor));
        c.addProperty("estimativa_valor", String.format(Locale.US, "%.2f", valor * (1 - perc / 100.0)));
    }

    private static String agendamentoInvalido(Estado e, String data, String hora) {
        if (data == null || hora == null) return null;
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(data + " " + hora);
            int ant = e.config.get("antecedencia_minutos_agendamento").getAsInt();
            if (d.getTime() < System.currentTimeMillis() + ant * 60000L - 60000L) {
                return "Agende com pelo menos " + ant + " minutos de antecedência.";
            }
            return null;
        } catch (java.text.ParseException ex) {
            return "Data ou hora inválida.";
        }
    }

    /** Marks a finished, not attended or cancelled ride as told to the client. */
    private static JsonObject informarFim(JsonObject c) {
        if ("F N C".contains(Json.str(c, "status"))) c.addProperty("fim_informado", true);
        return c;
    }

    // ---- cancellation ----

    private static double taxa(Estado e, JsonObject c) {
        return "A".equals(Json.str(c, "status")) || "E".equals(Json.str(c, "status")) ? e.bandeira.get("taxa_cancelamento").getAsDouble() : 0;
    }

    private static Object cancelar(Estado e, Req r) {
        JsonObject c = corridaDoCliente(e, r, r.str("id"));
        if (c == null) return Json.validacao("id", "Corrida não encontrada.");
        if (!ATIVOS.contains(Json.str(c, "status"))) return Json.erro("Esta corrida não pode mais ser cancelada.");
        JsonObject m = e.motivo(r.str("motivo_cancelamento_id"));
        double taxa = m != null && Json.bool(m, "cobrar") ? taxa(e, c) : 0;
        if (taxa > 0 && !r.bool("visualizou_taxa_cancelamento")) {
            return Json.validacao("visualizou_taxa_cancelamento", "Será cobrada uma taxa de cancelamento de "
                    + Json.str(e.config, "sigla_moeda") + " " + String.format(new Locale("pt", "BR"), "%.2f", taxa) + ".");
        }
        if ("E".equals(Json.str(c, "status")) && !r.bool("confirmou_mensagem_cancelamento")) {
            return Json.validacao("confirmou_mensagem_cancelamento", "Sua corrida já começou. Deseja mesmo cancelar?");
        }
        c.addProperty("status", "C");
        c.addProperty("cancelada_pelo_cliente", true);
        c.add("motivo_cancelamento", m == null ? null : Json.obj("id", m.get("id"), "motivo", m.get("motivo"), "motivo_en", m.get("motivo_en"),
                "motivo_es", m.get("motivo_es"), "valor_cancelamento", taxa > 0 ? taxa : null));
        c.addProperty("valor_cancelamento", taxa);
        c.addProperty("status_pagamento_cancelamento", taxa > 0 ? "A" : null);   // A = aguardando pagamento (D = descartado)
        return Json.ok(detalhe(e, informarFim(c)));
    }

    // ---- views ----

    /** CategoriaObj of the app; with a fare when valor != null. */
    static JsonObject categoriaJson(JsonObject cat, Double valor, Estado e) {
        JsonArray pags = null;
        if (valor != null) {
            pags = new JsonArray();
            for (JsonObject t : e.tiposPagamento) {
                double perc = t.get("perc_desconto").getAsDouble();
                pags.add(Json.obj("tipo_pagamento", t.get("tipo"), "perc_desconto", perc, "valor_estimativa", Json.arred(valor * (1 - perc / 100.0))));
            }
        }
        return Json.obj("id", cat.get("id"), "nome", cat.get("nome"), "descricao", cat.get("descricao"), "descricao_longa", cat.get("descricao_longa"),
                "url_icone", null, "maximo_passageiros", cat.get("maximo_passageiros"), "permitir_cashback", true,
                "permitir_solicitacao_imediata", true, "permitir_solicitacao_programada", true, "dinamica_area_ativa", false,
                "estimativa_original", valor, "estimativa_pagamentos", pags);
    }

    private static final String[][] MENSAGENS = {
            {"P", "Procurando um motorista para você", "Looking for a driver", "Buscando un conductor"},
            {"D", "Chamando motoristas próximos", "Calling nearby drivers", "Llamando conductores cercanos"},
            {"L", "Aguardando liberação", "Awaiting release", "Esperando liberación"},
            {"R", "Aguardando pagamento", "Awaiting payment", "Esperando el pago"},
            {"G", "Aguardando o aceite do motorista", "Waiting for the driver to accept", "Esperando que el conductor acepte"},
            {"A", "Motorista a caminho", "Driver on the way", "Conductor en camino"},
            {"E", "Corrida em andamento", "Ride in progress", "Viaje en curso"},
            {"F", "Corrida finalizada", "Ride finished", "Viaje finalizado"},
            {"N", "Nenhum motorista disponível", "No driver available", "Ningún conductor disponible"},
            {"C", "Corrida cancelada", "Ride cancelled", "Viaje cancelado"},
            {"S", "Corrida em espera", "Ride on hold", "Viaje en espera"}};
    private static final String[][] REGISTROS = {
            {"C", "Chegada ao local", "Driver has arrived", "El conductor llegó"},
            {"E", "Passageiro embarcou", "Passenger on board", "Pasajero a bordo"},
            {"S", "Passageiro desembarcou", "Passenger got off", "Pasajero bajó"},
            {"A", "Motorista nos arredores", "Driver nearby", "Conductor cerca"}};

    private static String[] texto(String[][] tabela, String codigo) {
        for (String[] l : tabela) if (l[0].equals(codigo)) return l;
        return new String[]{codigo, codigo, codigo, codigo};
    }

    /** The ride as the app reads it (DetalhesCorridaJson / ride object of the request reply). */
    static JsonObject detalhe(Estado e, JsonObject c) {
        String st = Json.str(c, "status");
        String[] m = texto(MENSAGENS, st);
        if ("A".equals(st) && "C".equals(Json.str(c, "registro"))) m = texto(REGISTROS, "C");
        String reg = Json.str(c, "registro");
        String[] rg = reg == null ? null : texto(REGISTROS, reg);
        JsonObject t = e.taxista(Json.str(c, "taxista_id"));
        double[] alvo = alvoTaxi(c);
        JsonObject conv = e.conversas.get(Json.str(c, "conversa_id"));
        return Json.obj("id", c.get("id"), "cliente_id", c.get("cliente_id"),
                "status_solicitacao", Json.obj("status", st, "mensagem_cliente", m[1], "mensagem_cliente_en", m[2], "mensagem_cliente_es", m[3]),
                "registro_corrida", rg == null ? null : Json.obj("registro", reg, "nome", rg[1], "nome_en", rg[2], "nome_es", rg[3]),
                "lat_partida", c.get("lat_partida"), "lng_partida", c.get("lng_partida"),
                "lat_desejado", c.get("lat_desejado"), "lng_desejado", c.get("lng_desejado"),
                "lat_taxi", c.get("lat_taxi"), "lng_taxi", c.get("lng_taxi"),
                "lat_destino_taxi", alvo == null ? null : alvo[0], "lng_destino_taxi", alvo == null ? null : alvo[1],
                "api_origem", "standin", "tempo_atualizacao", e.bandeira.get("tempo_atualizacao").getAsInt(),
                "evento_solicitacaos", c.get("eventos"), "solicitacao_paradas", c.get("paradas"),
                "taxista_id", c.get("taxista_id"),
                "taxista", t == null ? null : Json.obj("id", t.get("id"), "nome", t.get("nome"), "telefone", t.get("telefone"), "foto_rosto_url", fotoTaxista(e, t),
                        "avaliacao_media", t.get("avaliacao_media"), "veiculo", t.get("veiculo")),
                "endereco_partida", endereco(c, "partida"), "endereco_desejado", Json.dbl(c, "lat_desejado") == null ? null : endereco(c, "desejado"),
                "categoria_id", c.get("categoria_id"), "estimativa_valor", c.get("estimativa_valor"), "estimativa_km", c.get("estimativa_km"),
                "estimativa_minutos", c.get("estimativa_minutos"), "tipo_pagamento", c.get("tipo_pagamento"), "tipo_pagamento_url", null,
                "utilizar_carteira_creditos", c.get("utilizar_carteira_creditos"), "motivo_cancelamento", c.get("motivo_cancelamento"),
                "cancelada_pelo_cliente", Json.bool(c, "cancelada_pelo_cliente"), "permite_alterar_destino", "A".equals(st) || "E".equals(st),
                "trajeto_alterado", c.get("trajeto_alterado"), "url_compartilhamento", e.baseUrl + "api/solicitacao/acompanhar?id=" + Json.str(c, "id"),
                "ligacao_via_integracao", Json.bool(e.config, "ligacao_via_integracao"),
                "exibir_rota_status_aceita", true, "exibir_rota_status_em_andamento", true,
                "conversa_id", c.get("conversa_id"), "nao_lidas", conv == null ? 0 : naoLidas(conv),
                "data_hora_solicitacao", c.get("data_hora_solicitacao"), "agendada", c.get("agendada"), "data", c.get("data"), "hora", c.get("hora"),
                "valor_corrida", c.get("valor_corrida"));
    }

    private static String fotoTaxista(Estado e, JsonObject t) {
        return e.baseUrl + "api/taxista/foto?taxista_id=" + Json.str(t, "id");
    }

    private static JsonObject endereco(JsonObject c, String lado) {
        return Json.obj("lat", c.get("lat_" + lado), "lng", c.get("lng_" + lado), "logradouro", c.get("endereco_" + lado),
                "endereco", c.get("endereco_" + lado), "apelido", c.get("apelido_endereco_" + lado), "complemento", c.get("complemento_" + lado),
                "bairro", c.get("bairro_" + lado), "cidade", c.get("nome_cidade_" + lado), "uf", c.get("nome_uf_" + lado), "cep", c.get("cep_" + lado));
    }

    private static JsonObject cidade(JsonObject c, String lado) {
        return Json.obj("nome_cidade", c.get("nome_cidade_" + lado), "uf", Json.obj("sigla", c.get("nome_uf_" + lado)));
    }

    private static JsonObject detalhesTaxista(Estado e, JsonObject c) {
        JsonObject t = e.taxista(Json.str(c, "taxista_id"));
        JsonObject rel = relacionamento(e, Json.str(c, "cliente_id"), Json.str(t, "id"));
        JsonObject conv = e.conversas.get(Json.str(c, "conversa_id"));
        Double kmAceite = Json.dbl(c, "estimativa_km_aceite");
        // avaliacao: the app parses it as a number ("0" = not rated yet)
        return Json.obj("id", c.get("id"), "avaliacao", c.has("avaliacao") ? c.get("avaliacao") : "0", "observacao_avaliacao", c.get("observacao_avaliacao"),
                "nome_bandeira", Json.str(e.bandeira, "nome"), "numero_autorizacao", t.get("id"), "conversa_id", c.get("conversa_id"),
                "conversa_nao_lidas", conv == null ? 0 : naoLidas(conv), "distancia_percorrida_km", c.get("distancia_percorrida_km"),
                "estimativa_km_aceite", kmAceite == null ? null : String.valueOf(kmAceite),
                "estimativa_segundos_aceite", kmAceite == null ? null : String.valueOf((int) Math.ceil(kmAceite / e.velocidade() * 3600)),
                "inicio_corrida", c.get("inicio_corrida"), "final_corrida", c.get("final_corrida"), "chegada_local_partida", c.get("chegada_local_partida"),
                "endereco_partida", c.get("endereco_partida"), "complemento_partida", c.get("complemento_partida"), "bairro_partida", c.get("bairro_partida"),
                "lat_partida", c.get("lat_partida"), "lng_partida", c.get("lng_partida"), "cidade_partida", cidade(c, "partida"),
                "endereco_destino", c.get("endereco_desejado"), "complemento_destino", c.get("complemento_desejado"), "bairro_destino", c.get("bairro_desejado"),
                "lat_destino", c.get("lat_desejado"), "lng_destino", c.get("lng_desejado"), "cidade_destino", cidade(c, "desejado"),
                "taxista", Json.obj("id", t.get("id"), "nome", t.get("nome"), "telefone", t.get("telefone"), "mensagem", t.get("mensagem"),
                        "avaliacao_media", Json.str(t, "avaliacao_media"), "foto_rosto_id", null, "foto_rosto_url", fotoTaxista(e, t),
                        "relacionamento_cliente", rel == null ? null : Json.obj("id", rel.get("id"), "tipo_relacionamento", rel.get("tipo_relacionamento"))));
    }

    private static JsonObject historico(Estado e, JsonObject c) {
        JsonObject t = e.taxista(Json.str(c, "taxista_id"));
        JsonArray detalhes = new JsonArray();
        if (c.has("valor_bruto")) {
            detalhes.add(Json.obj("nome", "Valor da corrida", "valor", c.get("valor_bruto")));
            if (c.get("valor_desconto").getAsDouble() > 0) detalhes.add(Json.obj("nome", "Desconto da forma de pagamento", "valor", -c.get("valor_desconto").getAsDouble()));
            if (Json.dbl(c, "valor_cupom") != null) detalhes.add(Json.obj("nome", "Cupom " + Json.str(c, "codigo_cupom"), "valor", -c.get("valor_cupom").getAsDouble()));
        }
        JsonObject cartao = null;
        if ("C".equals(Json.str(c, "tipo_pagamento")) || "B".equals(Json.str(c, "tipo_pagamento"))) {
            JsonArray cartoes = e.cliente(Json.str(c, "cliente_id")).getAsJsonArray("cartoes");
            if (cartoes.size() > 0) {
                JsonObject k = cartoes.get(0).getAsJsonObject();
                cartao = Json.obj("operadora", k.get("operadora"), "ultimos_digitos", k.get("ultimos_digitos"));
            }
        }
        return Json.obj("id", c.get("id"), "data_hora_solicitacao", c.get("data_hora_solicitacao"), "status_solicitacao", c.get("status"),
                "status_pagamento_cancelamento", c.get("status_pagamento_cancelamento"), "nome_taxista", t == null ? null : t.get("nome"),
                "tipo_pagamento", c.get("tipo_pagamento"), "cartao_info", cartao, "valor_corrida", c.get("valor_corrida"),
                "valor_cancelamento", c.get("valor_cancelamento"), "valor_desconto", c.get("valor_desconto"), "valor_cupom", c.get("valor_cupom"),
                "codigo_cupom", c.get("codigo_cupom"), "valor_carteira_creditos", Json.str(c, "valor_carteira_creditos"),
                "valor_cashback", c.get("valor_cashback"), "endereco_partida", c.get("endereco_partida"), "bairro_partida", c.get("bairro_partida"),
                "complemento_partida", c.get("complemento_partida"), "cep_partida", c.get("cep_partida"), "lat_partida", c.get("lat_partida"),
                "lng_partida", c.get("lng_partida"), "endereco_destino", c.get("endereco_desejado"), "bairro_destino", c.get("bairro_desejado"),
                "lat_destino", c.get("lat_desejado"), "lng_destino", c.get("lng_desejado"), "cidade_partida", cidade(c, "partida"),
                "cidade_destino", cidade(c, "desejado"), "solicitacao_valor_detalhes", detalhes);
    }

    /** A small valid one-page PDF receipt. */
    private static byte[] recibo(Estado e, JsonObject c) {
        JsonObject t = e.taxista(Json.str(c, "taxista_id"));
        String[] linhas = {Json.str(e.bandeira, "nome") + " - Recibo da corrida " + Json.str(c, "id"),
                "Data: " + Json.str(c, "final_corrida"), "Motorista: " + (t == null ? "-" : Json.str(t, "nome")),
                "Partida: " + Json.str(c, "endereco_partida"), "Destino: " + Json.str(c, "endereco_desejado"),
                "Distancia: " + Json.str(c, "distancia_percorrida_km") + " km",
                "Total: " + Json.str(e.config, "sigla_moeda") + " " + String.format("%.2f", c.get("valor_corrida").getAsDouble())};
        StringBuilder txt = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL\n");
        for (String l : linhas) txt.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        txt.append("ET");
        byte[] stream = txt.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] pos = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            pos[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int p : pos) pdf.append(String.format("%010d 00000 n \n", p));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- chat ----

    private static JsonObject conversa(Estado e, JsonObject c) {
        JsonObject conv = e.conversas.get(Json.str(c, "conversa_id"));
        if (conv == null) {
            conv = Json.obj("id", e.novoId(), "solicitacao_id", c.get("id"), "cliente_id", c.get("cliente_id"), "taxista_id", c.get("taxista_id"),
                    "mensagens", new JsonArray());
            e.conversas.put(Json.str(conv, "id"), conv);
            c.addProperty("conversa_id", Json.str(conv, "id"));
        }
        return conv;
    }

    private static JsonObject conversaJson(Estado e, JsonObject conv, JsonArray mensagens) {
        JsonObject t = e.taxista(Json.str(conv, "taxista_id"));
        return Json.obj("id", conv.get("id"), "conversa_id", conv.get("id"), "solicitacao_id", conv.get("solicitacao_id"),
                "taxista", Json.obj("id", t.get("id"), "nome", t.get("nome")), "nao_lidas", naoLidas(conv), "mensagens", mensagens);
    }

    private static JsonObject novaMensagem(JsonObject conv, String tipoUsuario, String autor, String texto) {
        JsonArray ms = conv.getAsJsonArray("mensagens");
        JsonObject m = Json.obj("sq", ms.size() + 1, "tu", tipoUsuario, "au", autor, "dt", Json.agora(), "tx", texto, "lida", "C".equals(tipoUsuario));
        ms.add(m);
        return m;
    }

    /** MensagemJson of the app; sq zero-padded so its text order is its numeric order. */
    private static JsonObject visao(JsonObject m) {
        return Json.obj("sq", String.format("%06d", m.get("sq").getAsInt()), "eu", "C".equals(Json.str(m, "tu")), "tu", m.get("tu"),
                "au", m.get("au"), "dt", m.get("dt"), "tx", m.get("tx"));
    }

    /** The 20 messages before sequence "antes", oldest first. */
    private static JsonArray ultimas(JsonObject conv, int antes) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement el : conv.getAsJsonArray("mensagens")) if (el.getAsJsonObject().get("sq").getAsInt() < antes) l.add(el.getAsJsonObject());
        JsonArray a = new JsonArray();
        for (JsonObject m : l.subList(Math.max(0, l.size() - 20), l.size())) a.add(visao(m));
        return a;
    }

    private static int naoLidas(JsonObject conv) {
        int n = 0;
        for (JsonElement el : conv.getAsJsonArray("mensagens")) if (!el.getAsJsonObject().get("lida").getAsBoolean()) n++;
        return n;
    }

    /** Control endpoint: a message from the ride's driver. */
    static Object mensagemTaxista(Estado e, Req r) {
        JsonObject conv = e.conversas.get(r.str("conversa_id"));
        if (conv == null && r.str("solicitacao_id") != null) {
            JsonObject c = e.corrida(r.str("solicitacao_id"));
            if (c != null && Json.str(c, "taxista_id") != null) conv = conversa(e, c);
        }
        if (conv == null || r.str("texto") == null) return Json.erro("Informe conversa_id (ou solicitacao_id de corrida com motorista) e texto.");
        JsonObject m = novaMensagem(conv, "T", Json.str(e.taxista(Json.str(conv, "taxista_id")), "nome"), r.str("texto"));
        return Json.ok(visao(m));
    }

    // ---- helpers ----

    /** A ride by id that belongs to the request's client (cliente_id or session) when one is named. */
    private static JsonObject corridaDoCliente(Estado e, Req r, String id) {
        JsonObject c = e.corrida(id);
        if (c == null) return null;
        JsonObject cli = ApiPassageiro.cliente(e, r);
        if (cli != null && !Json.str(cli, "id").equals(Json.str(c, "cliente_id"))) return null;
        return c;
    }

    /** The favourites screen names a favourite entry by its own id: the client's last ride with that driver, else the driver alone. */
    private static JsonObject corridaDoFavorito(Estado e, Req r, String id) {
        JsonObject cli = ApiPassageiro.cliente(e, r);
        JsonObject rel = Estado.porId(e.relacionamentos, "id", id);
        if (cli == null || rel == null || !Json.str(cli, "id").equals(Json.str(rel, "cliente_id"))) return null;
        JsonObject ultima = Json.obj("id", id, "cliente_id", rel.get("cliente_id"), "taxista_id", rel.get("taxista_id"));
        for (JsonObject c : e.corridas.values()) {
            if (Json.str(rel, "cliente_id").equals(Json.str(c, "cliente_id")) && Json.str(rel, "taxista_id").equals(Json.str(c, "taxista_id"))) ultima = c;
        }
        return ultima;
    }

    private static JsonObject relacionamento(Estado e, String clienteId, String taxistaId) {
        for (JsonObject rel : e.relacionamentos) {
            if (Json.str(rel, "cliente_id").equals(clienteId) && Json.str(rel, "taxista_id").equals(taxistaId)) return rel;
        }
        return null;
    }

    /** Where the taxi is heading: the pickup while accepted, the next point while in progress. */
    private static double[] alvoTaxi(JsonObject c) {
        String st = Json.str(c, "status");
        if (Json.str(c, "taxista_id") == null) return null;
        if ("A".equals(st)) return new double[]{c.get("lat_partida").getAsDouble(), c.get("lng_partida").getAsDouble()};
        if ("E".equals(st)) {
            List<double[]> p = Estado.percurso(c);
            return p.get(p.size() > 1 ? 1 : 0);
        }
        return null;
    }

    private static double[] latLng(JsonObject o) {
        Double lat = Json.dbl(o, "lat") != null ? Json.dbl(o, "lat") : Json.dbl(o, "latitude");
        Double lng = Json.dbl(o, "lng") != null ? Json.dbl(o, "lng") : Json.dbl(o, "longitude");
        return lat == null || lng == null ? null : new double[]{lat, lng};
    }

    private static String primeiro(JsonObject o, String... ks) {
        for (String k : ks) if (Json.str(o, k) != null) return Json.str(o, k);
        return null;
    }
}
