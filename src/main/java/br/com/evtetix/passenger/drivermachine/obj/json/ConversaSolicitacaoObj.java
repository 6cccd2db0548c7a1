/*
 * Pairs the request values of a ride's chat, solicitacao_id and cliente_id, with the reply's
 * conversation: its id, the driver's name and an array of MensagemJson.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Request and reply of ConversaSolicitacaoService (the chat of a ride).
 */
public class ConversaSolicitacaoObj extends DefaultObj {
	/**
	 * Transient, so Java serialization skips these two and Gson by default neither writes nor
	 * fills them; response is the only field a reply fills.
	 */
	private transient String solicitacao_id;
	private transient String cliente_id;
	private ConversaJson response;

	/** The conversation of a ride: its id, the driver and the latest messages. */
	public static class ConversaJson {
		private String conversa_id;
		private TaxistaConversaJson taxista;
		/**
		 * Null when the reply has no mensagens key.
		 */
		private MensagemJson[] mensagens;

		public String getConversa_id() {
			return conversa_id;
		}

		public TaxistaConversaJson getTaxista() {
			return taxista;
		}

		public MensagemJson[] getMensagens() {
			return mensagens;
		}
	}

	public static class TaxistaConversaJson {
		private String nome;

		public String getNome() {
			return nome;
		}
	}

	public ConversaJson getResponse() {
		return response;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}
}
