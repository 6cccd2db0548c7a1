// Stand-in for the taxi backend (test/try use only): the account side of the REST API under /api/ -
// login and sessions, sign-up, profile, password, photo, account deletion, brand configuration,
// terms, app-review/NPS, credits statement, lost objects, saved addresses, coupons.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class ApiPassageiro {
    private static final String LOGIN_INVALIDO = "E-mail, telefone ou senha inválidos.";

    private ApiPassageiro() {}

    /** The client a request is about: cliente_id, else the session header, else the login param. */
    static JsonObject cliente(Estado e, Req r) {
        JsonObject c = r.str("cliente_id") != null ? e.cliente(r.str("cliente_id")) : e.clienteDaSessao(r.sessao);
        if (c == null && r.str("cliente_id") == null) c = e.clientePorLogin(r.str("login"));
        return c == null || Json.bool(c, "excluido") ? null : c;
    }

    static void registrar(Map<String, BackendServer.Rota> rotas, Estado e, BackendServer s) {
        rotas.put("api/passageiro/login", r -> {
            String login = r.str("login");
            if (login == null && r.str("fb_access_token") != null) {
                return Json.validacao("fb_email", "Conta do Facebook sem cadastro. Complete seu cadastro.");
            }
            JsonObject c = e.clientePorLogin(login);
            if (c == null || !Json.str(c, "senha").equals(r.str("senha"))) return Json.erro(LOGIN_INVALIDO);
            if (Json.bool(c, "aguardando_ativacao")) return Json.erro("Aguardando ativação. Verifique seu email e ative.");
            return Json.ok(loginJson(e, c, e.novaSessao(Json.str(c, "id"))));
        });
        rotas.put("api/passageiro/tokenAtivacao", r -> {
            JsonObject c = e.clientePorLogin(r.str("login"));
            if (c == null || !Json.str(c, "senha").equals(r.str("senha"))) return Json.erro(LOGIN_INVALIDO);
            JsonObject l = loginJson(e, c, null);
            l.addProperty("mensagem", "Enviamos um novo link de ativação para " + mascarar(Json.str(c, "email")) + ".");
            return Json.ok(l);
        });
        rotas.put("api/passageiro/esqueciSenha", r -> {
            JsonObject c = e.clientePorLogin(r.str("login"));
            if (c == null) return Json.erro("Não encontramos cadastro com este login.");
            c.addProperty("redefinicao_senha_solicitada", Json.agora());
            return Json.ok(Json.obj("email", mascarar(Json.str(c, "email"))));
        });
        rotas.put("api/passageiro/obterDados", r -> {
            JsonObject c = cliente(e, r);
            return c == null ? Json.erro("Cliente não encontrado.") : Json.ok(loginJson(e, c, r.sessao));
        });
        rotas.put("api/passageiro/tratarPassageiro", r -> tratarPassageiro(e, r));
        rotas.put("api/passageiro/atualizarSenha", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            if (!Json.str(c, "senha").equals(r.str("senha_atual"))) return Json.validacao("senha_atual", "A senha atual não confere.");
            String nova = r.str("senha_nova");
            if (nova == null || nova.length() < 6) return Json.validacao("senha_nova", "A nova senha deve ter ao menos 6 caracteres.");
            c.addProperty("senha", nova);
            return Json.ok(loginJson(e, c, r.sessao));
        });
        rotas.put("api/passageiro/enviarFoto", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            byte[] foto = r.arquivos.get("foto_passageiro");
            if (foto == null && r.str("foto_passageiro") != null) foto = decodificar(r.str("foto_passageiro"));
            if (foto == null || foto.length == 0) return Json.validacao("foto_passageiro", "Envie uma foto.");
            e.fotos.put(Json.str(c, "id"), foto);
            String url = s.baseUrl() + "api/passageiro/foto?cliente_id=" + Json.str(c, "id") + "&v=" + e.novoId();
            c.addProperty("url_foto", url);
            return Json.ok(Json.obj("foto_passageiro_url", url));
        });
        rotas.put("api/passageiro/foto", r -> {
            byte[] foto = e.fotos.get(r.str("cliente_id"));
            return foto == null ? BackendServer.Binario.json(404, Json.erro("Sem foto.")) : new BackendServer.Binario(200, "image/jpeg", foto);
        });
        rotas.put("api/passageiro/solicitarDelecaoConta", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            c.addProperty("excluido", true);
            e.sessoes.values().removeIf(id -> id.equals(Json.str(c, "id")));
            return Json.ok(Json.obj("mensagem", "Sua conta foi excluída."));
        });
        rotas.put("api/bandeira/configuracao", r -> Json.ok(configuracao(e, s, r.str("bandeira_id"))));
        rotas.put("api/bandeira/sobre", r -> new BackendServer.Binario(200, "text/html; charset=utf-8",
                ("<html><body><h1>" + Json.str(e.bandeira, "nome") + "</h1><p>Stand-in do backend.</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        rotas.put("api/termo/atual", r -> Json.ok(e.termos));
        rotas.put("api/termo/aceitar", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            if (!Json.str(e.termos, "termos_uso_id").equals(r.str("termos_uso_id"))) return Json.validacao("termos_uso_id", "Termo desatualizado.");
            c.addProperty("termos_aceitos_id", r.str("termos_uso_id"));
            return Json.ok(null);
        });
        rotas.put("api/avaliacao/pendentes", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            return Json.ok(pendentes(e, c));
        });
        rotas.put("api/avaliacao/registrarAcao", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            if (!"PERGUNTAR FECHAR GOSTEI NAO_GOSTEI PERGUNTAR_DEPOIS AVALIAR NAO_OBRIGADO".contains(String.valueOf(r.str("acao")))) {
                return Json.validacao("acao", "Ação inválida.");
            }
            e.avaliacoesApp.add(Json.obj("cliente_id", Json.str(c, "id"), "tipo", "app_review", "acao", r.str("acao"), "data_hora", Json.agora()));
            return Json.ok(null);
        });
        rotas.put("api/avaliacao/nps", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            Double nota = r.dbl("nota");
            if (!r.bool("negado") && (nota == null || nota < 0 || nota > 10)) return Json.validacao("nota", "Informe uma nota de 0 a 10.");
            e.avaliacoesApp.add(Json.obj("cliente_id", Json.str(c, "id"), "tipo", "nps", "negado", r.bool("negado"),
                    "nota", nota, "justificativa", r.str("justificativa"), "data_hora", Json.agora()));
            return Json.ok(null);
        });
        rotas.put("api/carteira/extrato", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            List<JsonElement> itens = new ArrayList<>();
            for (JsonElement it : c.getAsJsonArray("creditos")) itens.add(0, it);   // newest first
            int ini = r.dbl("posicao_partida") == null ? 0 : r.dbl("posicao_partida").intValue();
            int qtd = r.dbl("qtd") == null ? 20 : r.dbl("qtd").intValue();
            JsonArray pagina = new JsonArray();
            for (int i = ini; i < Math.min(itens.size(), ini + qtd); i++) {
                JsonObject it = itens.get(i).getAsJsonObject().deepCopy();
                it.addProperty("valor", String.format(java.util.Locale.US, "%.2f", it.get("valor").getAsDouble()));
                pagina.add(it);
            }
            return Json.ok(Json.obj("saldo", e.saldo(c), "extrato", pagina));
        });
        rotas.put("api/objetoPerdido/index", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            JsonArray l = new JsonArray();
            for (JsonObject o : e.objetosPerdidos) if (Json.str(c, "id").equals(Json.str(o, "cliente_id"))) l.add(o);
            return Json.ok(Json.obj("objetos_perdidos", l, "restricao_diaria_alcancada", informadosHoje(e, c) >= 3));
        });
        rotas.put("api/objetoPerdido/informar", r -> {
            JsonObject c = cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            JsonObject corrida = e.corrida(r.str("solicitacao_id"));
            if (corrida == null || !Json.str(c, "id").equals(Json.str(corrida, "cliente_id"))) return Json.validacao("solicitacao_id", "Corrida não encontrada.");
            if (r.str("descricao") == null) return Json.validacao("descricao", "Descreva o objeto perdido.");
            if (informadosHoje(e, c) >= 3) return Json.erro("Limite diário de ocorrências atingido.");
            JsonObject o = Json.obj("data", Json.agora(), "solicitacao_id", r.str("solicitacao_id"), "descricao", r.str("descricao"),
                    "telefone_contato", r.str("telefone_contato"), "data_informada", r.str("data_informada"), "status", "A",
                    "cliente_id", Json.str(c, "id"));
            e.objetosPerdidos.add(o);
            return Json.ok(o);
        });
        rotas.put("api/endereco/tratar", r -> {
            JsonObject end = r.obj("endereco");
            JsonObject c = end.has("cliente_id") ? e.cliente(Json.str(end, "cliente_id")) : cliente(e, r);
            if (c == null) return Json.erro("Cliente não encontrado.");
            if (Json.dbl(end, "lat") == null || Json.dbl(end, "lng") == null) return Json.validacao("endereco", "Endereço sem coordenadas.");
            JsonObject antigo = Estado.porId(e.enderecos, "id", Json.str(end, "id"));
            if (antigo != null) e.enderecos.remove(antigo);
            end.addProperty("id", antigo != null ? Json.str(antigo, "id") : e.novoId());
            end.addProperty("cliente_id", Json.str(c, "id"));
            e.enderecos.add(end);
            return Json.ok(end);
        });
        rotas.put("api/solicitacao20/resgatarCupom", r -> {
            JsonObject c = cliente(e, r);
            JsonObject cupom = e.cupom(r.str("codigo_cupom"));
            if (cupom == null) return Json.validacao("codigo_cupom", "Cupom inválido.");
            if (c != null) {
                for (JsonObject corrida : e.corridas.values()) {
                    if (Json.str(c, "id").equals(Json.str(corrida, "cliente_id")) && "F".equals(Json.str(corrida, "status"))
                            && Json.str(cupom, "codigo").equalsIgnoreCase(String.valueOf(Json.str(corrida, "codigo_cupom")))) {
                        return Json.validacao("codigo_cupom", "Você já usou este cupom.");
                    }
                }
                c.addProperty("cupom_resgatado", Json.str(cupom, "codigo"));
            }
            return Json.ok(cupomJson(e, cupom));
        });
        rotas.put("api/log/desenhoMarcador", r -> {
            e.logs.add(r.paramsJson());
            return Json.ok(null);
        });
    }

    private static Object tratarPassageiro(Estado e, Req r) {
        String op = r.str("op");
        if (op == null || op.startsWith("ins") || op.startsWith("cad")) {
            String nome = r.str("nome"), email = r.str("email"), tel = r.str("telefone"), senha = r.str("senha");
            if (nome == null) return Json.validacao("nome", "Informe seu nome.");
            if (email == null || !email.contains("@")) return Json.validacao("email", "Informe um e-mail válido.");
            if (Estado.digitos(tel).length() < 10) return Json.validacao("telefone", "Informe um telefone com DDD.");
            if (senha == null || senha.length() < 6) return Json.validacao("senha", "A senha deve ter ao menos 6 caracteres.");
            if (e.clientePorLogin(email) != null) return Json.validacao("email", "Este e-mail já está cadastrado.");
            if (e.clientePorLogin(tel) != null) return Json.validacao("telefone", "Este telefone já está cadastrado.");
            JsonObject c = Json.obj("id", e.novoId(), "nome", nome, "email", email.trim(), "telefone", Estado.digitos(tel), "senha", senha,
                    "cpf", r.str("cpf"), "genero", r.str("genero"), "termos_aceitos_id", null, "cartoes", new JsonArray(), "creditos", new JsonArray(),
                    "cupom_primeira_solicitacao", Json.str(e.bandeira, "cupom_primeira_solicitacao"), "permite_alterar_senha", true);
            // the brand's welcome credit goes to every new account
            Double bonus = Json.dbl(e.bandeira, "credito_primeiro_login");
            if (bonus != null && bonus > 0) e.credito(c, "Crédito de primeiro acesso", bonus, "primeiro_login");
            e.clientes.add(c);
            return Json.ok(loginJson(e, c, e.novaSessao(Json.str(c, "id"))));
        }
        JsonObject c = cliente(e, r);
        if (c == null) return Json.erro("Cliente não encontrado.");
        String cpf = r.str("cpf");
        if (cpf != null && Estado.digitos("1" + cpf).length() != 12) return Json.validacao("cpf", "CPF inválido.");
        for (String k : new String[]{"nome", "cpf", "genero", "telefone"}) {
            if (r.str(k) != null) c.addProperty(k, "telefone".equals(k) || "cpf".equals(k) ? r.str(k).replaceAll("\\D", "") : r.str(k));
        }
        return Json.ok(loginJson(e, c, r.sessao));
    }

    /** LoginJson of the app (keys = its field names). */
    static JsonObject loginJson(Estado e, JsonObject c, String token) {
        String id = Json.str(c, "id");
        JsonArray historico = new JsonArray();
        for (JsonObject end : e.enderecos) {
            if (!id.equals(Json.str(end, "cliente_id"))) continue;
            JsonObject cid = end.has("cidade") && end.get("cidade").isJsonObject() ? end.getAsJsonObject("cidade") : new JsonObject();
            historico.add(Json.obj("apelido", end.get("apelido"), "endereco", end.get("endereco"), "bairro", end.get("bairro"),
                    "nome_cidade", cid.get("nome_cidade"), "nome_uf", cid.get("nome_uf"), "lat", end.get("lat"), "lng", end.get("lng"), "tag", "salvo"));
        }
        String aceito = Json.str(c, "termos_aceitos_id");
        // first-ride coupon while the client has no ride yet; pending charge = a cancellation fee awaiting payment
        JsonObject cupom = e.cupom(Json.str(c, "cupom_primeira_solicitacao"));
        boolean pendente = false;
        for (JsonObject corrida : e.corridas.values()) {
            if (!id.equals(Json.str(corrida, "cliente_id"))) continue;
            cupom = null;
            pendente |= "A".equals(Json.str(corrida, "status_pagamento_cancelamento"));
        }
        Double credito = null;
        for (JsonElement cr : c.getAsJsonArray("creditos")) {
            JsonObject it = cr.getAsJsonObject();
            if ("primeiro_login".equals(Json.str(it, "tipo_fato_gerador")) && !Json.bool(it, "estornado")) credito = it.get("valor").getAsDouble();
        }
        return Json.obj("id", id, "email", Json.str(c, "email"), "nome", Json.str(c, "nome"), "telefone", Json.str(c, "telefone"),
                "mensagem", null, "funcionario", null, "exigir_ativacao_cliente", "0", "historico", historico,
                "cartoes", c.get("cartoes"), "bandeira", Json.obj("agregadora", Json.str(e.bandeira, "agregadora")),
                "permite_alterar_senha", Json.bool(c, "permite_alterar_senha"), "permite_alterar_email", false, "cpf", Json.str(c, "cpf"), "genero", Json.str(c, "genero"),
                "avaliacao_media", Json.str(c, "avaliacao_media"), "status_cliente", "A", "possui_cobranca_pendente", pendente, "identity_login", Json.str(c, "email"),
                "url_foto", Json.str(c, "url_foto"), "fcm_topics", new JsonArray(), "renovar_token_push", "0",
                "aceite_pendente", !Json.str(e.termos, "termos_uso_id").equals(aceito), "cliente_validado", true, "foto_removida", false,
                "temporary_access_token", token, "desconto_cupom_primeira_solicitacao", cupom == null ? null : cupom.get("perc_desconto"),
                "valor_maximo_cupom_primeira_solicitacao", cupom == null ? null : cupom.get("valor_maximo"), "valor_credito_primeiro_login", credito, "saldo_creditos", e.saldo(c));
    }

    /** bandeira/configuracao: seed configuration, under the chosen city's own keys (bandeira_id), plus the catalogue (keys = ClienteSetupObj.Configuracao). */
    private static JsonObject configuracao(Estado e, BackendServer s, String bandeiraId) {
        JsonObject c = e.config.deepCopy();
        for (JsonObject p : e.configuracoesCidades) {
            if (Json.str(p, "bandeira_configuracao_id").equals(bandeiraId)) p.entrySet().forEach(k -> c.add(k.getKey(), k.getValue()));
        }
        c.addProperty("url_sobre", s.baseUrl() + "api/bandeira/sobre");
        JsonArray cats = new JsonArray();
        for (JsonObject cat : e.categorias) cats.add(ApiCorrida.categoriaJson(cat, null, e));
        c.add("categorias", cats);
        c.add("tipos_pagamento", tipos(e, null));
        c.add("tipo_pagamento_default", e.tipoPagamento(Json.str(e.config, "tipo_pagamento_default")));
        c.add("filtros_solicitacao", Json.arr(e.filtros));
        c.add("cidades", Json.arr(e.cidades));
        c.addProperty("termos_uso_id", Json.str(e.termos, "termos_uso_id"));
        return c;
    }

    /** Payment types (optionally only the given codes). */
    static JsonArray tipos(Estado e, JsonArray codigos) {
        JsonArray a = new JsonArray();
        for (JsonObject t : e.tiposPagamento) {
            if (codigos == null || codigos.contains(t.get("tipo"))) a.add(t);
        }
        return a;
    }

    static JsonObject cupomJson(Estado e, JsonObject cupom) {
        return Json.obj("codigo", Json.str(cupom, "codigo"), "automatico", Json.bool(cupom, "automatico"),
                "perc_desconto", cupom.get("perc_desconto"), "valor_maximo", cupom.get("valor_maximo"),
                "tipos_pagamento", tipos(e, cupom.getAsJsonArray("tipos_pagamento")));
    }

    /** App-review / NPS invitations: shown after a finished ride until answered. */
    private static JsonObject pendentes(Estado e, JsonObject c) {
        String id = Json.str(c, "id");
        boolean finalizou = false;
        for (JsonObject corrida : e.corridas.values()) {
            if (id.equals(Json.str(corrida, "cliente_id")) && "F".equals(Json.str(corrida, "status"))) finalizou = true;
        }
        String etapa = "CONVIDADO";
        boolean npsRespondido = false, reviewEncerrado = false;
        for (JsonObject a : e.avaliacoesApp) {
            if (!id.equals(Json.str(a, "cliente_id"))) continue;
            if ("nps".equals(Json.str(a, "tipo"))) npsRespondido = true;
            else {
                etapa = Json.str(a, "acao");
                reviewEncerrado = !"PERGUNTAR_DEPOIS".equals(etapa) && !"PERGUNTAR".equals(etapa) && !"GOSTEI".equals(etapa);
            }
        }
        return Json.obj("appReview", Json.obj("mostrar", finalizou && !reviewEncerrado, "etapa", etapa), "nps_mostrar", finalizou && !npsRespondido);
    }

    private static int informadosHoje(Estado e, JsonObject c) {
        int n = 0;
        String hoje = Json.agora().substring(0, 10);
        for (JsonObject o : e.objetosPerdidos) {
            if (Json.str(c, "id").equals(Json.str(o, "cliente_id")) && Json.str(o, "data").startsWith(hoje)) n++;
        }
        return n;
    }

    static String mascarar(String email) {
        if (email == null || !email.contains("@")) return email;
        int i = email.indexOf('@');
        return email.charAt(0) + "***" + email.substring(i);
    }

    private static byte[] decodificar(String s) {
        try {
            return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
        } catch (IllegalArgumentException ex) {
            return s.getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
