/*
 * Four transient String fields make up the request, each with a getter and setter; the type
 * declares no response field, and no field is checked for null or emptiness.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Ride event recorded by the passenger (registro = RegistroCorridaEnum data).
 */
public class RegistrarEventoCorridaPassageiroObj extends DefaultObj {
	private transient String user_id;
	private transient String cliente_id;
	/**
	 * Plain String set through setId; the class does not relate it to cliente_id or user_id.
	 */
	private transient String id;
	private transient String registro;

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegistro() {
		return registro;
	}

	public void setRegistro(String registro) {
		this.registro = registro;
	}
}
