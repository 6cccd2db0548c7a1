/*
 * Holds the parsed result of a login call: identity and contact fields, an optional employee and
 * brand record typed from LoginObj, arrays of history entries and cards, account flags, push-topic
 * data, a photo URL and a temporary access token. Most getters return fields as stored, but
 * several turn raw or missing values into booleans. The activation flag is read from a string, the
 * push-renewal flag from the exact string "1", and two nullable Boolean fields fall back to false.
 * LoginObj keeps one of these as its response, so the two classes share the Funcionario and
 * Bandeira types.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class LoginJson {
    private String id;
    private String email;
    private String nome;
    private String telefone;
    private String mensagem;
    private LoginObj.Funcionario funcionario;
    /**
     * Kept as a String; only getExigir_ativacao_cliente interprets it, so callers never see the
     * raw value.
     */
    private String exigir_ativacao_cliente;
    private ClienteHistoricoObj.HistoricoPassageiro[] historico;
    private ClienteCartoesObj.CartaoObj[] cartoes;
    private LoginObj.Bandeira bandeira;
    private Boolean permite_alterar_senha;
    private Boolean permite_alterar_email;
    private String cpf;
    private String genero;
    private String avaliacao_media;
    private String status_cliente;
    private Boolean possui_cobranca_pendente;
    private String identity_login;
    private String url_foto;

    private String[] fcm_topics;
    /**
     * Also a String with no setter here; getRenovarTokenPush is its only reader.
     */
    private String renovar_token_push;

    /**
     * aceite_pendente and foto_removida are primitive, so they read false when never set, while
     * the boxed cliente_validado between them can stay null.
     */
    private boolean aceite_pendente;
    private Boolean cliente_validado;
    private boolean foto_removida;

    private String temporary_access_token;

    private Float desconto_cupom_primeira_solicitacao;
    private Float valor_maximo_cupom_primeira_solicitacao;
    private Float valor_credito_primeiro_login;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Has no matching setter in this class, so identity_login is only read here.
     */
    public String getIdentityLogin() {
        return identity_login;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * getNome_razao/setNome_razao and getNome/setNome all read and write the same nome field, so a
     * value set through one pair is returned by the other.
     */
    public String getNome_razao() {
        return nome;
    }

    public void setNome_razao(String nome_razao) {
        this.nome = nome_razao;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public LoginObj.Funcionario getFuncionario() {
        return funcionario;
    }

    public void setFuncionario(LoginObj.Funcionario funcionario) {
        this.funcionario = funcionario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns true only when Util.ehVazio reports the value as not empty and the value is not
     * exactly "0". For a value ehVazio treats as non-empty, "0" gives false while "1" or "00" give
     * true, since only the exact string "0" is rejected.
     */
    public Boolean getExigir_ativacao_cliente() {

        return !Util.ehVazio(exigir_ativacao_cliente)
                && !"0".equals(exigir_ativacao_cliente);
    }

    public void setExigir_ativacao_cliente(String exigir_ativacao_cliente) {
        this.exigir_ativacao_cliente = exigir_ativacao_cliente;
    }

    public ClienteHistoricoObj.HistoricoPassageiro[] getHistorico() {
        return historico;
    }

    public void setHistorico(ClienteHistoricoObj.HistoricoPassageiro[] historico) {
        this.historico = historico;
    }

    public ClienteCartoesObj.CartaoObj[] getCartoes() {
        return cartoes;
    }

    public void setCartoes(ClienteCartoesObj.CartaoObj[] cartoes) {
        this.cartoes = cartoes;
    }

    public LoginObj.Bandeira getBandeira() {
        return bandeira;
    }

    public void setBandeira(LoginObj.Bandeira bandeira) {
        this.bandeira = bandeira;
    }

    /**
     * Unlike the email flag below, this returns the stored Boolean unchanged, so it can be null.
     */
    public Boolean getPermite_alterar_senha() {
        return permite_alterar_senha;
    }

    public void setPermite_alterar_senha(Boolean permite_alterar_senha) {
        this.permite_alterar_senha = permite_alterar_senha;
    }

    /**
     * A missing (null) value is reported as false, so callers get a Boolean that is never null.
     */
    public Boolean getPermite_alterar_email() {
        return permite_alterar_email == null ? false : permite_alterar_email;
    }

    public void setPermite_alterar_email(Boolean permite_alterar_email) {
        this.permite_alterar_email = permite_alterar_email;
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
        return this.avaliacao_media;
    }

    public void setAvaliacaoMedia(String avaliacao_media) {
        this.avaliacao_media = avaliacao_media;
    }

    public String getStatus_cliente() {
        return status_cliente;
    }

    public void setStatus_cliente(String status_cliente) {
        this.status_cliente = status_cliente;
    }

    /**
     * Same null-to-false fallback as getPermite_alterar_email.
     */
    public Boolean getPossui_cobranca_pendente() {
        return possui_cobranca_pendente == null ? false : possui_cobranca_pendente;
    }

    public void setPossui_cobranca_pendente(Boolean possui_cobranca_pendente) {
        this.possui_cobranca_pendente = possui_cobranca_pendente;
    }

    public String[] getFcm_topics() {
        return fcm_topics;
    }

    public void setFcm_topics(String[] fcm_topics) {
        this.fcm_topics = fcm_topics;
    }

    /**
     * Uses "1".equals, so a null field gives false; any value other than exactly "1", such as
     * "true" or " 1", also gives false.
     */
    public Boolean getRenovarTokenPush() {
        return "1".equals(renovar_token_push);
    }

    public boolean getAceite_pendente() {
        return this.aceite_pendente;
    }

    public void setAceite_pendente(boolean aceite_pendente) {
        this.aceite_pendente = aceite_pendente;
    }

    public Boolean getClienteValidado() {
        return this.cliente_validado;
    }

    public void setClienteValidado(Boolean cliente_validado) {
        this.cliente_validado = cliente_validado;
    }

    public String getUrlFotoCliente() {
        return url_foto;
    }

    public void setUrlFotoCliente(String url_foto) {
        this.url_foto = url_foto;
    }

    public boolean isFotoRemovida() {
        return foto_removida;
    }

    public void setFotoRemovida(boolean foto_removida) {
        this.foto_removida = foto_removida;
    }

    public String getTemporaryAccessToken() {
        return temporary_access_token;
    }

    public void setTemporaryAccessToken(String temporary_access_token) {
        this.temporary_access_token = temporary_access_token;
    }

    public Float getValorCreditoPrimeiroLogin() {
        return valor_credito_primeiro_login;
    }

    public void setValorCreditoPrimeiroLogin(Float valor_credito_primeiro_login) {
        this.valor_credito_primeiro_login = valor_credito_primeiro_login;
    }

}
