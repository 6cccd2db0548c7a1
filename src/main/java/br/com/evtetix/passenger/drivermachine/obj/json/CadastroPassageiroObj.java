/*
 * Holds the values of one passenger sign-up through plain getters and setters, with no checks or
 * conversion; every field is a String and stays null until set.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Sign-up request of CadastroActivity (sent by CadastrarPassageiroService); the reply is a LoginObj.
 */
public class CadastroPassageiroObj extends DefaultObj {
	/**
	 * All fields are transient: Java serialization skips them and Gson by default neither writes
	 * nor fills them, so a reply never overwrites them.
	 */
	private transient String user_id;
	private transient String nome;
	private transient String email;
	private transient String telefone;
	/**
	 * Kept as text; this class neither parses nor checks its date format.
	 */
	private transient String data_nascimento;
	private transient String genero;
	private transient String senha;
	/**
	 * May be set alongside senha or without it; this class requires neither.
	 */
	private transient String fb_access_token;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getData_nascimento() {
		return data_nascimento;
	}

	public void setData_nascimento(String data_nascimento) {
		this.data_nascimento = data_nascimento;
	}

	public String getGenero() {
		return genero;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getFb_access_token() {
		return fb_access_token;
	}

	public void setFb_access_token(String fb_access_token) {
		this.fb_access_token = fb_access_token;
	}
}
