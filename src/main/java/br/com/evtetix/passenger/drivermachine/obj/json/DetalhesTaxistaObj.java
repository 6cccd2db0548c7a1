/*
 * Carries one ride-details request and its parsed reply. The three transient ids form the request,
 * and response receives a DetalhesTaxistaJson tree: ride times, departure and destination
 * addresses with city and state, and the driver with this client's relationship to them. The class
 * never fills the static slot itself; a caller copies a reply in with setStaticResponse, and any
 * later code reads that same object back without a new call. Every nested type has getters only,
 * so its values come solely from deserialization.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Details of a ride and its driver (cliente_id, user_id, id of the ride), for the rating and
 * history screens. The last successful reply is kept in getStaticResponse().
 */
public class DetalhesTaxistaObj extends DefaultObj {
	/**
	 * Static, so one value is shared by all instances and all callers for as long as the class
	 * stays loaded; it is not tied to the object that fetched it.
	 */
	private static DetalhesTaxistaJson staticResponse;

	/**
	 * transient keeps these request ids out of any serialization that honours the modifier, so a
	 * serialized copy of this object carries only response.
	 */
	private transient String cliente_id;
	private transient String id;
	private transient String user_id;
	/**
	 * No setter exists, so this is filled only by reflective deserialization and stays null until
	 * a reply is parsed.
	 */
	private DetalhesTaxistaJson response;

	/**
	 * The last successful reply; null before the first one and once the ride is cleared
	 * (SolicitacaoSetupObj.apagar).
	 */
	public static DetalhesTaxistaJson getStaticResponse() {
		return staticResponse;
	}

	/**
	 * Stores the reference as given; passing null empties the slot, after which getStaticResponse
	 * returns null again.
	 */
	public static void setStaticResponse(DetalhesTaxistaJson json) {
		staticResponse = json;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public DetalhesTaxistaJson getResponse() {
		return response;
	}

	/**
	 * Serializable, and so is each nested type it reaches (Cidade, Uf, Taxista,
	 * RelacionamentoCliente), which Java serialization needs in order to write the whole tree.
	 */
	public static class DetalhesTaxistaJson implements Serializable {
		private String id;
		private String avaliacao;
		private String observacao_avaliacao;
		private String nome_bandeira;
		/**
		 * Typed Object, so it holds whatever value the parser produced for this key; callers must
		 * test its runtime type before use.
		 */
		private Object numero_autorizacao;
		private String conversa_id;
		/**
		 * Primitive int: a missing key leaves 0, which looks the same as no unread messages.
		 */
		private int conversa_nao_lidas;
		/**
		 * Boxed Double, unlike the coordinates, so a missing distance stays null; unboxing it
		 * without a check throws NullPointerException.
		 */
		private Double distancia_percorrida_km;
		private String estimativa_km_aceite;
		private String estimativa_segundos_aceite;
		private String inicio_corrida;
		private String final_corrida;
		private String chegada_local_partida;
		private String endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		/**
		 * Primitive doubles: a missing coordinate reads 0.0, which is a real point, so an absent
		 * value cannot be told from one at zero.
		 */
		private double lat_partida;
		private double lng_partida;
		private Cidade cidade_partida;
		private String endereco_destino;
		private String complemento_destino;
		private String bairro_destino;
		private double lat_destino;
		private double lng_destino;
		private Cidade cidade_destino;
		private Taxista taxista;

		public String getId() {
			return id;
		}

		public String getAvaliacao() {
			return avaliacao;
		}

		public String getObservacao_avaliacao() {
			return observacao_avaliacao;
		}

		public String getNome_bandeira() {
			return nome_bandeira;
		}

		public Object getNumero_autorizacao() {
			return numero_autorizacao;
		}

		public String getConversa_id() {
			return conversa_id;
		}

		public int getConversa_nao_lidas() {
			return conversa_nao_lidas;
		}

		public Double getDistancia_percorrida_km() {
			return distancia_percorrida_km;
		}

		public String getEstimativa_km_aceite() {
			return estimativa_km_aceite;
		}

		public String getEstimativa_segundos_aceite() {
			return estimativa_segundos_aceite;
		}

		public String getInicio_corrida() {
			return inicio_corrida;
		}

		public String getFinal_corrida() {
			return final_corrida;
		}

		public String getChegada_local_partida() {
			return chegada_local_partida;
		}

		public String getEndereco_partida() {
			return endereco_partida;
		}

		public String getComplemento_partida() {
			return complemento_partida;
		}

		public String getBairro_partida() {
			return bairro_partida;
		}

		public double getLat_partida() {
			return lat_partida;
		}

		public double getLng_partida() {
			return lng_partida;
		}

		public Cidade getCidadePartida() {
			return cidade_partida;
		}

		public String getEndereco_destino() {
			return endereco_destino;
		}

		public String getComplemento_destino() {
			return complemento_destino;
		}

		public String getBairro_destino() {
			return bairro_destino;
		}

		public double getLat_destino() {
			return lat_destino;
		}

		public double getLng_destino() {
			return lng_destino;
		}

		public Cidade getCidadeDestino() {
			return cidade_destino;
		}

		public Taxista getTaxista() {
			return taxista;
		}

		/**
		 * One shape serves both cidade_partida and cidade_destino; the state's sigla sits one
		 * level deeper, in uf.
		 */
		public static class Cidade implements Serializable {
			private String nome_cidade;
			private Uf uf;

			public String getNome_cidade() {
				return nome_cidade;
			}

			public Uf getUf() {
				return uf;
			}
		}

		public static class Uf implements Serializable {
			private String sigla;

			public String getSigla() {
				return sigla;
			}
		}

		/**
		 * All fields are Strings, avaliacao_media included, so any numeric use needs parsing by
		 * the caller.
		 */
		public static class Taxista implements Serializable {
			private String id;
			private String nome;
			private String telefone;
			private String mensagem;
			private String avaliacao_media;
			private String foto_rosto_id;
			private String foto_rosto_url;
			private RelacionamentoCliente relacionamento_cliente;

			public String getId() {
				return id;
			}

			public String getNome() {
				return nome;
			}

			public String getTelefone() {
				return telefone;
			}

			public String getMensagem() {
				return mensagem;
			}

			public String getAvaliacao_media() {
				return avaliacao_media;
			}

			public String getFoto_rosto_id() {
				return foto_rosto_id;
			}

			public String getFoto_rosto_url() {
				return foto_rosto_url;
			}

			/**
			 * Null when the reply carries no relacionamento_cliente for this driver.
			 */
			public RelacionamentoCliente getRelacionamentoCliente() {
				return relacionamento_cliente;
			}
		}

		/**
		 * How this client marked the driver (tipo_relacionamento = TipoRelacionamentoEnum data).
		 */
		public static class RelacionamentoCliente implements Serializable {
			private String id;
			private String tipo_relacionamento;

			public String getId() {
				return id;
			}

			public String getTipo_relacionamento() {
				return tipo_relacionamento;
			}
		}
	}
}
