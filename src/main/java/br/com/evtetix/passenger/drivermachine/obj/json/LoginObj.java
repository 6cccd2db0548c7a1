/*
 * Request-and-response holder for a login call: it carries credentials, device and system details,
 * a token in fb_access_token, an SMS code and token, and a login type, and stores the parsed
 * LoginJson in response. Login, password and user id are transient, so serializers honouring the
 * modifier leave them out while the device fields and response are kept. The nested Bandeira and
 * Funcionario types are the shapes LoginJson uses for its brand and employee data.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class LoginObj extends DefaultObj {
	private static final long serialVersionUID = -3519027222594660794L;
	/**
	 * Login-type codes; getTipoLogin and setTipoLogin fall back to TIPO_LOGIN_EMAIL.
	 */
	public static final String TIPO_LOGIN_TELEFONE = "T";

	public static final String TIPO_LOGIN_EMAIL = "E";

	public Object getVersao() {
		return versao;
	}

	public void setVersao(Object versao) {
		this.versao = versao;
	}

	private transient String login;
	private transient String senha;
	private transient String user_id;

	/**
	 * versao and modelo are typed Object; setModelo only accepts a String but getModelo returns
	 * Object, so callers must cast.
	 */
	private Object versao;
	private Object modelo;
	private String versao_so;
	private LoginJson response;
	private String operadora;
	private String fb_access_token;

	private String smsCode;
	private String txmSmsToken;
	private String tipoLogin;

	public String getFbAccessToken() {
		return fb_access_token;
	}

	/**
	 * Writes the same field that getFbAccessToken reads, despite the different naming.
	 */
	public void setFb_access_token(String fbAccessToken) {
		this.fb_access_token = fbAccessToken;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public void setVersao_so(String versao_so) {
		this.versao_so = versao_so;
	}

	public String getVersao_so() {
		return this.versao_so;
	}

	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}

	public String getOperadora() {
		return this.operadora;
	}

	public Object getModelo() {
		return modelo;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String pSms) {
		smsCode = pSms;
	}

	public String getTxmSmsToken() {
		return this.txmSmsToken;
	}

	public void setTxmSmsToken(String txmSmsToken) {
		this.txmSmsToken = txmSmsToken;
	}

	/**
	 * Together with the setter this guarantees a non-null result: a null stored or passed value
	 * becomes "E".
	 */
	public String getTipoLogin() {
		return this.tipoLogin == null ? TIPO_LOGIN_EMAIL : this.tipoLogin;
	}

	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin == null ? TIPO_LOGIN_EMAIL : tipoLogin;

	}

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

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public LoginJson getResponse() {
		return response;
	}

	public void setResponse(LoginJson response) {
		this.response = response;
	}

	/**
	 * Bandeira and Funcionario are non-static inner classes, so creating one with new in Java
	 * needs an enclosing LoginObj instance.
	 */
	public class Bandeira {
		private String agregadora;

		public String getAgregadora() {
			return this.agregadora;
		}

		public void setAgregadora(String agregadora) {
			this.agregadora = agregadora;
		}

	}

	public class Funcionario {
		private String id;
		private String status;
		/**
		 * The accept flags stay raw strings; no conversion to boolean is done here.
		 */
		private String aceita_ticket;
		private String aceita_voucher;
		private String empresa_id;
		private String centro_custo_id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAceitaTicket() {
			return aceita_ticket;
		}

		public void setAceitaTicket(String aceita_ticket) {
			this.aceita_ticket = aceita_ticket;
		}

		public String getAceitaVoucher() {
			return aceita_voucher;
		}

		public void setAceitaVoucher(String aceita_voucher) {
			this.aceita_voucher = aceita_voucher;
		}

		public String getEmpresa_id() {
			return empresa_id;
		}

		public void setEmpresa_id(String empresa_id) {
			this.empresa_id = empresa_id;
		}

		public String getCentro_custo_id() {
			return centro_custo_id;
		}

		public void setCentro_custo_id(String centro_custo_id) {
			this.centro_custo_id = centro_custo_id;
		}
	}

}
