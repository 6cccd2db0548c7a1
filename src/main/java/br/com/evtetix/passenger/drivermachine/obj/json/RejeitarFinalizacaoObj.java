/*
 * The outer object carries the user id and a nested Solicitacao, which holds an id, a client id
 * and the passenger's justification text.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Classe que representa a requisição de justificativa de finalização, pelo próprio passageiro, da viagem.
 *
 */
public class RejeitarFinalizacaoObj extends DefaultObj {
	
	/**
	 * Fixes the Java serialization version identifier instead of letting it be computed from the
	 * class layout.
	 */
	private static final long serialVersionUID = -5252117813975306718L;
	private String user_id;
	/**
	 * Created eagerly, so getSolicitacao returns a usable object unless setSolicitacao(null) was
	 * called. Callers can fill it in place with its setters.
	 */
	private Solicitacao solicitacao = new Solicitacao();

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public Solicitacao getSolicitacao() {
		return solicitacao;
	}
	public void setSolicitacao(Solicitacao solicitacao) {
		this.solicitacao = solicitacao;
	}
	/**
	 * This is a non-static inner class, so code outside this class must create one through an
	 * outer instance, as in obj.new Solicitacao().
	 */
	public class Solicitacao {
		
		private String id;
		private String cliente_id;
		private String justificativa_passageiro;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getCliente_id() {
			return cliente_id;
		}
		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}
		public String getJustificativa_passageiro() {
			return justificativa_passageiro;
		}
		public void setJustificativa_passageiro(String justificativa_passageiro) {
			this.justificativa_passageiro = justificativa_passageiro;
		}
		
	}
}
