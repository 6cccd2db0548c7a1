package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Request of a call to the driver through the server; the reply is read as a DefaultObj.
 */
public class LigarViaIntegracaoObj extends DefaultObj {
	private transient String solicitacao_id;

	public String getSolicitacaoId() {
		return solicitacao_id;
	}

	public void setSolicitacaoId(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}
}
