/*
 * Holds the client id and the action name for recording an app review action.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class RegistrarAcaoAppReviewObj extends DefaultObj {

	/**
	 * Both fields are transient, so standard Java serialization leaves them out.
	 */
	private transient String cliente_id;
	private transient String acao;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getAcao() {
		return acao;
	}

	public void setAcao(String acao) {
		this.acao = acao;
	}
}
