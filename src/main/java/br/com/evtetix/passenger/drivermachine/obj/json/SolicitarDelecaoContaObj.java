/*
 * Holds the client and user ids of an account deletion request as plain getter/setter pairs. Both
 * fields are transient, so Java serialization and Gson's default settings skip them.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Account deletion request; the reply is read as a DefaultObj.
 */
public class SolicitarDelecaoContaObj extends DefaultObj {
	private transient String cliente_id;
	private transient String user_id;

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
}
