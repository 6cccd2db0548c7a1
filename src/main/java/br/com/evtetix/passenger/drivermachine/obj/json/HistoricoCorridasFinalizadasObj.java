/*
 * Fetches the client's ride history. cliente_id, user_id and apenas_finalizadas are transient
 * request inputs, and the reply is parsed straight into an array of CorridaFinalizadaJson, one per
 * ride. Each ride nests card data, departure and destination cities and a list of charge items,
 * all as getter-only serializable holders. Its Cidade and SolicitacaoValorDetalhe are local types,
 * distinct from the same-named ones in DetalhesTaxistaObj and EstimativaCorridaObj, so imports
 * must pick the right one.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Ride history request (cliente_id, user_id, apenas_finalizadas) and reply.
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {
	/**
	 * Request inputs are transient, so only response survives serialization that honours the
	 * modifier.
	 */
	private transient String cliente_id;
	private transient String user_id;
	/**
	 * Primitive, so it is false unless setApenasFinalizadas(true) is called.
	 */
	private transient boolean apenas_finalizadas;
	/**
	 * The reply is a JSON array, not an object; null until parsed, and callers must treat null and
	 * an empty array as separate cases.
	 */
	private CorridaFinalizadaJson[] response;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public boolean isApenasFinalizadas() {
		return apenas_finalizadas;
	}

	public void setApenasFinalizadas(boolean apenas_finalizadas) {
		this.apenas_finalizadas = apenas_finalizadas;
	}

	public CorridaFinalizadaJson[] getResponse() {
		return response;
	}

	/**
	 * One finished (or cancelled) ride.
	 */
	public static class CorridaFinalizadaJson implements Serializable {
		/**
		 * Every field has a getter only, so values come solely from the parsed reply; getter names
		 * mix snake_case and camelCase, e.g. getValor_corrida beside getValorCancelamento.
		 */
		private String id;
		private String data_hora_solicitacao;
		private String status_solicitacao;
		private String status_pagamento_cancelamento;
		private String nome_taxista;
		private String tipo_pagamento;
		private CartaoInfo cartao_info;
		/**
		 * Money values are boxed Doubles, so each may be null when the reply omits it; callers
		 * must check before arithmetic.
		 */
		private Double valor_corrida;
		private Double valor_cancelamento;
		private Double valor_desconto;
		private Double valor_cupom;
		private String codigo_cupom;
		/**
		 * Unlike the other amounts this is a String, so it needs parsing before it can be added to
		 * them.
		 */
		private String valor_carteira_creditos;
		private Double valor_cashback;
		private String endereco_partida;
		private String bairro_partida;
		private String complemento_partida;
		private String cep_partida;
		/**
		 * Boxed coordinates, unlike DetalhesTaxistaObj's primitives, so a missing point is null
		 * rather than 0.0.
		 */
		private Double lat_partida;
		private Double lng_partida;
		private String endereco_destino;
		private String bairro_destino;
		private Double lat_destino;
		private Double lng_destino;
		private Cidade cidade_partida;
		private Cidade cidade_destino;
		/**
		 * Uses this class's own SolicitacaoValorDetalhe, which has nome and valor but no id,
		 * unlike EstimativaCorridaObj.SolicitacaoValorDetalhe.
		 */
		private SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;

		public String getId() {
			return id;
		}

		public String getData_hora_solicitacao() {
			return data_hora_solicitacao;
		}

		public String getStatus_solicitacao() {
			return status_solicitacao;
		}

		public String getStatusPagamentoCancelamento() {
			return status_pagamento_cancelamento;
		}

		public String getNomeTaxista() {
			return nome_taxista;
		}

		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public CartaoInfo getCartaoInfo() {
			return cartao_info;
		}

		public Double getValor_corrida() {
			return valor_corrida;
		}

		public Double getValorCancelamento() {
			return valor_cancelamento;
		}

		public Double getValor_desconto() {
			return valor_desconto;
		}

		public Double getValor_cupom() {
			return valor_cupom;
		}

		public String getCodigo_cupom() {
			return codigo_cupom;
		}

		public String getValorCarteiraCreditos() {
			return valor_carteira_creditos;
		}

		public Double getValorCashback() {
			return valor_cashback;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getBairro_partida() {
			return bairro_partida;
		}

		public String getComplemento_partida() {
			return complemento_partida;
		}

		public String getCep_partida() {
			return cep_partida;
		}

		public Double getLat_partida() {
			return lat_partida;
		}

		public Double getLng_partida() {
			return lng_partida;
		}

		public String getEndereco_destino() {
			return endereco_destino;
		}

		public String getBairro_destino() {
			return bairro_destino;
		}

		public Double getLat_destino() {
			return lat_destino;
		}

		public Double getLng_destino() {
			return lng_destino;
		}

		public Cidade getCidadePartida() {
			return cidade_partida;
		}

		public Cidade getCidadeDestino() {
			return cidade_destino;
		}

		public SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
			return solicitacao_valor_detalhes;
		}

		/**
		 * Card that paid the ride.
		 */
		public static class CartaoInfo implements Serializable {
			private String operadora;
			/**
			 * Kept as a String, so leading zeros in the digits survive.
			 */
			private String ultimos_digitos;

			public String getOperadora() {
				return operadora;
			}

			public String getUltimosDigitos() {
				return ultimos_digitos;
			}
		}

		/**
		 * Only the city name; there is no state data, unlike DetalhesTaxistaObj's Cidade.
		 */
		public static class Cidade implements Serializable {
			private String nome_cidade;

			public String getNome_cidade() {
				return nome_cidade;
			}
		}
	}

	/**
	 * One charge item of a ride.
	 */
	public static class SolicitacaoValorDetalhe implements Serializable {
		private String nome;
		/**
		 * Boxed Float, so a charge without a value reads null.
		 */
		private Float valor;

		public String getNome() {
			return nome;
		}

		public Float getValor() {
			return valor;
		}
	}
}
