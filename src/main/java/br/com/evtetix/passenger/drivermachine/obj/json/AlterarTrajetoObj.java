/*
 * Builds a route-change payload: user and client ids plus a nested request holding the request id,
 * a destination and an array of stops. setEnderecoDesejado and setEnderecoParadas copy values out
 * of EnderecoObj instances into the nested object, and street text comes from
 * recuperarLogradouroComNumero. The nested object is created once in the constructor and never
 * replaced.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

public class AlterarTrajetoObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private AlterarTrajetoSolicitacao solicitacao;

    /**
     * Creating the nested request here lets every delegating setter write to it directly, with no
     * null check.
     */
    public AlterarTrajetoObj() {
        super();
        this.solicitacao = new AlterarTrajetoSolicitacao();
    }

    public void setSolicitacaoId(String idSolicitacao) {
        this.solicitacao.setSolicitacao_id(idSolicitacao);
    }

    /**
     * A null or empty argument stores an empty array, not null, so the stop list is always present
     * and cleared. Two addresses give a two-element array in the same order. Each element copies
     * coordinates, nickname, street with number, district, city and state.
     */
    public void setEnderecoParadas(EnderecoObj[] enderecoParadas) {

        if (enderecoParadas != null && enderecoParadas.length > 0) {

            SolicitacaoBaseObj.EnderecoParada[] enderecoParadaArray = new SolicitacaoBaseObj.EnderecoParada[enderecoParadas.length];

            for (int x=0; x<enderecoParadas.length; x++) {


                SolicitacaoBaseObj.EnderecoParada enderecoParada = new SolicitacaoBaseObj.EnderecoParada();
                enderecoParada.setLat_parada(enderecoParadas[x].getLat());
                enderecoParada.setLng_parada(enderecoParadas[x].getLng());
                enderecoParada.setApelido_endereco_parada(enderecoParadas[x].getApelido());
                enderecoParada.setEndereco_parada(enderecoParadas[x].recuperarLogradouroComNumero());
                enderecoParada.setBairro_parada(enderecoParadas[x].getBairro());
                enderecoParada.setNome_cidade_parada(enderecoParadas[x].getCidade());
                enderecoParada.setNome_uf_parada(enderecoParadas[x].getUf());

                enderecoParadaArray[x] = enderecoParada;
            }

            solicitacao.setSolicitacaoParada(enderecoParadaArray);
        } else {
            solicitacao.setSolicitacaoParada(new SolicitacaoBaseObj.EnderecoParada[0]);
        }
    }

    /**
     * A null argument leaves any earlier destination values as they are, rather than clearing
     * them.
     */
    public void setEnderecoDesejado(EnderecoObj enderecoDesejado) {
        if (enderecoDesejado != null) {

            this.solicitacao.setLat_desejado(enderecoDesejado.getLat());
            this.solicitacao.setLng_desejado(enderecoDesejado.getLng());
            this.solicitacao.setApelido_endereco_desejado(enderecoDesejado.getApelido());
            this.solicitacao.setEndereco_desejado(enderecoDesejado.recuperarLogradouroComNumero());
            this.solicitacao.setBairro_desejado(enderecoDesejado.getBairro());
            this.solicitacao.setNome_cidade_desejado(enderecoDesejado.getCidade());
            this.solicitacao.setNome_uf_desejado(enderecoDesejado.getUf());

        }
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    /**
     * Returns the live nested object, not a copy, so changes made through it show up in this
     * payload.
     */
    public AlterarTrajetoSolicitacao getSolicitacao() {
        return solicitacao;
    }

    /**
     * A non-static inner class with a private constructor. Only the enclosing class can create it,
     * which it does once, in its constructor.
     */
    public class AlterarTrajetoSolicitacao {

        private String id;
        private Double lat_desejado;
        private Double lng_desejado;
        private String apelido_endereco_desejado;

        private String bairro_desejado;
        private String endereco_desejado;
        private String nome_cidade_desejado;
        private String nome_uf_desejado;
        private SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada;

        private AlterarTrajetoSolicitacao() {}

        public Double getLat_desejado() {
            return lat_desejado;
        }

        public void setLat_desejado(Double lat_desejado) {
            this.lat_desejado = lat_desejado;
        }

        public Double getLng_desejado() {
            return lng_desejado;
        }

        public void setLng_desejado(Double lng_desejado) {
            this.lng_desejado = lng_desejado;
        }

        public String getBairro_desejado() {
            return bairro_desejado;
        }

        public void setBairro_desejado(String bairro_desejado) {
            this.bairro_desejado = bairro_desejado;
        }

        public String getEndereco_desejado() {
            return endereco_desejado;
        }

        public void setEndereco_desejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public String getNome_cidade_desejado() {
            return nome_cidade_desejado;
        }

        public void setNome_cidade_desejado(String nome_cidade_desejado) {
            this.nome_cidade_desejado = nome_cidade_desejado;
        }

        public String getNome_uf_desejado() {
            return nome_uf_desejado;
        }

        public void setNome_uf_desejado(String nome_uf_desejado) {
            this.nome_uf_desejado = nome_uf_desejado;
        }

        public String getApelido_endereco_desejado() {
            return apelido_endereco_desejado;
        }

        public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
            this.apelido_endereco_desejado = apelido_endereco_desejado;
        }

        public SolicitacaoBaseObj.EnderecoParada[] getSolicitacaoParada() {
            return solicitacaoParada;
        }

        public void setSolicitacaoParada(SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada) {
            this.solicitacaoParada = solicitacaoParada;
        }

        /**
         * The field is called id, but its accessors are named getSolicitacao_id and
         * setSolicitacao_id.
         */
        public String getSolicitacao_id() {
            return id;
        }

        public void setSolicitacao_id(String id) {
            this.id = id;
        }

    }


}
