/*
 * Carries a scheduled ride's request values: user id, versao and the ride itself. All three are
 * transient, so Java serialization skips them and Gson by default neither writes nor fills them.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Scheduled ride request (solicitacao with data/hora set); the reply is only checked for success.
 */
public class AgendarTaxiObj extends DefaultObj {
	private transient String user_id;
	/**
	 * Typed Object, so any value may be stored.
	 */
	private transient Object versao;
	private transient SolicitacaoBaseObj.SolicitacaoObj solicitacao;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Object getVersao() {
		return versao;
	}

	public void setVersao(Object versao) {
		this.versao = versao;
	}

	public SolicitacaoBaseObj.SolicitacaoObj getSolicitacao() {
		return solicitacao;
	}

	public void setSolicitacao(SolicitacaoBaseObj.SolicitacaoObj solicitacao) {
		this.solicitacao = solicitacao;
	}
}
