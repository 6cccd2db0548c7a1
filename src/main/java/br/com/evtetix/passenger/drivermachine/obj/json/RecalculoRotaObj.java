/*
 * Carries a recalculated route reply: the driver's position, the driver's destination, an encoded
 * polyline and the stop points. The two positions are turned into LatLng objects on demand.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import com.google.android.gms.maps.model.LatLng;

public class RecalculoRotaObj extends DefaultObj {

	private RecalculoRotaJson response;

	public RecalculoRotaJson getResponse() {
		return response;
	}

	public void setResponse(RecalculoRotaJson response) {
		this.response = response;
	}

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing RecalculoRotaObj.
	 */
	public class RecalculoRotaJson {

		private double lat_taxista;
		private double lng_taxista;
		private double lat_destino_taxi_rota;
		private double lng_destino_taxi_rota;
		private String rota_polyline;
		private LatLng[] rota_paradas;

		public String getRotaPolyline() {
			return rota_polyline;
		}

		public LatLng getLatLngCondutor() {
			// Builds a new LatLng on every call, and coordinates that were never set give 0.0,
			// 0.0.
			return new LatLng(lat_taxista, lng_taxista);
		}

		public LatLng getLatLngDestinoCondutor() {
			return new LatLng(lat_destino_taxi_rota, lng_destino_taxi_rota);
		}
		
		public LatLng[] getRotaParadas() {
			return rota_paradas;
		}
		
	}

}
