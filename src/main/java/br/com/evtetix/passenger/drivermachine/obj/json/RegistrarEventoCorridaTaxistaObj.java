/*
 * Same shape as the passenger variant but keyed by taxista_id instead of cliente_id; four
 * transient String inputs and no response field.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Ride event recorded by the driver (registro = RegistroCorridaEnum data).
 */
public class RegistrarEventoCorridaTaxistaObj extends DefaultObj {
	private transient String user_id;
	/**
	 * Takes the place of the passenger variant's cliente_id, so a caller switching between the two
	 * must set this field instead.
	 */
	private transient String taxista_id;
	private transient String id;
	private transient String registro;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTaxista_id() {
		return taxista_id;
	}

	public void setTaxista_id(String taxista_id) {
		this.taxista_id = taxista_id;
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
