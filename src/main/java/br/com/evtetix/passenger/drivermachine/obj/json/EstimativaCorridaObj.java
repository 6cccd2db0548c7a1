package br.com.evtetix.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Holder of SolicitacaoValorDetalhe, a pending charge returned with an estimate.
 */
public class EstimativaCorridaObj {

	public static class SolicitacaoValorDetalhe implements Serializable {
		private String id;
		private String nome;
		private Float valor;

		public String getId() {
			return id;
		}

		public String getNome() {
			return nome;
		}

		public Float getValor() {
			return valor;
		}
	}
}
