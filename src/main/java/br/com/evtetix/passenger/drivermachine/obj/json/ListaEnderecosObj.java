/*
 * Wraps EnderecoJson, an address record that can come from a reply or be filled by setters, and
 * that builds one display line from its parts.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Holder of EnderecoJson, a saved or nearby address.
 */
public class ListaEnderecosObj {

	/**
	 * Has setters as well as getters, so callers can build one locally; nome_uf, lat, lng and
	 * place_id have setters only in this class.
	 */
	public static class EnderecoJson implements Serializable {
		private String place_id;
		private String apelido;
		private String endereco;
		private String bairro;
		private String nome_cidade;
		private String nome_uf;
		private Double lat;
		private Double lng;
		/**
		 * The nested city is the fallback source of the city name when the flat nome_cidade is
		 * empty.
		 */
		private Cidade cidade;

		public String getApelido() {
			return apelido;
		}

		public void setApelido(String apelido) {
			this.apelido = apelido;
		}

		public String getEndereco() {
			return endereco;
		}

		public void setEndereco(String endereco) {
			this.endereco = endereco;
		}

		public String getBairro() {
			return bairro;
		}

		public void setBairro(String bairro) {
			this.bairro = bairro;
		}

		public String getNomeCidade() {
			return nome_cidade;
		}

		public void setNomeCidade(String nome_cidade) {
			this.nome_cidade = nome_cidade;
		}

		public void setNomeUf(String nome_uf) {
			this.nome_uf = nome_uf;
		}

		public void setLat(Double lat) {
			this.lat = lat;
		}

		public void setLng(Double lng) {
			this.lng = lng;
		}

		public void setPlaceId(String place_id) {
			this.place_id = place_id;
		}

		public Cidade getCidade() {
			return cidade;
		}

		/**
		 * endereco, bairro and city joined by " - ", empty parts skipped.
		 */
		public String getEnderecoParaVisualizar() {
			// Prefers the flat nome_cidade, then the nested cidade's name, then null when both are
			// missing; e.g. an empty nome_cidade with cidade named "X" gives "X".
			String cidadeNome = !Util.ehVazio(nome_cidade) ? nome_cidade : (cidade != null ? cidade.getNome_cidade() : null);
			StringBuilder sb = new StringBuilder();
			for (String parte : new String[]{endereco, bairro, cidadeNome}) {
				if (!Util.ehVazio(parte)) {
					// The separator goes only between kept parts: endereco "Rua A", empty bairro
					// and city "X" give "Rua A - X", and all three empty give an empty string.
					if (sb.length() > 0) {
						sb.append(" - ");
					}
					sb.append(parte);
				}
			}
			return sb.toString();
		}

		public static class Cidade implements Serializable {
			private String nome_cidade;

			public String getNome_cidade() {
				return nome_cidade;
			}
		}
	}
}
