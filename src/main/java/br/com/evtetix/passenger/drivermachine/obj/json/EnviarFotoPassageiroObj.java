package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Passenger photo upload: the JPEG bytes go out as one Base64 parameter; the reply carries the
 * photo's new URL.
 */
public class EnviarFotoPassageiroObj extends DefaultObj {
	private transient String user_id;
	private transient byte[] foto_passageiro;
	private EnviarFotoPassageiroJson response;

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}

	public byte[] getFotoPassageiro() {
		return foto_passageiro;
	}

	public void setFotoPassageiro(byte[] foto_passageiro) {
		this.foto_passageiro = foto_passageiro;
	}

	public EnviarFotoPassageiroJson getResponse() {
		return response;
	}

	public static class EnviarFotoPassageiroJson implements Serializable {
		private String foto_passageiro_url;

		public String getFotoPassageiroUrl() {
			return foto_passageiro_url;
		}
	}
}
