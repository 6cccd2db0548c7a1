/*
 * Holds the values of one passenger cancel request: ride id, user, client, the chosen cancel
 * reason and two acknowledgement flags, all settable and none checked here.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Cancel request of the passenger; the reply is read as a DefaultObj (success or the validation
 * field visualizou_taxa_cancelamento / confirmou_mensagem_cancelamento).
 */
public class CancelarCorridaPassageiroObj extends DefaultObj {
	private transient String id;
	private transient String user_id;
	private transient String cliente_id;
	private transient String motivo_cancelamento_id;
	/**
	 * Both flags are primitives that start false, so a request reports neither the fee as seen nor
	 * the message as confirmed until a caller sets them, for example after a reply asked for that
	 * confirmation.
	 */
	private transient boolean visualizou_taxa_cancelamento;
	private transient boolean confirmou_mensagem_cancelamento;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getMotivo_cancelamento_id() {
		return motivo_cancelamento_id;
	}

	public void setMotivo_cancelamento_id(String motivo_cancelamento_id) {
		this.motivo_cancelamento_id = motivo_cancelamento_id;
	}

	/**
	 * Accessor names differ from the field names; only the fields themselves carry the snake_case
	 * keys.
	 */
	public boolean isVisualizouTaxaCancelamento() {
		return visualizou_taxa_cancelamento;
	}

	public void setVisualizouTaxaCancelamento(boolean visualizou) {
		this.visualizou_taxa_cancelamento = visualizou;
	}

	public boolean isConfirmouMensagem() {
		return confirmou_mensagem_cancelamento;
	}

	public void setConfirmouMensagem(boolean confirmou) {
		this.confirmou_mensagem_cancelamento = confirmou;
	}
}
