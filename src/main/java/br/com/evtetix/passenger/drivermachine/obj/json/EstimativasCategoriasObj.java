/*
 * Pairs a fare-estimate request with its reply. Transient fields hold the request: client id,
 * origin coordinates as strings, an ordered stop list, a map of filter flags, date, time and
 * coupon code. The one non-transient field, response, is filled by deserialization into
 * EstimativasCategoriasJson. That reply reuses types from other classes,
 * ResgatarCupomObj.ResgatarCupomJson for the automatic coupon and
 * EstimativaCorridaObj.SolicitacaoValorDetalhe for charge items, next to the local Cashback and
 * FiltroSolicitacao holders.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Map;

/**
 * Estimate request (origin, stops whose last element is the destination, filters, optional
 * schedule and coupon) and its reply: categories with prices, payment types, cashback, coupon…
 */
public class EstimativasCategoriasObj extends DefaultObj {
	/**
	 * All request fields are transient, so serialization that honours the modifier skips them and
	 * a serialized copy keeps only response.
	 */
	private transient String cliente_id;
	/**
	 * Coordinates travel as Strings, so choosing the number format and precision is up to the
	 * caller before setLatPartida and setLngPartida.
	 */
	private transient String lat_partida;
	private transient String lng_partida;
	/**
	 * Order matters here; the setter keeps the caller's list object and the getter returns that
	 * same object, so later changes by the caller show through.
	 */
	private transient LinkedList<EnderecoObj> latlng_paradas;
	/**
	 * Maps a filter name to on or off; the setter stores the caller's map itself, not a copy.
	 */
	private transient Map<String, Boolean> filtros_solicitacao;
	/**
	 * data and hora are free-form Strings; no format is checked in this class.
	 */
	private transient String data;
	private transient String hora;
	private transient String codigo_cupom;
	/**
	 * No setter exists; it stays null until a reply is parsed.
	 */
	private EstimativasCategoriasJson response;

	public String getClienteId() {
		return cliente_id;
	}

	public void setClienteId(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getLatPartida() {
		return lat_partida;
	}

	public void setLatPartida(String lat_partida) {
		this.lat_partida = lat_partida;
	}

	public String getLngPartida() {
		return lng_partida;
	}

	public void setLngPartida(String lng_partida) {
		this.lng_partida = lng_partida;
	}

	public LinkedList<EnderecoObj> getLatlngParadas() {
		return latlng_paradas;
	}

	public void setLatlngParadas(LinkedList<EnderecoObj> latlng_paradas) {
		this.latlng_paradas = latlng_paradas;
	}

	public Map<String, Boolean> getFiltrosSolicitacao() {
		return filtros_solicitacao;
	}

	public void setFiltrosSolicitacao(Map<String, Boolean> filtros_solicitacao) {
		this.filtros_solicitacao = filtros_solicitacao;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getCodigoCupom() {
		return codigo_cupom;
	}

	public void setCodigoCupom(String codigo_cupom) {
		this.codigo_cupom = codigo_cupom;
	}

	public EstimativasCategoriasJson getResponse() {
		return response;
	}

	public static class EstimativasCategoriasJson implements Serializable {
		private CategoriaObj[] categorias;
		private TipoPagamentoObj[] tipos_pagamento;
		private TipoPagamentoObj tipo_pagamento_default;
		private Cashback cashback;
		private ResgatarCupomObj.ResgatarCupomJson cupom_automatico;
		/**
		 * Boxed, so an absent estimate id reads null rather than 0.
		 */
		private Integer estimativa_id;
		private String estimativa_km;
		private String estimativa_minutos;
		private EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;
		private FiltroSolicitacao[] filtros_solicitacao;
		/**
		 * Primitives: an absent permission flag reads false and an absent lead time reads 0.
		 */
		private boolean permite_agendamento_app;
		private int antecedencia_minutos_agendamento;
		private String rota_polyline;
		private String sigla_moeda;
		/**
		 * Boxed Float, so it is null when the reply carries no pending amount.
		 */
		private Float valor_pendente;
		/**
		 * Both flags are primitive and read false when the reply omits them.
		 */
		private boolean permitir_reestimativa_opcional_com_retorno;
		private boolean selecionar_desconto_automaticamente;

		public CategoriaObj[] getCategorias() {
			return categorias;
		}

		public TipoPagamentoObj[] getTiposPagamento() {
			return tipos_pagamento;
		}

		public Cashback getCashback() {
			return cashback;
		}

		public ResgatarCupomObj.ResgatarCupomJson getCupomAutomatico() {
			return cupom_automatico;
		}

		public Integer getEstimativaId() {
			return estimativa_id;
		}

		public String getEstimativaKm() {
			return estimativa_km;
		}

		public String getEstimativaMinutos() {
			return estimativa_minutos;
		}

		public EstimativaCorridaObj.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
			return solicitacao_valor_detalhes;
		}

		public FiltroSolicitacao[] getFiltrosSolicitacao() {
			return filtros_solicitacao;
		}

		public boolean getPermiteAgendamentoApp() {
			return permite_agendamento_app;
		}

		public int getAntecedenciaMinutosAgendamento() {
			return antecedencia_minutos_agendamento;
		}

		public String getRotaPolyline() {
			return rota_polyline;
		}

		public String getSiglaMoeda() {
			return sigla_moeda;
		}

		public Float getValorPendente() {
			return valor_pendente;
		}

		public boolean isPermitirReestimativaOpcionalComRetorno() {
			return permitir_reestimativa_opcional_com_retorno;
		}

		public boolean isSelecionarDescontoAutomaticamente() {
			return selecionar_desconto_automaticamente;
		}
	}

	/**
	 * Amounts are boxed Floats, so each may be null; Float is binary, e.g. 0.1f is not exact, so
	 * values shown from it need rounding for display.
	 */
	public static class Cashback implements Serializable {
		private String id;
		private Float valor_cashback;
		private Float percentual_cashback;
		private Float valor_maximo;

		public String getId() {
			return id;
		}

		public Float getValorCashback() {
			return valor_cashback;
		}

		public Float getPercentualCashback() {
			return percentual_cashback;
		}

		public Float getValorMaximo() {
			return valor_maximo;
		}
	}

	/**
	 * A yes/no ride filter (e.g. pets, female driver).
	 */
	public static class FiltroSolicitacao implements Serializable {
		/**
		 * The request sends chosen filters as a Map under the same name filtros_solicitacao; this
		 * reply type instead pairs a string_identifier with a label.
		 */
		private String string_identifier;
		private String label;

		public String getStringIdentifier() {
			return string_identifier;
		}

		public String getLabel() {
			return label;
		}
	}
}
