/*
 * Carries a client id, which is transient and so left out by serializers honouring the modifier.
 * It also holds a response with two pending-prompt indicators: an AppReview record with a show
 * flag and a stage string, and a separate nps_mostrar flag.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class ObterPendentesObj extends DefaultObj {

    private transient String cliente_id;
    private ObterPendentesJson response;

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public ObterPendentesJson getResponse() {
        return response;
    }

    public void setResponse(ObterPendentesJson response) {
        this.response = response;
    }


    public static class ObterPendentesJson {

        /**
         * Can be null when absent, so check it before calling isMostrar; the primitive flags here
         * and in AppReview read false when not set.
         */
        private AppReview appReview;
        private boolean nps_mostrar;

        public AppReview getAppReview() {
            return this.appReview;
        }

        public void setAppReview(AppReview appReview) {
            this.appReview = appReview;
        }

        public boolean isNps_mostrar() {
            return this.nps_mostrar;
        }

        public void setNps_mostrar(boolean nps_mostrar) {
            this.nps_mostrar = nps_mostrar;
        }

        public static class AppReview {

            private boolean mostrar;
            /**
             * etapa is passed through as a raw string with no validation.
             */
            private String etapa;

            public boolean isMostrar() {
                return this.mostrar;
            }

            public void setMostrar(boolean mostrar) {
                this.mostrar = mostrar;
            }

            public String getEtapa() {
                return this.etapa;
            }

            public void setEtapa(String etapa) {
                this.etapa = etapa;
            }

        }

    }

}
