/*
 * One shape serves two calls: texto and ultima are separate transient inputs, so a caller sets
 * only the ones its call uses and the other stays null, while response holds the returned
 * MensagemJson array.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Request and reply (the new messages) of ListaMensagensService and EnviaMensagemService.
 */
public class ListaMensagensObj extends DefaultObj {
	private transient String cliente_id;
	private transient String conversa_id;
	private transient String texto;
	/**
	 * Declared Object, so its type is whatever the caller passes to setUltima; nothing here checks
	 * it.
	 */
	private transient Object ultima;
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

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public void setUltima(Object ultima) {
		this.ultima = ultima;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public String getConversa_id() {
		return conversa_id;
	}

	public String getTexto() {
		return texto;
	}

	public Object getUltima() {
		return ultima;
	}
}
