/*
 * Carries a passenger update request as seven string fields with plain accessors. Which fields
 * matter depends on op, and nothing here checks that the right ones are set or holds a reply.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Passenger update request: op "update" with cpf/genero, or a password change
 * (senha_atual/senha_nova). The reply is only checked for success.
 */
public class TratarPassageiroObj extends DefaultObj {
	/**
	 * Every field is transient, so Java serialization and Gson's default settings skip all of
	 * them.
	 */
	private transient String user_id;
	private transient String login;
	private transient String op;
	private transient String cpf;
	private transient String genero;
	/**
	 * The current and new passwords are held as plain strings for the life of the object.
	 */
	private transient String senha_atual;
	private transient String senha_nova;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getGenero() {
		return genero;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public String getSenha_atual() {
		return senha_atual;
	}

	public void setSenha_atual(String senha_atual) {
		this.senha_atual = senha_atual;
	}

	public String getSenha_nova() {
		return senha_nova;
	}

	public void setSenha_nova(String senha_nova) {
		this.senha_nova = senha_nova;
	}
}
