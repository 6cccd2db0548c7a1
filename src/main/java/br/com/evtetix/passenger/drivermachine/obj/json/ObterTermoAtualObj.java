/*
 * Holds the request and reply for fetching the current terms. A caller sets bandeira_id, and
 * optionally cliente_id, on the outer object, and the reply is kept in response as an
 * ObterTermoAtualJson. That reply carries the terms text, the privacy policy text, their ids and
 * an array of topics. ObterTermoAtualJson also has one static slot, written by setInstance and
 * read by getInstance, which is separate from the object held in response.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class ObterTermoAtualObj extends DefaultObj {

	private String bandeira_id;
	private ObterTermoAtualJson response;
	/**
	 * The explicit null matches the default, so a client id that is never set stays null.
	 */
	private String cliente_id = null;
	

	public String getBandeira_id() {
		return bandeira_id;
	}

	public void setBandeira_id(String bandeira_id) {
		this.bandeira_id = bandeira_id;
	}

	public ObterTermoAtualJson getResponse() {
		return response;
	}

	public void setResponse(ObterTermoAtualJson response) {
		this.response = response;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}



	public static class ObterTermoAtualJson {
		
		/**
		 * One slot shared across the whole process. It is null until setInstance runs, and each
		 * call replaces the previous value.
		 */
		private static ObterTermoAtualJson instance;
		private String termos_uso;
		private String termos_uso_id;
		private String politica_privacidade;
		private String politica_privacidade_id;
		/**
		 * Stays null when no topics were set, so code iterating getTopicos must check for null
		 * first.
		 */
		private TopicosTermoDeUso[] topicos;
		
		public static ObterTermoAtualJson getInstance() {
			return instance;
		}
		
		public static void setInstance(ObterTermoAtualJson json) {
			instance = json;
		}
		
		
		public String getTermos_uso() {
			return this.termos_uso;
		}

		public void setTermos_uso(String termos_uso) {
			this.termos_uso = termos_uso;
		}

		public TopicosTermoDeUso[] getTopicos() {
			return topicos;
		}

		public void setTopicos(TopicosTermoDeUso[] topicos) {
			this.topicos = topicos;
		}
		
		public String getPolitica_privacidade() {
			return politica_privacidade;
		}

		public void setPolitica_privacidade(String politica_privacidade) {
			this.politica_privacidade = politica_privacidade;
		}
		
		public String getTermos_uso_id() {
			return termos_uso_id;
		}

		public void setTermos_uso_id(String termos_uso_id) {
			this.termos_uso_id = termos_uso_id;
		}

		public String getPolitica_privacidade_id() {
			return politica_privacidade_id;
		}

		public void setPolitica_privacidade_id(String politica_privacidade_id) {
			this.politica_privacidade_id = politica_privacidade_id;
		}
		
		public static class TopicosTermoDeUso {
			
			private String titulo;
			private String resumo;
			private String icone_android;
			
			public String getTitulo() {
				return titulo;
			}
			public void setTitulo(String titulo) {
				this.titulo = titulo;
			}
			public String getResumo() {
				return resumo;
			}
			public void setResumo(String resumo) {
				this.resumo = resumo;
			}
			/**
			 * This accessor pair reads and writes the icone_android field despite its name.
			 */
			public String getIconeUrl() {
				return icone_android;
			}
			public void setIconeUrl(String imagem) {
				this.icone_android = imagem;
			}
	 
			
		}
		
	}
}
