/*
 * Carries a forgot-password call: transient user_id, login and tipo_login form the request, and
 * the parsed reply fills response with a single email field.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Forgot-password request (login = e-mail or phone, tipo_login 'E'/'T'); the reply names the
 * address the mail went to.
 */
public class EsqueciSenhaObj extends DefaultObj {
	private transient String user_id;
	private transient String login;
	private transient String tipo_login;
	/**
	 * No setter exists; it stays null until a reply is parsed into it.
	 */
	private EsqueciSenhaJson response;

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

	public String getTipoLogin() {
		return tipo_login;
	}

	/**
	 * Stores the char as a one-character String, e.g. 'E' becomes "E"; before this setter runs,
	 * getTipoLogin returns null.
	 */
	public void setTipoLogin(char tipoLogin) {
		this.tipo_login = String.valueOf(tipoLogin);
	}

	public EsqueciSenhaJson getResponse() {
		return response;
	}

	public static class EsqueciSenhaJson implements Serializable {
		private String email;

		public String getEmail() {
			return email;
		}
	}
}
