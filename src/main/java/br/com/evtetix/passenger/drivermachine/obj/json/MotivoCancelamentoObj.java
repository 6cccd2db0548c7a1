/*
 * Holds a request id, a client id and a MotivoCancelamentoJson response with an array of
 * cancellation reasons and a cancellation fee. Each reason keeps its text in three language
 * variants and picks one through Util.getMessageFromIdioma. toString uses the same call, so the
 * object prints as its chosen text.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.util.Util;

public class MotivoCancelamentoObj extends DefaultObj {

	private static final long serialVersionUID = -304537849172472438L;
	/**
	 * These ids are not transient, so a serializer includes them along with response.
	 */
	private String solicitacao_id;
	private String cliente_id;
	private MotivoCancelamentoJson response;

	public MotivoCancelamentoObj() {
	}

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public MotivoCancelamentoJson getResponse() {
		return response;
	}

	public void setResponse(MotivoCancelamentoJson response) {
		this.response = response;
	}

	public class MotivoCancelamentoJson {
		private MotivoCancelamento[] motivos;
		private Double taxa_cancelamento;

		public MotivoCancelamento[] getMotivos() {
			return motivos;
		}

		public void setMotivos(MotivoCancelamento[] motivos) {
			this.motivos = motivos;
		}

		public Double getTaxa_cancelamento() {
			return taxa_cancelamento;
		}

		public void setTaxa_cancelamento(Double taxa_cancelamento) {
			this.taxa_cancelamento = taxa_cancelamento;
		}
	}

	public class MotivoCancelamento {
		private String id;
		private String motivo;
		private String motivo_en;
		private String motivo_es;
        private Float valor_cancelamento;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMotivo() {
			return motivo;
		}

		public void setMotivo(String motivo) {
			this.motivo = motivo;
		}

		/**
		 * Delegates to getMotivoCorreto, so printing or listing a reason shows the language
		 * variant Util.getMessageFromIdioma selects.
		 */
		@Override
		public String toString() {
			return getMotivoCorreto();
		}

		public String getMotivo_en() {
			return this.motivo_en;
		}

		public void setMotivo_en(String motivo_en) {
			this.motivo_en = motivo_en;
		}

		public String getMotivo_es() {
			return this.motivo_es;
		}

		public void setMotivo_es(String motivo_es) {
			this.motivo_es = motivo_es;
		}

		public String getMotivoCorreto() {
			return Util.getMessageFromIdioma(motivo, motivo_en, motivo_es);
		}

		/**
		 * Null becomes 0.0f; a negative value is returned unchanged.
		 */
		public Float getValor_cancelamento() {
			return this.valor_cancelamento == null ? 0.0f : valor_cancelamento;
		}

		public void setValor_cancelamento(Float valor_cancelamento) {
			this.valor_cancelamento = valor_cancelamento;
		}

		/**
		 * True only for a set, positive fee: null gives false, 0.0 gives false, 2.5 gives true,
		 * and -1.0 gives false even though the getter returns -1.0.
		 */
		public boolean hasValorCancelamento() {
			return this.valor_cancelamento != null && this.valor_cancelamento > 0.0f;
		}

	}

}
