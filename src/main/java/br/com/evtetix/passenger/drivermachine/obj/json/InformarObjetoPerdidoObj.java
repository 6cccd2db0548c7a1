/*
 * Sends a lost-item report: five transient String fields make up the request, and the reply is
 * parsed into response as an OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido, reusing the
 * record type defined in that class.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Lost-object report (cliente_id, solicitacao_id, descricao, telefone_contato, data_informada)
 * and the occurrence the server created.
 */
public class InformarObjetoPerdidoObj extends DefaultObj {
	/**
	 * transient keeps the request fields out of serialization that honours the modifier; each is
	 * set and read through its own getter and setter.
	 */
	private transient String cliente_id;
	private transient String solicitacao_id;
	private transient String descricao;
	private transient String telefone_contato;
	/**
	 * The date is kept as a String; this class applies no format or validation, so the caller must
	 * supply the text the server accepts.
	 */
	private transient String data_informada;
	/**
	 * No setter exists; it stays null until a reply is parsed.
	 */
	private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido response;

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getSolicitacao_id() {
		return solicitacao_id;
	}

	public void setSolicitacao_id(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getTelefone_contato() {
		return telefone_contato;
	}

	public void setTelefone_contato(String telefone_contato) {
		this.telefone_contato = telefone_contato;
	}

	public String getData_informada() {
		return data_informada;
	}

	public void setData_informada(String data_informada) {
		this.data_informada = data_informada;
	}

	public OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido getResponse() {
		return response;
	}
}
