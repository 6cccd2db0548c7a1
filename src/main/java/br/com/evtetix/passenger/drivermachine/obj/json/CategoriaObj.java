package br.com.evtetix.passenger.drivermachine.obj.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ride category with its estimated price per payment type and discount level.
 */
public class CategoriaObj implements Serializable {
	private String id;
	private String nome;
	private String descricao;
	private String descricao_longa;
	private String url_icone;
	private String maximo_passageiros;
	private boolean permitir_cashback;
	private boolean permitir_solicitacao_imediata;
	private boolean permitir_solicitacao_programada;
	private boolean dinamica_area_ativa;
	private Float estimativa_original;
	private EstimativaPagamento[] estimativa_pagamentos;

	public CategoriaObj() {
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDescricaoLonga() {
		return descricao_longa;
	}

	public String getUrlIcone() {
		return url_icone;
	}

	public String getMaximoPassageiros() {
		return maximo_passageiros;
	}

	public boolean getPermitirCashback() {
		return permitir_cashback;
	}

	public boolean isPermitirSolicitacaoImediata() {
		return permitir_solicitacao_imediata;
	}

	public boolean isPermitirSolicitacaoProgramada() {
		return permitir_solicitacao_programada;
	}

	public boolean isDinamicaAreaAtiva() {
		return dinamica_area_ativa;
	}

	public void setDinamicaAreaAtiva(boolean dinamica_area_ativa) {
		this.dinamica_area_ativa = dinamica_area_ativa;
	}

	/**
	 * Full (undiscounted) estimate; null when there is none.
	 */
	public Float getEstimativaOriginal() {
		return estimativa_original;
	}

	public void setEstimativaOriginal(Float estimativa_original) {
		this.estimativa_original = estimativa_original;
	}

	public EstimativaPagamento[] getEstimativaPagamentos() {
		return estimativa_pagamentos;
	}

	public void setEstimativaPagamentos(EstimativaPagamento[] estimativa_pagamentos) {
		this.estimativa_pagamentos = estimativa_pagamentos;
	}

	/**
	 * The estimates of one payment type (one per discount level); null when it has none.
	 */
	public EstimativaPagamento[] getEstimativaPagamentos(String tipoPagamento) {
		if (estimativa_pagamentos == null) {
			return null;
		}
		List<EstimativaPagamento> lista = new ArrayList<>();
		for (EstimativaPagamento e : estimativa_pagamentos) {
			if (e != null && e.tipo_pagamento != null && e.tipo_pagamento.equals(tipoPagamento)) {
				lista.add(e);
			}
		}
		return lista.isEmpty() ? null : lista.toArray(new EstimativaPagamento[0]);
	}

	public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto) {
		return getValorEstimativaPagamento(tipoPagamento, percDesconto, false);
	}

	/**
	 * The estimate of the payment type at the given discount (null = 0%). When none matches,
	 * usarOriginal gives the full estimate, otherwise null.
	 */
	public Float getValorEstimativaPagamento(String tipoPagamento, Float percDesconto, boolean usarOriginal) {
		float perc = percDesconto == null ? 0f : percDesconto;
		EstimativaPagamento[] lista = getEstimativaPagamentos(tipoPagamento);
		if (lista != null) {
			for (EstimativaPagamento e : lista) {
				float p = e.perc_desconto == null ? 0f : e.perc_desconto;
				if (Math.abs(p - perc) < 0.001f) {
					return e.valor_estimativa;
				}
			}
		}
		return usarOriginal ? estimativa_original : null;
	}

	/**
	 * The estimate of the payment type at its largest discount; null when it has none.
	 */
	public Float getValorEstimativaMaiorDesconto(String tipoPagamento) {
		EstimativaPagamento[] lista = getEstimativaPagamentos(tipoPagamento);
		if (lista == null) {
			return null;
		}
		EstimativaPagamento maior = null;
		for (EstimativaPagamento e : lista) {
			float p = e.perc_desconto == null ? 0f : e.perc_desconto;
			if (maior == null || p > (maior.perc_desconto == null ? 0f : maior.perc_desconto)) {
				maior = e;
			}
		}
		return maior == null ? null : maior.valor_estimativa;
	}

	/**
	 * Price of the category for one payment type at one discount level.
	 */
	public static class EstimativaPagamento implements Serializable {
		private String tipo_pagamento;
		private Float perc_desconto;
		private Float valor_estimativa;

		public String getTipoPagamento() {
			return tipo_pagamento;
		}

		public Float getPercDesconto() {
			return perc_desconto;
		}

		public Float getValorEstimativa() {
			return valor_estimativa;
		}
	}
}
