/*
 * Serializable data holder for the fields of a push message. Every field is a String with a plain
 * getter and setter, with no parsing or validation. Numbers, coordinates, dates and IDs therefore
 * arrive as text, and callers must convert them and handle null.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible. Changing it makes older serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -5418400895483177023L;
    private String message;
    /**
     * Distance is kept as text, so its format and units are whatever the sender put in.
     */
    private String distanceKm;
    private String pushExpirationDate;
    private String id;
    private String solicitacaoId;
    private String tipoEvento;
    private String registroCorrida;
    private String status;
    /**
     * Latitude and longitude are raw strings. A null or unparseable value is not rejected here.
     */
    private String latitude;
    private String longitude;
    private String dateTime;
    private String ticketStatus;
    private String tipoFinalizacao;

    /**
     * This field is read through getPushType but written with setTipoPush, so the getter and
     * setter names do not match.
     */
    private String tipoPush;

    private String cid;

    /**
     * Kept as text like every other field, so any numeric comparison of the sequence needs parsing
     * first.
     */
    private String ultimoSequencial;

    private String mensagemNaoLidas;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(String distanceKm) {
        this.distanceKm = distanceKm;
    }

    public String getPushExpirationDate() {
        return pushExpirationDate;
    }

    public void setPushExpirationDate(String pushExpirationDate) {
        this.pushExpirationDate = pushExpirationDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSolicitacaoId() {
        return solicitacaoId;
    }

    public void setSolicitacaoId(String solicitacaoId) {
        this.solicitacaoId = solicitacaoId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(String registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public String getTipoFinalizacao() {
        return tipoFinalizacao;
    }

    public void setTipoFinalizacao(String tipoFinalizacao) {
        this.tipoFinalizacao = tipoFinalizacao;
    }

    /**
     * The getter name differs from the field and setter name. Code that pairs accessors by name
     * sees getPushType and setTipoPush as two different properties.
     */
    public String getPushType() {
        return tipoPush;
    }

    public void setTipoPush(String tipoPush) {
        this.tipoPush = tipoPush;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * The setter comes before the getter here, but the behavior is the same: the raw string is
     * stored and returned unchanged.
     */
    public void setUltimoSequencial(String ultimoSequencial) {
        this.ultimoSequencial = ultimoSequencial;
    }

    public String getUltimoSequencial() {
        return ultimoSequencial;
    }

    public void setMensagemNaoLidas(String mensagemNaoLidas) {
        this.mensagemNaoLidas = mensagemNaoLidas;
    }

    public String getMensagemNaoLidas() {
        return mensagemNaoLidas;
    }
}
