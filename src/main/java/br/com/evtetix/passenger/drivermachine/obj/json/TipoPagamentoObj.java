package br.com.evtetix.passenger.drivermachine.obj.json;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;

import java.io.Serializable;

/**
 * A payment type offered by the brand (tipo = TipoPagamentoEnum data). Two objects are equal when
 * their tipo is.
 */
public class TipoPagamentoObj implements Serializable {
	private String id;
	private String nome;
	private String tipo;
	private String url_icone;
	private boolean possui_desconto;
	private boolean permitir_cashback;
	private boolean permitir_pagamento_creditos;

	/**
	 * "<nome> + saldo": the payment type combined with the wallet balance.
	 */
	public static String formatarPagamentoComSaldo(Context ctx, String nomePagamento) {
		return nomePagamento + " + " + ctx.getString(R.string.saldo).toLowerCase();
	}

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getTipo() {
		return tipo;
	}

	public String getUrlIcone() {
		return url_icone;
	}

	/**
	 * True when the type offers discount levels to choose from.
	 */
	public boolean hasDesconto() {
		return possui_desconto;
	}

	public boolean isPermitirCashback() {
		return permitir_cashback;
	}

	public boolean isPermitirPagamentoCreditos() {
		return permitir_pagamento_creditos;
	}

	public boolean isTipo(String tipo) {
		return this.tipo != null && this.tipo.equals(tipo);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TipoPagamentoObj)) {
			return false;
		}
		return isTipo(((TipoPagamentoObj) o).tipo);
	}

	@Override
	public int hashCode() {
		return tipo == null ? 0 : tipo.hashCode();
	}
}
