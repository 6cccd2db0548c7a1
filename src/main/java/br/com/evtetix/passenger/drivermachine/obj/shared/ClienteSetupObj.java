/*
 * Keeps the passenger's session, profile data, last choices and the flag's server configuration in
 * one Gson-serialized JSON string in SharedPreferences. carregar serves it as a single instance
 * per application. Login and profile refreshes enter through carregarFromLoginObj and
 * carregarFromLoginJson, which also push cards and history into ClienteCartoesObj and
 * ClienteHistoricoObj. Configuration responses enter through carregarFromBandeiraConfiguracaoObj
 * and carregarFromEstimativaCategoriasObj, and both then settle the default payment type. Plain
 * setters change only memory, so salvar must run afterwards unless the method already calls it.
 * doLogout rebuilds the object, wipes the ride-related stores and restarts the app at
 * ChooseActivity.
 */
package br.com.evtetix.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import br.com.evtetix.passenger.drivermachine.ChooseActivity;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginJson;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * Sessão do cliente (dados do login) e configuração da bandeira, guardadas em SharedPreferences.
 * carregar nunca devolve null: sem nada guardado vem um objeto novo (não logado).
 */
public class ClienteSetupObj implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The whole object lives as one JSON string under CHAVE in this preferences file, so every
     * salvar rewrites all fields at once.
     */
    private static final String PREFS = "ClienteSetupObj";
    private static final String CHAVE = "dados";
    /** Flags avulsas (não apagadas no logout). */
    private static final String PREFS_FLAGS = "ClienteSetupObjFlags";

    /** Cores que o cliente pode escolher: nome, cor (R.color) e tema (R.style AppTheme.<Nome>). */
    private static final String[] CORES_NOMES = {"piscina", "acqua", "cobalto", "ardosia", "petroleo", "azul", "executivo", "turquesa", "esmeralda", "lima", "natureza", "verde", "amazonia", "nobre", "amarelo", "caramelo", "ouro", "laranja", "lirio", "outono", "coral", "salmao", "rosa", "lilas", "violeta", "roxo", "magenta", "amaranto", "carmesim", "escarlate", "vermelho", "carmim", "grena", "chumbo", "grafite", "preto"};
    /**
     * CORES_NOMES, CORES and CORES_TEMAS are parallel arrays of 36 entries each. getIndiceCor
     * scans CORES, and its index is then used in the other two arrays, so a colour added or
     * removed must sit at the same position in all three.
     */
    private static final int[] CORES = {R.color.piscina_theme_color_primary, R.color.acqua_theme_color_primary, R.color.cobalto_theme_color_primary, R.color.ardosia_theme_color_primary, R.color.petroleo_theme_color_primary, R.color.azul_theme_color_primary, R.color.executivo_theme_color_primary, R.color.turquesa_theme_color_primary, R.color.esmeralda_theme_color_primary, R.color.lima_theme_color_primary, R.color.natureza_theme_color_primary, R.color.verde_theme_color_primary, R.color.amazonia_theme_color_primary, R.color.nobre_theme_color_primary, R.color.amarelo_theme_color_primary, R.color.caramelo_theme_color_primary, R.color.ouro_theme_color_primary, R.color.laranja_theme_color_primary, R.color.lirio_theme_color_primary, R.color.outono_theme_color_primary, R.color.coral_theme_color_primary, R.color.salmao_theme_color_primary, R.color.rosa_theme_color_primary, R.color.lilas_theme_color_primary, R.color.violeta_theme_color_primary, R.color.roxo_theme_color_primary, R.color.magenta_theme_color_primary, R.color.amaranto_theme_color_primary, R.color.carmesim_theme_color_primary, R.color.escarlate_theme_color_primary, R.color.vermelho_theme_color_primary, R.color.carmim_theme_color_primary, R.color.grena_theme_color_primary, R.color.chumbo_theme_color_primary, R.color.grafite_theme_color_primary, R.color.preto_theme_color_primary};
    private static final int[] CORES_TEMAS = {R.style.AppTheme_Piscina, R.style.AppTheme_Acqua, R.style.AppTheme_Cobalto, R.style.AppTheme_Ardosia, R.style.AppTheme_Petroleo, R.style.AppTheme_Azul, R.style.AppTheme_Executivo, R.style.AppTheme_Turquesa, R.style.AppTheme_Esmeralda, R.style.AppTheme_Lima, R.style.AppTheme_Natureza, R.style.AppTheme_Verde, R.style.AppTheme_Amazonia, R.style.AppTheme_Nobre, R.style.AppTheme_Amarelo, R.style.AppTheme_Caramelo, R.style.AppTheme_Ouro, R.style.AppTheme_Laranja, R.style.AppTheme_Lirio, R.style.AppTheme_Outono, R.style.AppTheme_Coral, R.style.AppTheme_Salmao, R.style.AppTheme_Rosa, R.style.AppTheme_Lilas, R.style.AppTheme_Violeta, R.style.AppTheme_Roxo, R.style.AppTheme_Magenta, R.style.AppTheme_Amaranto, R.style.AppTheme_Carmesim, R.style.AppTheme_Escarlate, R.style.AppTheme_Vermelho, R.style.AppTheme_Carmim, R.style.AppTheme_Grena, R.style.AppTheme_Chumbo, R.style.AppTheme_Grafite, R.style.AppTheme_Preto};

    // Sessão
    private boolean logado;
    /**
     * isLogado also requires this id to be non-empty. carregarFromLoginJson overwrites it only
     * when the server sends a non-empty id.
     */
    private String id;
    private String login;
    private String senha;
    private String fb_access_token;
    private String sms_txm_token;
    /**
     * Replaced only when a response carries a non-empty temporary access token, so a refresh
     * without one keeps the previous token.
     */
    private String session_token;
    /**
     * Reset to false by every carregarFromLoginObj call.
     */
    private boolean forceLogout;
    private String messageLogout;

    // Dados do cliente
    private String nome;
    private String email;
    private String telefone;
    private String cpf;
    private String genero;
    private String avaliacao_media;
    private String url_foto;
    private boolean foto_removida;
    private boolean aceite_pendente;
    private boolean possui_cobranca_pendente;
    private boolean permite_alterar_senha;
    /**
     * These Floats stay null when the server omits the key. The two coupon values are read with
     * getFloat from the serialized LoginJson tree.
     */
    private Float desconto_cupom_primeira_solicitacao;
    private Float valor_maximo_cupom_primeira_solicitacao;
    private Float valor_credito_primeiro_login;
    /**
     * Filled only through setSaldoCreditos, never from the login response.
     */
    private Float saldo_creditos;

    // Últimas escolhas
    private String ultimo_tipo_pagamento;
    private Integer ultima_categoria_id;
    /**
     * When non-empty, overrides the configuration's cor_app in getCorApp. It survives logout.
     */
    private String cor_app_escolhida;

    // Configuração da bandeira
    private Configuracao configuracao = new Configuracao();
    /** Bandeira da cidade escolhida no login (null: a padrão do servidor). */
    private Integer bandeira_id;
    /**
     * Set only in memory. They reach storage only when a later call runs salvar, since Gson
     * serializes them with the rest of the object.
     */
    private GPSDataObj configPosition;
    private boolean configBeforeLogin;

    /**
     * Cache for carregar. Gson skips static fields, so these two are never written to the
     * preferences. doLogout replaces instancia directly.
     */
    private static ClienteSetupObj instancia;
    private static Context contextoInstancia;

    /** Uma instância por aplicação: cada tela vê o que as outras mudaram. */
    public static ClienteSetupObj carregar(Context ctx) {
        // The stored copy is reread whenever the cache is empty or the caller's application
        // context differs from the one cached.
        if (instancia == null || contextoInstancia != ctx.getApplicationContext()) {
            instancia = ler(ctx);
            contextoInstancia = ctx.getApplicationContext();
        }
        return instancia;
    }

    /**
     * A missing key or any parse failure yields a new empty object. A corrupted stored string
     * therefore reads as logged out.
     */
    private static ClienteSetupObj ler(Context ctx) {
        String json = prefs(ctx).getString(CHAVE, null);
        ClienteSetupObj obj = null;
        if (json != null) {
            try {
                obj = new Gson().fromJson(json, ClienteSetupObj.class);
            } catch (Exception e) {
                obj = null;
            }
        }
        if (obj == null) {
            obj = new ClienteSetupObj();
        }
        if (obj.configuracao == null) {
            obj.configuracao = new Configuracao();
        }
        return obj;
    }

    /**
     * Serializes the whole object, including configuracao. apply writes asynchronously, so the
     * in-memory instance from carregar is what other screens read immediately.
     */
    public void salvar(Context ctx) {
        prefs(ctx).edit().putString(CHAVE, new Gson().toJson(this)).apply();
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences flags(Context ctx) {
        return ctx.getSharedPreferences(PREFS_FLAGS, Context.MODE_PRIVATE);
    }

    /** Depois de um login bem-sucedido: guarda credenciais e dados do cliente e marca logado. */
    public void carregarFromLoginObj(Context ctx, LoginObj loginObj, String login, String senha, String fbAccessToken, String smsTxmToken) {
        // Credentials and the logged flag are set before the response is parsed, so they are
        // stored even when the response body is missing.
        this.login = login;
        this.senha = senha;
        this.fb_access_token = fbAccessToken;
        this.sms_txm_token = smsTxmToken;
        this.logado = true;
        this.forceLogout = false;
        if (loginObj != null && loginObj.getResponse() != null) {
            carregarFromLoginJson(ctx, loginObj.getResponse());
        } else {
            // Without a response only the credentials are saved. isLogado stays false until some
            // later call stores an id.
            salvar(ctx);
        }
    }

    /** Atualiza os dados do cliente (login ou obterDados) e persiste. */
    public void carregarFromLoginJson(Context ctx, LoginJson json) {
        if (json == null) {
            return;
        }
        // A response without an id, such as a data refresh, keeps the id already known.
        if (!Util.ehVazio(json.getId())) {
            this.id = json.getId();
        }
        // The profile fields below are overwritten unconditionally, so a key the response omits
        // clears the stored value to null.
        this.nome = json.getNome();
        this.email = json.getEmail();
        this.telefone = json.getTelefone();
        this.cpf = json.getCpf();
        this.genero = json.getGenero();
        this.avaliacao_media = json.getAvaliacaoMedia();
        this.url_foto = json.getUrlFotoCliente();
        this.foto_removida = json.isFotoRemovida();
        this.aceite_pendente = json.getAceite_pendente();
        // Boolean.TRUE.equals maps a null from the server to false.
        this.possui_cobranca_pendente = Boolean.TRUE.equals(json.getPossui_cobranca_pendente());
        this.permite_alterar_senha = Boolean.TRUE.equals(json.getPermite_alterar_senha());
        this.valor_credito_primeiro_login = json.getValorCreditoPrimeiroLogin();
        if (!Util.ehVazio(json.getTemporaryAccessToken())) {
            this.session_token = json.getTemporaryAccessToken();
        }
        // Campos sem getter em LoginJson: lidos pelo JSON do próprio objeto.
        JsonObject tree = new Gson().toJsonTree(json).getAsJsonObject();
        // The field is read by key from the JSON tree. For example, a value of 10 gives 10.0f, and
        // an absent or JSON null key gives null.
        this.desconto_cupom_primeira_solicitacao = getFloat(tree, "desconto_cupom_primeira_solicitacao");
        this.valor_maximo_cupom_primeira_solicitacao = getFloat(tree, "valor_maximo_cupom_primeira_solicitacao");

        // Cards are written from every response. History is replaced only when the response has
        // it, otherwise the stored history stays.
        ClienteCartoesObj cartoes = ClienteCartoesObj.getInstance(ctx);
        cartoes.setCartoes(json.getCartoes());
        cartoes.salvar(ctx);
        if (json.getHistorico() != null) {
            ClienteHistoricoObj.getInstance(ctx).carregarFromHistoricoPassageiro(ctx, json.getHistorico());
        }
        // Saved last so that every field set above goes out in a single write.
        salvar(ctx);
    }

    private static Float getFloat(JsonObject tree, String chave) {
        JsonElement e = tree.get(chave);
        // JSON null and an absent key both map to null. A numeric string such as "10.5" is parsed
        // by getAsFloat.
        return e == null || e.isJsonNull() ? null : e.getAsFloat();
    }

    /** Configuração da bandeira (resposta de ConfiguracaoService): troca toda a configuração e persiste. */
    public void carregarFromBandeiraConfiguracaoObj(Context ctx, BandeiraConfiguracaoObj obj) {
        // The object is serialized back to a tree, so only the fields declared on
        // BandeiraConfiguracaoObj reach this point.
        JsonObject resposta = getResponseJson(obj);
        if (resposta != null) {
            // Taken out before deserializing because the value may arrive as a plain code string,
            // which cannot fill the TipoPagamentoObj field. It is put back so that
            // ajustarTipoPagamentoDefault can read it in either form.
            JsonElement def = resposta.remove("tipo_pagamento_default");
            Configuracao nova = new Gson().fromJson(resposta, Configuracao.class);
            if (def != null) {
                resposta.add("tipo_pagamento_default", def);
            }
            if (nova != null) {
                // The configuration is replaced whole. Any key missing from the response becomes
                // null or false rather than keeping its previous value.
                this.configuracao = nova;
                ajustarTipoPagamentoDefault(resposta);
            }
        }
        salvar(ctx);
    }

    /** Categorias, tipos de pagamento e tipo padrão vindos de uma estimativa; persiste. */
    public void carregarFromEstimativaCategoriasObj(Context ctx, EstimativasCategoriasObj obj) {
        JsonObject resposta = getResponseJson(obj);
        if (resposta != null) {
            Gson gson = new Gson();
            if (resposta.has("categorias") && resposta.get("categorias").isJsonArray()) {
                // Unlike the flag configuration, an estimate replaces only the arrays it actually
                // contains and leaves every other setting as it was.
                configuracao.categorias = gson.fromJson(resposta.get("categorias"), CategoriaObj[].class);
            }
            if (resposta.has("tipos_pagamento") && resposta.get("tipos_pagamento").isJsonArray()) {
                configuracao.tipos_pagamento = gson.fromJson(resposta.get("tipos_pagamento"), TipoPagamentoObj[].class);
            }
            // Runs even when the payment types did not change, so the current default is checked
            // again against the list.
            ajustarTipoPagamentoDefault(resposta);
        }
        salvar(ctx);
    }

    /** O objeto "response" do JSON do objeto (ou o próprio JSON, se não houver). */
    private static JsonObject getResponseJson(Object obj) {
        // Example: {"response": {...}} returns the inner object, while {"categorias": [...]}
        // without "response" returns the whole tree. A non-object "response" also falls back to
        // the whole tree.
        if (obj == null) {
            return null;
        }
        JsonElement tree = new Gson().toJsonTree(obj);
        if (!tree.isJsonObject()) {
            return null;
        }
        JsonElement resp = tree.getAsJsonObject().get("response");
        if (resp != null && resp.isJsonObject()) {
            return resp.getAsJsonObject();
        }
        return tree.getAsJsonObject();
    }

    /**
     * tipo_pagamento_default pode vir como objeto ou como o código do tipo; sem ele (ou sem
     * correspondente), fica o primeiro tipo de pagamento.
     */
    private void ajustarTipoPagamentoDefault(JsonObject resposta) {
        // Order of choice: an object is deserialized as is and not checked against the list, and a
        // primitive is looked up by its code. Otherwise the previous default is kept only if its
        // code still exists in the list, taking the list's own instance. Failing that, the first
        // type is used. Example with list [A, B]: "B" gives B; "X" with previous A gives A; "X"
        // with no previous default gives A, the first. A JSON null matches neither branch.
        JsonElement def = resposta.get("tipo_pagamento_default");
        TipoPagamentoObj padrao = null;
        if (def != null && def.isJsonObject()) {
            padrao = new Gson().fromJson(def, TipoPagamentoObj.class);
        } else if (def != null && def.isJsonPrimitive()) {
            padrao = getTipoPagamento(def.getAsString());
        }
        if (padrao == null && configuracao.tipo_pagamento_default != null
                && getTipoPagamento(configuracao.tipo_pagamento_default.getTipo()) != null) {
            padrao = getTipoPagamento(configuracao.tipo_pagamento_default.getTipo());
        }
        // With a null or empty list and nothing matched, the default becomes null.
        if (padrao == null && configuracao.tipos_pagamento != null && configuracao.tipos_pagamento.length > 0) {
            padrao = configuracao.tipos_pagamento[0];
        }
        configuracao.tipo_pagamento_default = padrao;
    }

    /**
     * Encerra a sessão: apaga os dados do cliente e da corrida e volta para a tela inicial. E-mail,
     * telefone e senha ficam para preencher o próximo login (LoginSenhaFragment.atualizarView).
     */
    public static void doLogout(Context ctx) {
        // Loaded through carregar so that unsaved in-memory changes to the kept fields are carried
        // over.
        ClienteSetupObj antigo = carregar(ctx);
        ClienteSetupObj novo = new ClienteSetupObj();
        // A configuração da bandeira, a cidade e a cor escolhidas não dependem do cliente.
        novo.configuracao = antigo.configuracao;
        novo.bandeira_id = antigo.bandeira_id;
        novo.cor_app_escolhida = antigo.cor_app_escolhida;
        novo.email = antigo.email;
        novo.telefone = antigo.telefone;
        novo.senha = antigo.senha;
        // The fresh object is saved and installed as the cached instance before the other stores
        // are cleared, so any carregar from here on sees the logged-out state.
        novo.salvar(ctx);
        instancia = novo;

        // Clears the stores for cards, history, the ride request and its pickup address, the
        // new-request draft, payment method, rating, and the origin, destination and search
        // addresses.
        ClienteCartoesObj.apagar(ctx);
        ClienteHistoricoObj.apagar(ctx);
        SolicitacaoSetupObj.carregar(ctx).apagar(ctx);
        EnderecoSolicitacaoSetupObj.carregar(ctx).apagar(ctx);
        NovaSolicitacaoSetupObj.carregar(ctx).limpar(ctx);
        FormaPagamentoSetupObj.apagar(ctx);
        AvaliacaoSetupObj.apagar(ctx);
        EnderecoObj.getInstanceOrigem().apagar();
        EnderecoObj.getInstanceDestino().apagar();
        EnderecoObj.getInstanceSearch().apagar();

        // The address helper's preferences file is emptied by name, removing every key in it.
        ctx.getSharedPreferences("EnderecoUtil", Context.MODE_PRIVATE).edit().clear().apply();

        Intent it = new Intent(ctx, ChooseActivity.class);
        // NEW_TASK lets the start work from a non-activity context. CLEAR_TASK drops the back
        // stack so the logged-in screens cannot be reached with Back.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(it);
    }

    // ---- sessão

    public boolean isLogado() {
        // Both the flag and a non-empty id are required. After a response-less login this stays
        // false.
        return logado && !Util.ehVazio(id);
    }

    public String getClienteID() {
        return id;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /** Token de sessão enviado pelo CoreCommJ no cabeçalho X-Session-Token (vazio se não houver). */
    public String getSessionToken() {
        // Callers never get null. An absent token is sent as an empty string.
        return session_token == null ? "" : session_token;
    }

    public boolean isForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    public String getMessageLogout() {
        return messageLogout;
    }

    public void setMessageLogout(String messageLogout) {
        this.messageLogout = messageLogout;
    }

    // ---- dados do cliente

    public String getNome() {
        return nome;
    }

    public String getEmail() {
        return email;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getAvaliacaoMedia() {
        return avaliacao_media;
    }

    public String getUrlFotoPassageiro() {
        return url_foto;
    }

    public void setUrlFotoPassageiro(String url) {
        this.url_foto = url;
    }

    public boolean possuiFotoPassageiro() {
        return !Util.ehVazio(url_foto);
    }

    public boolean isFotoRemovida() {
        return foto_removida;
    }

    public void setFotoRemovida(boolean fotoRemovida) {
        this.foto_removida = fotoRemovida;
    }

    public boolean getAceite_pendente() {
        return aceite_pendente;
    }

    public void setAceite_pendente(boolean aceitePendente) {
        this.aceite_pendente = aceitePendente;
    }

    public boolean getPossui_cobranca_pendente() {
        return possui_cobranca_pendente;
    }

    public boolean getPermite_alterar_senha() {
        return permite_alterar_senha;
    }

    public Float getDescontoCupomPrimeiraSolicitacao() {
        return desconto_cupom_primeira_solicitacao;
    }

    public Float getValorMaximoCupomPrimeiraSolicitacao() {
        return valor_maximo_cupom_primeira_solicitacao;
    }

    public Float getValorRecargaPrimeiroLogin() {
        return valor_credito_primeiro_login;
    }

    public Float getSaldoCreditos() {
        return saldo_creditos;
    }

    public void setSaldoCreditos(Float saldo) {
        this.saldo_creditos = saldo;
    }

    /** Guarda o tipo de pagamento e a categoria da última corrida pedida e persiste. */
    public void salvarDadosNova(Context ctx, String tipoPagamento, Integer categoriaId) {
        this.ultimo_tipo_pagamento = tipoPagamento;
        this.ultima_categoria_id = categoriaId;
        salvar(ctx);
    }

    // ---- flags avulsas

    public InAppAcaoPendenteEnum getInAppAcaoPendente(Context ctx) {
        // These flags live in the separate flags file, which doLogout leaves untouched.
        return InAppAcaoPendenteEnum.fromString(flags(ctx).getString("inapp_acao_pendente", null));
    }

    public void setInAppAcaoPendente(Context ctx, InAppAcaoPendenteEnum acao) {
        // Passing null to putString removes the key, which clears the pending action.
        flags(ctx).edit().putString("inapp_acao_pendente", acao == null ? null : acao.name()).apply();
    }

    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context ctx) {
        return NPSAcaoPendenteEnum.toNPSAcaoPendenteEnum(flags(ctx).getString("nps_acao_pendente", null));
    }

    public void setNPSAcaoPendente(Context ctx, NPSAcaoPendenteEnum acao) {
        flags(ctx).edit().putString("nps_acao_pendente", acao == null ? null : acao.name()).apply();
    }

    /** {nota, justificativa} da avaliação NPS que ainda não foi enviada. */
    public String[] getNPSRespostaPendente(Context ctx) {
        SharedPreferences p = flags(ctx);
        // Element 0 is the score and element 1 the justification. With nothing stored they default
        // to "0" and "".
        return new String[]{p.getString("nps_nota_pendente", "0"), p.getString("nps_justificativa_pendente", "")};
    }

    public boolean isPrimeiraVezExibindoAvisoCredito(Context ctx) {
        // The key carries the client id so each account has its own first-time state. With a null
        // id the key ends in "null".
        return flags(ctx).getBoolean("primeira_vez_aviso_credito_" + id, true);
    }

    public void setPrimeiraVezExibindoAvisoCredito(Context ctx) {
        flags(ctx).edit().putBoolean("primeira_vez_aviso_credito_" + id, false).apply();
    }

    public boolean isPrimeiraVezSolicitandoFoto(Context ctx) {
        return flags(ctx).getBoolean("primeira_vez_foto_" + id, true);
    }

    public void setPrimeiraVezSolicitandoFoto(Context ctx, boolean primeiraVez) {
        // Unlike the credit notice, this one can also be set back to true.
        flags(ctx).edit().putBoolean("primeira_vez_foto_" + id, primeiraVez).apply();
    }

    // ---- cor do app

    /** Cor do app em hex "rrggbb": a escolhida pelo cliente, ou a da bandeira. */
    public String getCorApp() {
        // An empty chosen colour counts as not chosen, and the flag's colour is used.
        if (!Util.ehVazio(cor_app_escolhida)) {
            return cor_app_escolhida;
        }
        return configuracao.cor_app;
    }

    public void setCorAppEscolhida(Context ctx, String corHex) {
        this.cor_app_escolhida = corHex;
        salvar(ctx);
    }

    /** Nome (da lista de cores) da cor mais próxima de corHex, com inicial maiúscula. */
    public String getNomeCorApp(Context ctx, String corHex) {
        // With no match the raw value is returned with a "#" prefix, or an empty string for null.
        int i = getIndiceCor(ctx, corHex);
        if (i < 0) {
            return corHex == null ? "" : "#" + corHex;
        }
        // Capitalizes the first letter, for example "piscina" becomes "Piscina".
        return CORES_NOMES[i].substring(0, 1).toUpperCase(Locale.ROOT) + CORES_NOMES[i].substring(1);
    }

    /** Tema (estilo) da cor do app; AppTheme se não houver cor. */
    public int getCorAppTheme(Context ctx) {
        // Uses the effective colour, the client's choice or else the flag's, and maps it to the
        // theme at the same index.
        int i = getIndiceCor(ctx, getCorApp());
        return i < 0 ? R.style.AppTheme : CORES_TEMAS[i];
    }

    /** Índice da cor da lista mais próxima (em RGB) da cor dada, ou -1. */
    private static int getIndiceCor(Context ctx, String corHex) {
        if (Util.ehVazio(corHex)) {
            return -1;
        }
        int cor;
        try {
            // The "#" is stripped and the rest parsed as hex. For example, "1a2b3c" gives r=26,
            // g=43, b=60. An 8-digit ARGB value also parses, and its alpha is ignored because only
            // the low 24 bits are compared.
            cor = (int) Long.parseLong(corHex.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
        int melhor = -1;
        long melhorDist = Long.MAX_VALUE;
        // Picks the smallest squared RGB distance. The strict less-than keeps the earlier index on
        // ties, so any parsed colour gets some index, and -1 comes only from empty or unparsable
        // input.
        for (int i = 0; i < CORES.length; i++) {
            // Resolves the colour resource to its ARGB int for the current context.
            int c = ContextCompat.getColor(ctx, CORES[i]);
            long dr = ((c >> 16) & 0xff) - ((cor >> 16) & 0xff);
            long dg = ((c >> 8) & 0xff) - ((cor >> 8) & 0xff);
            long db = (c & 0xff) - (cor & 0xff);
            // The largest possible value is 3 × 255² = 195075, so the long cannot overflow.
            long dist = dr * dr + dg * dg + db * db;
            if (dist < melhorDist) {
                melhorDist = dist;
                melhor = i;
            }
        }
        return melhor;
    }

    // ---- configuração da bandeira

    public GPSDataObj getConfigPosition() {
        return configPosition;
    }

    public void setConfigPosition(GPSDataObj configPosition) {
        this.configPosition = configPosition;
    }

    public boolean isConfigBeforeLogin() {
        return configBeforeLogin;
    }

    public void setConfigBeforeLogin(boolean configBeforeLogin) {
        this.configBeforeLogin = configBeforeLogin;
    }

    /**
     * A Boolean so that a key absent from the response (null) can be told apart from false.
     */
    public Boolean getConfiguracao_por_area() {
        return configuracao.configuracao_por_area;
    }

    public Integer getBandeiraId() {
        return bandeira_id;
    }

    public void setBandeiraId(Context ctx, Integer bandeiraId) {
        this.bandeira_id = bandeiraId;
        salvar(ctx);
    }

    /** Cidades atendidas ("cidades" da configuração), para a escolha no login. */
    public ObterCidadesBandeiraObj.CidadeBandeira[] getCidades() {
        return configuracao.cidades;
    }

    public String getBandeiraConfiguracaoId() {
        return configuracao.bandeira_configuracao_id;
    }

    public String getSiglaMoeda() {
        // An empty or missing currency symbol falls back to the fixed "R$".
        return Util.ehVazio(configuracao.sigla_moeda) ? "R$" : configuracao.sigla_moeda;
    }

    public String getUrlSobre() {
        return configuracao.url_sobre;
    }

    public String getUrlAnuncio() {
        return configuracao.url_anuncio;
    }

    public String getUrlFotoAnuncio() {
        return configuracao.url_foto_anuncio;
    }

    public PainelPersonalizado getPainelPersonalizado() {
        return configuracao.painel_personalizado;
    }

    public CategoriaObj[] getCategorias() {
        return configuracao.categorias;
    }

    public TipoPagamentoObj[] getTiposPagamento() {
        // Never returns null, so callers can iterate without checks.
        return configuracao.tipos_pagamento == null ? new TipoPagamentoObj[0] : configuracao.tipos_pagamento;
    }

    public TipoPagamentoObj getTipoPagamentoDefault() {
        return configuracao.tipo_pagamento_default;
    }

    /** Tipo de pagamento com este código, ou null. */
    public TipoPagamentoObj getTipoPagamento(String tipo) {
        // Linear search that returns the first entry whose code equals tipo, skipping null
        // entries.
        if (tipo == null || configuracao.tipos_pagamento == null) {
            return null;
        }
        for (TipoPagamentoObj t : configuracao.tipos_pagamento) {
            if (t != null && tipo.equals(t.getTipo())) {
                return t;
            }
        }
        return null;
    }

    public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
        return configuracao.filtros_solicitacao;
    }

    public boolean getExibir_estimativa_corrida() {
        return configuracao.exibir_estimativa_corrida;
    }

    public boolean getEstimativaPrefixada() {
        return configuracao.estimativa_prefixada;
    }

    public boolean getExigir_endereco_desejado() {
        return configuracao.exigir_endereco_desejado;
    }

    public boolean getExigirCpfPassageiroExistente() {
        return configuracao.exigir_cpf_passageiro_existente;
    }

    public boolean getPermiteSelecaoTaxista() {
        return configuracao.permite_selecao_taxista;
    }

    public boolean getPermitirDinamicaProgramada() {
        return configuracao.permitir_dinamica_programada;
    }

    public boolean getPermitirMultidestinos() {
        return configuracao.permitir_multidestinos;
    }

    public boolean getTermos_uso_habilitado() {
        return configuracao.termos_uso_habilitado;
    }

    public boolean getUsarTelaEstimativasCategorias() {
        return configuracao.usar_tela_estimativas_categorias;
    }

    public boolean getUsar_geocode_nativo_gps() {
        return configuracao.usar_geocode_nativo_gps;
    }

    public boolean isDestacarVeiculoCondutor() {
        return configuracao.destacar_veiculo_condutor;
    }

    public boolean isDinamizarBuscaPorMotoristas() {
        return configuracao.dinamizar_busca_por_motoristas;
    }

    public boolean isExibirFotoCliente() {
        return configuracao.exibir_foto_cliente;
    }

    public boolean isExibirMensagemDinamicaAtiva() {
        return configuracao.exibir_mensagem_dinamica_ativa;
    }

    public boolean isExibirOpcaoGeneroCadastro() {
        return configuracao.exibir_opcao_genero_cadastro;
    }

    public boolean isExigirFotoCliente() {
        return configuracao.exigir_foto_cliente;
    }

    public boolean isPermitidoAgendarCorrida() {
        return configuracao.permitido_agendar_corrida;
    }

    public void setPermitidoAgendarCorrida(boolean permitido) {
        // Changes only memory. It persists only if salvar runs afterwards, and the next
        // configuration load overwrites it.
        configuracao.permitido_agendar_corrida = permitido;
    }

    public boolean isPermitirCartaoApp() {
        return configuracao.permitir_cartao_app;
    }

    public boolean isPermitirCarteiraCreditos() {
        return configuracao.permitir_carteira_creditos;
    }

    public boolean isPermitirInformarObjetoPerdido() {
        return configuracao.permitir_informar_objeto_perdido;
    }

    public boolean isUsarReskinIconesCondutor() {
        return configuracao.usar_reskin_icones_condutor;
    }

    public boolean isUsarReskinSelecaoEnderecos() {
        return configuracao.usar_reskin_selecao_enderecos;
    }

    /**
     * Configuração da bandeira. Os nomes dos campos são as chaves do JSON "response" de
     * bandeira/configuracao.
     */
    static class Configuracao implements Serializable {
        /**
         * Fields are package-private and named after the JSON keys so Gson fills them directly.
         * Primitive flags default to false when their key is missing.
         */
        private static final long serialVersionUID = 1L;

        String bandeira_configuracao_id;
        String sigla_moeda;
        String cor_app;
        String url_sobre;
        String url_anuncio;
        String url_foto_anuncio;
        PainelPersonalizado painel_personalizado;
        CategoriaObj[] categorias;
        TipoPagamentoObj[] tipos_pagamento;
        TipoPagamentoObj tipo_pagamento_default;
        EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
        ObterCidadesBandeiraObj.CidadeBandeira[] cidades;
        Boolean configuracao_por_area;
        boolean exibir_estimativa_corrida;
        boolean estimativa_prefixada;
        boolean exigir_endereco_desejado;
        boolean exigir_cpf_passageiro_existente;
        boolean exigir_foto_cliente;
        boolean exibir_foto_cliente;
        boolean exibir_mensagem_dinamica_ativa;
        boolean exibir_opcao_genero_cadastro;
        boolean permite_selecao_taxista;
        boolean permitido_agendar_corrida;
        boolean permitir_dinamica_programada;
        boolean permitir_multidestinos;
        boolean permitir_cartao_app;
        boolean permitir_carteira_creditos;
        boolean permitir_informar_objeto_perdido;
        boolean termos_uso_habilitado;
        boolean usar_tela_estimativas_categorias;
        boolean usar_geocode_nativo_gps;
        boolean usar_reskin_icones_condutor;
        boolean usar_reskin_selecao_enderecos;
        boolean destacar_veiculo_condutor;
        boolean dinamizar_busca_por_motoristas;
    }

    /** Painel personalizado (link de marketplace) da bandeira. */
    public static class PainelPersonalizado implements Serializable {
        /**
         * Filled only by Gson from the painel_personalizado object, and it has no setters.
         */
        private static final long serialVersionUID = 1L;

        private String nome_painel;
        private String url_icone_painel;
        private String url_marketplace;

        public String getNomePainel() {
            return nome_painel;
        }

        public String getUrlIconePainel() {
            return url_icone_painel;
        }

        public String getUrlMarketplace() {
            return url_marketplace;
        }
    }
}
