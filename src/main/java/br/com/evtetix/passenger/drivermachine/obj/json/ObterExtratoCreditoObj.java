/*
 * Carries a statement request with qtd items starting at posicao_partida, and holds the response:
 * a balance and an array of entries.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class ObterExtratoCreditoObj extends DefaultObj {

	public static final int QTD_ITENS_EXTRATO_PADRAO = 20;
	private ObterExtratoCreditoJson response;
	/**
	 * qtd defaults to 20 and posicao_partida to 0, so an untouched object carries those two
	 * values.
	 */
	private int qtd = QTD_ITENS_EXTRATO_PADRAO;
	private int posicao_partida;

	public ObterExtratoCreditoObj() {
	}

	public ObterExtratoCreditoJson getResponse() {
		return response;
	}
	
	public int getQtd() {
		return qtd;
	}

	public void setQtd(int qtd) {
		this.qtd = qtd;
	}

	public int getPosicaoPartida() {
		return posicao_partida;
	}

	public void setPosicaoPartida(int posicao_partida) {
		this.posicao_partida = posicao_partida;
	}

	public static class ObterExtratoCreditoJson {

		private Float saldo;
		private ExtratoItem[] extrato;

		public Float getSaldo() {
			return saldo;
		}

		public ExtratoItem[] getExtrato() {
			return extrato;
		}

	}

	public static class ExtratoItem {

		/**
		 * Constant matching one possible tipo_fato_gerador value.
		 */
		public static final String TIPO_FATO_GERADOR_ESTORNO = "estorno_evento_mpay";

		private String nome;
		/**
		 * valor is kept as a String; no numeric conversion happens here.
		 */
		private String valor;
		private Boolean estornado;
		private String data_hora;
		private String tipo_fato_gerador;

		public String getNome() {
			return nome;
		}

		public String getValor() {
			return valor;
		}

		/**
		 * A missing estornado value reads as false.
		 */
		public boolean isEstornado() {
			return estornado != null && estornado;
		}

		public String getDataHora() {
			return data_hora;
		}

		public String getTipoFatoGerador() {
			return tipo_fato_gerador;
		}

	}
}
