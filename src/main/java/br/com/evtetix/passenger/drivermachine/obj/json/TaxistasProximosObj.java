/*
 * Asks for the drivers near a ride that is being dispatched, keyed by client, user and ride ids,
 * and holds the reply array of their positions. The ids are transient and reached through
 * camel-case accessors, while response has only a getter.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Drivers of the ride's category near the pickup while it is being dispatched.
 */
public class TaxistasProximosObj extends DefaultObj {
	private transient String cliente_id;
	private transient String user_id;
	private transient String solicitacao_id;
	/**
	 * Null until a reply fills it. Each element carries nothing but a latitude and longitude pair.
	 */
	private TaxistasProximosJson[] response;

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

	public String getSolicitacaoId() {
		return solicitacao_id;
	}

	public void setSolicitacaoId(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public TaxistasProximosJson[] getResponse() {
		return response;
	}

	public static class TaxistasProximosJson implements Serializable {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
