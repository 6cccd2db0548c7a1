/*
 * Sends a coupon code with the user id and keeps the reply in response. The reply holds the
 * redeemed code, an automatic flag and the list of payment types, and possuiTipoPagamento checks a
 * given payment type against that list.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class ResgatarCupomObj extends DefaultObj {

	private String codigoCupom;
	private String user_id;
	private ResgatarCupomJson response;

	public String getCodigoCupom() {
		return codigoCupom;
	}

	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public ResgatarCupomJson getResponse() {
		return response;
	}

	public void setResponse(ResgatarCupomJson response) {
		this.response = response;
	}

	public static class ResgatarCupomJson {

		private String codigo;
		private boolean automatico;
		private TipoPagamentoObj[] tipos_pagamento;

		/**
		 * Scans tipos_pagamento in order and returns true at the first entry whose isTipo accepts
		 * the argument's getTipo value. For example, with two listed types where only the second
		 * matches, it returns true on the second pass. An empty array gives false. A null array
		 * throws NullPointerException, and so does a null argument when the array is not empty.
		 */
		public boolean possuiTipoPagamento(TipoPagamentoObj tipoPagamentoObj) {
			for (TipoPagamentoObj t : tipos_pagamento) {
				if (t.isTipo(tipoPagamentoObj.getTipo())) {
					return true;
				}
			}

			return false;
		}

		public String getCodigo() {
			return codigo;
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public TipoPagamentoObj[] getTipos_pagamento() {
			return tipos_pagamento;
		}

		public void setTipos_pagamento(TipoPagamentoObj[] tipos_pagamento) {
			this.tipos_pagamento = tipos_pagamento;
		}

		public boolean isAutomatico() {
			return automatico;
		}

		public void setAutomatico(boolean automatico) {
			this.automatico = automatico;
		}

	}

}
