/*
 * Carries a copy of an EnderecoObj's data, made through copyDataFrom, together with an editavel
 * flag that is set at construction and can be changed later.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class SolicitacaoEnderecoObj extends EnderecoObj implements Serializable {
	private static final long serialVersionUID = -8246621039486547135L;

	/** @serial */
	private boolean editavel = false;

	/**
	 * There is no no-argument constructor, so every instance starts from an existing EnderecoObj.
	 */
	public SolicitacaoEnderecoObj(EnderecoObj endereco, boolean editavel) {
		copyDataFrom(endereco);
		this.editavel = editavel;
	}

	public boolean isEditavel() {
		return editavel;
	}

	public void setEditavel(boolean editavel) {
		this.editavel = editavel;
	}

}
