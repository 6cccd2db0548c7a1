/*
 * Response holder for an array of cities, each giving its id, a "city - state" label and an
 * optional map position.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

public class ObterCidadesBandeiraObj extends DefaultObj {

    private CidadeBandeira[] response;

    public CidadeBandeira[] getResponse() {
        return response;
    }

    public static class CidadeBandeira {
        private int id;
        private String cidade;
        private String uf;
        private Double lat;
        private Double lng;

        public int getId() {
            return id;
        }

        /**
         * For example, cidade "Recife" with uf "PE" gives "Recife - PE".
         */
        public String getCidadeUf() {
            return String.format("%s - %s", cidade, uf);
        }

        public LatLng getLatLng() {
            // Passes lng first to Util.invalidPosition, and returns null when that call reports
            // the position as invalid.
            return !Util.invalidPosition(lng, lat) ? new LatLng(lat, lng) : null;
        }

    }
}
