package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Ride request (user_id, versao, solicitacao) and its reply: the created ride.
 */
public class SolicitarTaxiObj extends DefaultObj {
	private transient String user_id;
	private transient Object versao;
	private transient SolicitacaoBaseObj.SolicitacaoObj solicitacao;
	private SolicitacaoJson response;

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

	public SolicitacaoJson getResponse() {
		return response;
	}

	/**
	 * A ride as the server sends it: id, status and the PIX data of a PIX payment
	 * (tempo_expiracao in seconds).
	 */
	public static class SolicitacaoJson implements Serializable {
		private String id;
		private StatusSolicitacaoObj status_solicitacao = new StatusSolicitacaoObj();
		private String codigo_pix_copia_cola;
		private Float valor_pix;
		private Long tempo_expiracao;

		public String getId() {
			return id;
		}

		public StatusSolicitacaoObj getStatusSolicitacao() {
			return status_solicitacao;
		}

		public String getCodigoPixCopiaCola() {
			return codigo_pix_copia_cola;
		}

		public Float getValorPix() {
			return valor_pix;
		}

		public Long getTempoExpiracao() {
			return tempo_expiracao;
		}
	}

	/**
	 * Status of a ride (StatusSolicitacaoEnum data) and its message for the client in pt/en/es.
	 */
	public static class StatusSolicitacaoObj implements Serializable {
		private String status;
		private String mensagem_cliente;
		private String mensagem_cliente_en;
		private String mensagem_cliente_es;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setMensagem_cliente(String mensagem_cliente) {
			this.mensagem_cliente = mensagem_cliente;
		}

		public void setMensagem_cliente_en(String mensagem_cliente_en) {
			this.mensagem_cliente_en = mensagem_cliente_en;
		}

		public void setMensagem_cliente_es(String mensagem_cliente_es) {
			this.mensagem_cliente_es = mensagem_cliente_es;
		}

		/**
		 * The message in the device language.
		 */
		public String getMensagem_clienteCorreta() {
			return Util.getMessageFromIdioma(mensagem_cliente, mensagem_cliente_en, mensagem_cliente_es);
		}
	}
}
