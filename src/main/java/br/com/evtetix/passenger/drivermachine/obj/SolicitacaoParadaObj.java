/*
 * Represents one stop on a ride request, with its status, coordinates and address parts. It gives
 * status checks, a short display name, and a conversion to EnderecoObj so the stop can be handled
 * like any other address. Status is a one-letter code compared with the constants declared here.
 */
package br.com.evtetix.passenger.drivermachine.obj;

import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class SolicitacaoParadaObj {
    public static final String STATUS_ATIVA = "A";
    public static final String STATUS_CANCELADA = "C";

    private String status_parada; // A = Ativa / C = Cancelada
    private String registro_parada;
    private Double lat_parada;
    private Double lng_parada;
    private String apelido_endereco_parada;
    private String endereco_parada;
    private String bairro_parada;
    private String nome_cidade_parada;
    private String nome_uf_parada;

    /**
     * Calling equals on the constant means a null status returns false rather than throwing. The
     * match is case-sensitive, so "a" does not count here.
     */
    public boolean isStatusAtiva() {
        return STATUS_ATIVA.equals(getStatus_parada());
    }

    public boolean isStatusCancelada() {
        return STATUS_CANCELADA.equals(getStatus_parada());
    }

    public Double getLat_parada() {
        return lat_parada;
    }

    public void setLat_parada(Double lat_parada) {
        this.lat_parada = lat_parada;
    }

    public Double getLng_parada() {
        return lng_parada;
    }

    public void setLng_parada(Double lng_parada) {
        this.lng_parada = lng_parada;
    }

    public String getStatus_parada() {
        return status_parada;
    }

    public void setStatus_parada(String status_parada) {
        this.status_parada = status_parada;
    }

    public String getRegistro_parada() {
        return registro_parada;
    }

    public void setRegistro_parada(String registro_parada) {
        this.registro_parada = registro_parada;
    }

    public String getApelido_endereco_parada() {
        return apelido_endereco_parada;
    }

    public void setApelido_endereco_parada(String apelido_endereco_parada) {
        this.apelido_endereco_parada = apelido_endereco_parada;
    }

    public String getEndereco_parada() {
        return endereco_parada;
    }

    public void setEndereco_parada(String endereco_parada) {
        this.endereco_parada = endereco_parada;
    }

    /**
     * Uses the nickname when Util.ehVazio says it has content, and otherwise the street address,
     * which may itself be null.
     */
    public String getDisplayNameResumido() {
        if(!Util.ehVazio(this.apelido_endereco_parada)) {
            return this.apelido_endereco_parada;
        } else {
            return this.endereco_parada;
        }
    }

    public String getBairro_parada() {
        return bairro_parada;
    }

    public void setBairro_parada(String bairro_parada) {
        this.bairro_parada = bairro_parada;
    }

    public String getNome_cidade_parada() {
        return nome_cidade_parada;
    }

    public void setNome_cidade_parada(String nome_cidade_parada) {
        this.nome_cidade_parada = nome_cidade_parada;
    }

    public String getNome_uf_parada() {
        return nome_uf_parada;
    }

    public void setNome_uf_parada(String nome_uf_parada) {
        this.nome_uf_parada = nome_uf_parada;
    }

    /**
     * Builds a new EnderecoObj on each call by copying the stop's fields. The two objects are not
     * linked after that, so edits to the result do not change this stop.
     */
    public EnderecoObj getEnderecoParadaObj() {
        EnderecoObj enderecoObj = new EnderecoObj();
        enderecoObj.setLat(getLat_parada());
        enderecoObj.setLng(getLng_parada());
        enderecoObj.setLogradouro(getEndereco_parada());
        enderecoObj.setApelido(getApelido_endereco_parada());
        enderecoObj.setBairro(getBairro_parada());
        enderecoObj.setCidade(getNome_cidade_parada());
        enderecoObj.setUf(getNome_uf_parada());
        return enderecoObj;
    }

    /**
     * Unlike isStatusAtiva, this ignores case, so a status of "a" also allows editing. A null
     * status returns false.
     */
    public boolean permiteEditar() {
        return STATUS_ATIVA.equalsIgnoreCase(this.getStatus_parada());
    }
}
