/*
 * The transient cliente_id and user_id form the request; the reply is parsed as an array of
 * TaxistaFavoritoJson, each pairing the favourite entry's own id with a nested Taxista holding
 * name, average rating and status.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Request and reply of the client's favourite drivers.
 */
public class ListaTaxistasFavoritosObj extends DefaultObj {
	private transient String cliente_id;
	private transient String user_id;
	/**
	 * Null until a reply is parsed; no setter exists.
	 */
	private TaxistaFavoritoJson[] response;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public TaxistaFavoritoJson[] getResponse() {
		return response;
	}

	/**
	 * id belongs to the favourite entry; the nested Taxista carries no id of its own.
	 */
	public static class TaxistaFavoritoJson implements Serializable {
		private String id;
		private Taxista taxista;

		public String getId() {
			return id;
		}

		public Taxista getTaxista() {
			return taxista;
		}

		public static class Taxista implements Serializable {
			private String nome;
			private String avaliacao_media;
			/**
			 * status_taxi and avaliacao_media stay raw Strings from the reply; no parsing or
			 * mapping happens here.
			 */
			private String status_taxi;

			public String getNome() {
				return nome;
			}

			public String getAvaliacao_media() {
				return avaliacao_media;
			}

			public String getStatus_taxi() {
				return status_taxi;
			}
		}
	}
}
