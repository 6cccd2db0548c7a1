/*
 * Builds an address-save request from a user id and a MeuEnderecoObj whose fields are set one by
 * one, with the city nested as a Cidade object. Both outer fields are transient. The inner classes
 * expose only setters, so code can fill them but nothing shown here reads them back.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Saves an address of the client (id null = new); the reply is only checked for success.
 */
public class TratarEnderecoObj extends DefaultObj {
	private transient String user_id;
	private transient MeuEnderecoObj endereco;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public MeuEnderecoObj getEndereco() {
		return endereco;
	}

	public void setEndereco(MeuEnderecoObj endereco) {
		this.endereco = endereco;
	}

	/**
	 * Non-static inner class, so it must be created through an existing TratarEnderecoObj
	 * (outer.new MeuEnderecoObj()). lat and lng are boxed, so an unset position stays null.
	 */
	public class MeuEnderecoObj {
		private String id;
		private String apelido;
		private String cliente_id;
		private String endereco;
		private String complemento;
		private String bairro;
		private String cep;
		private Double lat;
		private Double lng;
		private Cidade cidade;

		public void setId(String id) {
			this.id = id;
		}

		public void setApelido(String apelido) {
			this.apelido = apelido;
		}

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public void setEndereco(String endereco) {
			this.endereco = endereco;
		}

		public void setComplemento(String complemento) {
			this.complemento = complemento;
		}

		public void setBairro(String bairro) {
			this.bairro = bairro;
		}

		public void setCep(String cep) {
			this.cep = cep;
		}

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}

		public void setCidade(Cidade cidade) {
			this.cidade = cidade;
		}
	}

	/**
	 * Also an inner class. It wraps only the city name, so the address nests the city as an object
	 * rather than a flat string.
	 */
	public class Cidade {
		private String nome_cidade;

		public void setNome_cidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}
	}
}
