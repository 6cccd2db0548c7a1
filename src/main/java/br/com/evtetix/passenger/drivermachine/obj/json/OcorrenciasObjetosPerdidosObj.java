/*
 * Models a reply listing lost-item reports. OcorrenciasObjetosPerdidosJson holds an array of
 * OcorrenciaObjetoPerdido entries plus a daily restriction flag. Each entry derives its open or
 * finished state, and its display label, from a one-letter status code. The reply and its entries
 * expose only getters, so an entry's values come from its constructor or from whatever fills the
 * fields directly.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class OcorrenciasObjetosPerdidosObj extends DefaultObj {

	private OcorrenciasObjetosPerdidosJson response;

	public OcorrenciasObjetosPerdidosJson getResponse() {
		return response;
	}

	public static class OcorrenciasObjetosPerdidosJson {

		private OcorrenciaObjetoPerdido[] objetos_perdidos;
		/**
		 * Read through isRestricaoDiariaAlcancada, and false when never set.
		 */
		private boolean restricao_diaria_alcancada;

		public OcorrenciaObjetoPerdido[] getObjetosPerdidos() {
			return objetos_perdidos;
		}

		public boolean isRestricaoDiariaAlcancada() {
			return restricao_diaria_alcancada;
		}

	}

	public static class OcorrenciaObjetoPerdido implements Serializable {

		public static final String STATUS_ABERTO = "A";
		public static final String STATUS_FINALIZADO = "F";

		private String data;
		private String solicitacao_id;
		private String descricao;
		private String telefone_contato;
		private String data_informada;
		private String status;

		public OcorrenciaObjetoPerdido(String data, String descricao,
				String status, String telefoneContato, String dataInformada,
				String solicitacaoId) {
			this.data = data;
			this.descricao = descricao;
			this.status = status;
			this.telefone_contato = telefoneContato;
			this.data_informada = dataInformada;
			this.solicitacao_id = solicitacaoId;
		}

		public boolean isFinalizado() {
			// Calling equals on the constant keeps a null status from throwing. A null status, or
			// any code other than F, gives false.
			return STATUS_FINALIZADO.equals(status);
		}

		public boolean isAberto() {
			return STATUS_ABERTO.equals(status);
		}

		public int getStatusLabel() {
			// Only F maps to the finalizado label. Any other status, including A, null or an
			// unknown code, gives R.string.aberto.
			return isFinalizado() ? R.string.finalizado : R.string.aberto;
		}

		public String getData() {
			return data;
		}

		public String getSolicitacaoId() {
			return solicitacao_id;
		}

		public String getDescricao() {
			return descricao;
		}

		public String getTelefoneContato() {
			return telefone_contato;
		}

		public String getDataInformada() {
			return data_informada;
		}

	}

}
