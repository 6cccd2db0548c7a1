/*
 * Asks for older chat messages: cliente_id, conversa_id and primeira are transient request inputs,
 * and the reply fills response with MensagemJson items, the same element type used by
 * ListaMensagensObj.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Request and reply of ListaAnterioresService (messages before the first loaded one).
 */
public class ListaAnterioresObj extends DefaultObj {
	private transient String cliente_id;
	private transient String conversa_id;
	/**
	 * Declared Object, so its type is whatever the caller passes to setPrimeira; nothing here
	 * fixes or checks it.
	 */
	private transient Object primeira;
	private MensagemJson[] response;

	public MensagemJson[] getResponse() {
		return response;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public void setConversa_id(String conversa_id) {
		this.conversa_id = conversa_id;
	}

	public void setPrimeira(Object primeira) {
		this.primeira = primeira;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getConversa_id() {
		return conversa_id;
	}

	public Object getPrimeira() {
		return primeira;
	}
}
