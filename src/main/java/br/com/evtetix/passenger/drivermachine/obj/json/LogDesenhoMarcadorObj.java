/*
 * Carries a request id, client and user ids, a taxi latitude and longitude, two long time values,
 * two flags, a free-text note, a request status and an origin, each through a plain getter and
 * setter with no validation or conversion. Only status_solicitacao and origem lack the transient
 * modifier, so a serializer that honours transient writes just those two and skips the rest.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class LogDesenhoMarcadorObj extends DefaultObj {
    /**
     * Transient, so this value stays in memory for the caller but is left out by serializers that
     * respect the modifier; the same holds for every other transient field below.
     */
    private transient String solicitacao_id;
    private String status_solicitacao;
    private transient String cliente_id;
    private transient String user_id;
    /**
     * Boxed Double and Long fields stay null until set, so callers that unbox them must check for
     * null first.
     */
    private transient Double lat_taxi;
    private transient Double lng_taxi;
    private transient Long tempo_posicao_taxi;
    private transient Long tempo_aparelho;
    /**
     * isAlinhado and isAnimado return the boxed Boolean as is, so they can yield null rather than
     * false.
     */
    private transient Boolean alinhado;
    private transient Boolean animado;
    private transient String observacao;
    private String origem;

    public LogDesenhoMarcadorObj() {
        super();
    }

    public String getSolicitacaoId() {
        return solicitacao_id;
    }

    public void setSolicitacaoId(String solicitacao_id) {
        this.solicitacao_id = solicitacao_id;
    }

    public String getClienteId() {
        return cliente_id;
    }

    public void setClienteId(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    public Double getLatTaxi() {
        return lat_taxi;
    }

    public void setLatTaxi(Double lat_taxi) {
        this.lat_taxi = lat_taxi;
    }

    public Double getLngTaxi() {
        return lng_taxi;
    }

    public void setLngTaxi(Double lng_taxi) {
        this.lng_taxi = lng_taxi;
    }

    public Long getTempoPosicaoTaxi() {
        return tempo_posicao_taxi;
    }

    public void setTempoPosicaoTaxi(Long tempo_posicao_taxi) {
        this.tempo_posicao_taxi = tempo_posicao_taxi;
    }

    public Long getTempoAparelho() {
        return tempo_aparelho;
    }

    public void setTempoAparelho(Long tempo_aparelho) {
        this.tempo_aparelho = tempo_aparelho;
    }

    public Boolean isAlinhado() {
        return alinhado;
    }

    public void setAlinhado(Boolean alinhado) {
        this.alinhado = alinhado;
    }

    public Boolean isAnimado() {
        return animado;
    }

    public void setAnimado(Boolean animado) {
        this.animado = animado;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setStatusSolicitacao(String status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }

    public String getStatusSolicitacao() {
        return this.status_solicitacao;
    }

}
