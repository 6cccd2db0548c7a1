/*
 * Holds an NPS submission's inputs in transient fields with plain getters and setters; it declares
 * no response field of its own.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * NPS answer (nota 0..10 and justificativa) or its refusal (negado).
 */
public class EnviarAvaliacaoNPSObj extends DefaultObj {
	private transient String cliente_id;
	private transient boolean negado;
	/**
	 * Boxed Integer, so it stays null until setNota runs, and a refusal can leave it unset.
	 */
	private transient Integer nota;
	private transient String justificativa;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public boolean isNegado() {
		return negado;
	}

	public void setNegado(boolean negado) {
		this.negado = negado;
	}

	public Integer getNota() {
		return nota;
	}

	/**
	 * Takes a primitive int and boxes it, so this setter can never store null; no range check is
	 * made here.
	 */
	public void setNota(int nota) {
		this.nota = nota;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}
}
