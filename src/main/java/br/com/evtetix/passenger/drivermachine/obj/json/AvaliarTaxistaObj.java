/*
 * Holds a rating submission: a user id and a nested object with the request, driver and client
 * ids, the rating and an optional note. Both outer fields are transient, so Java serialization of
 * this object skips them.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class AvaliarTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -6777082554731252206L;
    private transient String user_id;
    /**
     * Being transient, this value is dropped when the object goes through Java serialization and
     * comes back as null after deserialization.
     */
    private transient DadosAvaliacao solicitacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public DadosAvaliacao getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(DadosAvaliacao solicitacao) {
        this.solicitacao = solicitacao;
    }

    /**
     * A non-static inner class, so each instance is tied to an outer AvaliarTaxistaObj and has to
     * be created through one, as in outer.new DadosAvaliacao().
     */
    public class DadosAvaliacao {
        private String id;
        private String taxista_id;
        private String cliente_id;
        /**
         * The rating is held as a String, with no range check here.
         */
        private String avaliacao;
        private String observacao_avaliacao;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getCliente_id() {
            return cliente_id;
        }

        public void setCliente_id(String cliente_id) {
            this.cliente_id = cliente_id;
        }

        public String getAvaliacao() {
            return avaliacao;
        }

        public void setAvaliacao(String avaliacao) {
            this.avaliacao = avaliacao;
        }

        public String getObservacao_avaliacao() {
            return observacao_avaliacao;
        }

        public void setObservacao_avaliacao(String observacao_avaliacao) {
            this.observacao_avaliacao = observacao_avaliacao;
        }

    }

}
