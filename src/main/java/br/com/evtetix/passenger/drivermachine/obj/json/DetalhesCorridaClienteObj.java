package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import java.io.Serializable;

/**
 * Ride details request (user_id, cliente_id, id of the ride) and reply, used by the ride polling
 * and by the active-ride query. The last successful reply is kept in getStaticResponse().
 */
public class DetalhesCorridaClienteObj extends DefaultObj {
	private static DetalhesCorridaClienteObj staticResponse;

	private transient String user_id;
	private transient String cliente_id;
	private transient String id;
	private String estimativa_km_passageiro;
	private String estimativa_segundos_passageiro;
	private DetalhesCorridaJson response;

	public DetalhesCorridaClienteObj() {
	}

	public DetalhesCorridaClienteObj(String userId, String clienteId, String solicitacaoId) {
		this.user_id = userId;
		this.cliente_id = clienteId;
		this.id = solicitacaoId;
	}

	/**
	 * The last successful reply; null before the first one.
	 */
	public static DetalhesCorridaClienteObj getStaticResponse() {
		return staticResponse;
	}

	public static void setStaticResponse(DetalhesCorridaClienteObj obj) {
		staticResponse = obj;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	/**
	 * Distance from the driver to the passenger, in km (numeric text).
	 */
	public String getEstimativa_km_passageiro() {
		return estimativa_km_passageiro;
	}

	/**
	 * Time from the driver to the passenger, in seconds (numeric text).
	 */
	public String getEstimativa_segundos_passageiro() {
		return estimativa_segundos_passageiro;
	}

	/**
	 * The ride; null when the client has none.
	 */
	public DetalhesCorridaJson getResponse() {
		return response;
	}

	/**
	 * The ride as polled: status, milestone, positions, driver and vehicle, stops, dispatch events
	 * and the flags SolicitacaoSetupObj keeps (JSON keys = field names).
	 */
	public static class DetalhesCorridaJson extends SolicitarTaxiObj.SolicitacaoJson {
		private RegistroCorridaObj registro_corrida;
		private double lat_partida;
		private double lng_partida;
		private Double lat_desejado;
		private Double lng_desejado;
		private Double lat_taxi;
		private Double lng_taxi;
		private Double lat_destino_taxi;
		private Double lng_destino_taxi;
		private String api_origem;
		private Integer tempo_atualizacao;
		private EventoSolicitacao[] evento_solicitacaos;
		private SolicitacaoParadaObj[] solicitacao_paradas;
		private String taxista_id;
		private Taxista taxista;
		private EnderecoObj endereco_partida;
		private EnderecoObj endereco_desejado;
		private String estimativa_valor;
		private String tipo_pagamento;
		private String tipo_pagamento_url;
		private Boolean utilizar_carteira_creditos;
		private MotivoCancelamentoObj.MotivoCancelamento motivo_cancelamento;
		private Boolean cancelada_pelo_cliente;
		private Boolean permite_alterar_destino;
		private Boolean trajeto_alterado;
		private String url_compartilhamento;
		private Boolean ligacao_via_integracao;
		private Boolean exibir_rota_status_aceita;
		private Boolean exibir_rota_status_em_andamento;
		private Integer nao_lidas;

		public RegistroCorridaObj getRegistroCorrida() {
			return registro_corrida;
		}

		public double getLat_partida() {
			return lat_partida;
		}

		public double getLng_partida() {
			return lng_partida;
		}

		public Double getLat_desejado() {
			return lat_desejado;
		}

		public Double getLng_desejado() {
			return lng_desejado;
		}

		public Double getLat_taxi() {
			return lat_taxi;
		}

		public Double getLng_taxi() {
			return lng_taxi;
		}

		public Double getLat_destino_taxi() {
			return lat_destino_taxi;
		}

		public Double getLng_destino_taxi() {
			return lng_destino_taxi;
		}

		public String getApiOrigem() {
			return api_origem;
		}

		/**
		 * Seconds until the next poll.
		 */
		public Integer getTempo_atualizacao() {
			return tempo_atualizacao;
		}

		/**
		 * Newest first.
		 */
		public EventoSolicitacao[] getEventoSolicitacaos() {
			return evento_solicitacaos;
		}

		public SolicitacaoParadaObj[] getSolicitacaoParadas() {
			return solicitacao_paradas;
		}
	}

	/**
	 * A dispatch round: when it happened and the drivers that were offered the ride.
	 */
	public static class EventoSolicitacao implements Serializable {
		private String data_hora;
		private TaxistaEventoSolicitacao[] taxista_evento_solicitacaos;

		public String getData_hora() {
			return data_hora;
		}

		public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
			return taxista_evento_solicitacaos;
		}

		public static class TaxistaEventoSolicitacao implements Serializable {
			private Double lat;
			private Double lng;

			public Double getLat() {
				return lat;
			}

			public Double getLng() {
				return lng;
			}
		}
	}

	public static class Taxista implements Serializable {
		private String nome;
		private String telefone;
		private String foto_rosto_url;
		private Double avaliacao_media;
		private Veiculo veiculo;

		public String getNome() {
			return nome;
		}

		/**
		 * The first word of the name.
		 */
		public String getNomeReduzido() {
			if (nome == null) {
				return null;
			}
			String n = nome.trim();
			int espaco = n.indexOf(' ');
			return espaco > 0 ? n.substring(0, espaco) : n;
		}

		public String getTelefone() {
			return telefone;
		}

		public String getFoto_rosto_url() {
			return foto_rosto_url;
		}

		public Double getAvaliacao_media() {
			return avaliacao_media;
		}

		public Veiculo getVeiculo() {
			return veiculo;
		}
	}

	public static class Veiculo implements Serializable {
		private String modelo;
		private String nome_cor;
		private String placa;

		public String getModelo() {
			return modelo;
		}

		public String getNome_cor() {
			return nome_cor;
		}

		public String getPlaca() {
			return placa;
		}
	}
}
