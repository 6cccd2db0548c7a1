/*
 * Builds the payload of a ride request. SolicitacaoObj is a bag of fields the caller sets one by
 * one before it is serialized, and only estimativa_valor can be read back. Stops come in through
 * setParadas, which turns each screen-layer EnderecoObj into a flat EnderecoParada with
 * lat_parada, endereco_parada and the rest. SolicitacaoObj is a non-static inner class, so it is
 * created through a SolicitacaoBaseObj instance, while EnderecoParada is static and setParadas
 * builds it with the package-private from factory.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;

import java.util.List;
import java.util.Map;

/**
 * Payload classes of a ride request: SolicitacaoObj (the request, sent as one JSON parameter
 * "solicitacao") and EnderecoParada (one stop).
 */
public class SolicitacaoBaseObj {

	/**
	 * Callers need this to build SolicitacaoObj: being a non-static inner class it can only be
	 * created through an instance, as new SolicitacaoBaseObj().new SolicitacaoObj().
	 */
	public SolicitacaoBaseObj() {
	}

	/**
	 * The ride request; JSON keys = field names. The stops (destination excluded) go in "paradas"
	 * as EnderecoParada objects.
	 */
	public class SolicitacaoObj {
		/**
		 * Since keys follow field names, renaming any field here changes the wire format; the mix
		 * of snake_case and camelCase names must stay as it is.
		 */
		private String cliente_id;
		private String nome_passageiro;
		private String telefone_passageiro;
		private String observacao;
		/**
		 * camelCase unlike its neighbours, so its key is referenciaPartida, not a snake_case form.
		 */
		private String referenciaPartida;
		/**
		 * Primitive flags: an unset one holds false, never null.
		 */
		private boolean motorista_mulher;
		private boolean aceita_animais;
		private boolean aceita_encomendas;
		/**
		 * Stores the caller's map itself; later changes to that map before serialization show up
		 * in the request.
		 */
		private Map<String, Boolean> filtros_solicitacao;
		private String taxista_id;
		private String endereco_partida;
		private String apelido_endereco_partida;
		private String complemento_partida;
		private String bairro_partida;
		private String nome_cidade_partida;
		private String nome_uf_partida;
		private String cep_partida;
		/**
		 * Boxed, so unset coordinates stay null instead of becoming 0.0.
		 */
		private Double lat_partida;
		private Double lng_partida;
		private String endereco_partida_provider;
		private String endereco_desejado;
		private String apelido_endereco_desejado;
		private String bairro_desejado;
		private String nome_cidade_desejado;
		private String nome_uf_desejado;
		private Double lat_desejado;
		private Double lng_desejado;
		private String endereco_desejado_provider;
		private String tipo_pagamento;
		/**
		 * Primitive flags default to false; the voucher Strings below stay null unless set.
		 */
		private boolean pedido_via_ticket;
		private boolean pedido_via_voucher;
		private String bandeira_voucher_pedido_id;
		private String serie_voucher_pedido;
		private String numero_voucher_pedido;
		private boolean aceita_cartao_credito;
		private boolean aceita_cartao_debito;
		private String cc_id;
		/**
		 * camelCase key, like percDesconto and cashbackId below.
		 */
		private boolean utilizarCarteiraCreditos;
		/**
		 * Estimates are Strings, so the caller picks their number format; estimativa_valor is the
		 * one field with a getter.
		 */
		private String estimativa_valor;
		private String estimativa_valor_integral;
		private String estimativa_minutos;
		private String estimativa_km;
		/**
		 * Stored as the caller's array, not a copy.
		 */
		private String[] solicitacao_pendencias_ids;
		/**
		 * Boxed, so an unset category or estimate id stays null rather than 0.
		 */
		private Integer categoria_id;
		private Integer estimativa_id;
		/**
		 * Boxed Float, null when no discount is set.
		 */
		private Float percDesconto;
		private String codigo_cupom;
		private String cashbackId;
		private String data;
		private String hora;
		/**
		 * Filled only by setParadas; null unless it is called with a list.
		 */
		private EnderecoParada[] paradas;

		public void setCliente_id(String cliente_id) {
			this.cliente_id = cliente_id;
		}

		public void setNome_passageiro(String nome_passageiro) {
			this.nome_passageiro = nome_passageiro;
		}

		public void setTelefone_passageiro(String telefone_passageiro) {
			this.telefone_passageiro = telefone_passageiro;
		}

		public void setObservacao(String observacao) {
			this.observacao = observacao;
		}

		public void setReferenciaPartida(String referenciaPartida) {
			this.referenciaPartida = referenciaPartida;
		}

		public void setMotorista_mulher(boolean motorista_mulher) {
			this.motorista_mulher = motorista_mulher;
		}

		public void setAceita_animais(boolean aceita_animais) {
			this.aceita_animais = aceita_animais;
		}

		public void setAceita_encomendas(boolean aceita_encomendas) {
			this.aceita_encomendas = aceita_encomendas;
		}

		public void setFiltros_solicitacao(Map<String, Boolean> filtros_solicitacao) {
			this.filtros_solicitacao = filtros_solicitacao;
		}

		public void setTaxista_id(String taxista_id) {
			this.taxista_id = taxista_id;
		}

		public void setEndereco_partida(String endereco_partida) {
			this.endereco_partida = endereco_partida;
		}

		public void setApelido_endereco_partida(String apelido_endereco_partida) {
			this.apelido_endereco_partida = apelido_endereco_partida;
		}

		public void setComplemento_partida(String complemento_partida) {
			this.complemento_partida = complemento_partida;
		}

		public void setBairro_partida(String bairro_partida) {
			this.bairro_partida = bairro_partida;
		}

		public void setNome_cidade_partida(String nome_cidade_partida) {
			this.nome_cidade_partida = nome_cidade_partida;
		}

		public void setNome_uf_partida(String nome_uf_partida) {
			this.nome_uf_partida = nome_uf_partida;
		}

		public void setCep_partida(String cep_partida) {
			this.cep_partida = cep_partida;
		}

		public void setLat_partida(Double lat_partida) {
			this.lat_partida = lat_partida;
		}

		public void setLng_partida(Double lng_partida) {
			this.lng_partida = lng_partida;
		}

		public void setEndereco_partida_provider(String endereco_partida_provider) {
			this.endereco_partida_provider = endereco_partida_provider;
		}

		public void setEndereco_desejado(String endereco_desejado) {
			this.endereco_desejado = endereco_desejado;
		}

		public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
			this.apelido_endereco_desejado = apelido_endereco_desejado;
		}

		public void setBairro_desejado(String bairro_desejado) {
			this.bairro_desejado = bairro_desejado;
		}

		public void setNome_cidade_desejado(String nome_cidade_desejado) {
			this.nome_cidade_desejado = nome_cidade_desejado;
		}

		public void setNome_uf_desejado(String nome_uf_desejado) {
			this.nome_uf_desejado = nome_uf_desejado;
		}

		public void setLat_desejado(Double lat_desejado) {
			this.lat_desejado = lat_desejado;
		}

		public void setLng_desejado(Double lng_desejado) {
			this.lng_desejado = lng_desejado;
		}

		public void setEndereco_desejado_provider(String endereco_desejado_provider) {
			this.endereco_desejado_provider = endereco_desejado_provider;
		}

		public void setTipo_pagamento(String tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}

		public void setPedido_via_ticket(boolean pedido_via_ticket) {
			this.pedido_via_ticket = pedido_via_ticket;
		}

		public void setPedido_via_voucher(boolean pedido_via_voucher) {
			this.pedido_via_voucher = pedido_via_voucher;
		}

		public void setBandeira_voucher_pedido_id(String bandeira_voucher_pedido_id) {
			this.bandeira_voucher_pedido_id = bandeira_voucher_pedido_id;
		}

		public void setSerie_voucher_pedido(String serie_voucher_pedido) {
			this.serie_voucher_pedido = serie_voucher_pedido;
		}

		public void setNumero_voucher_pedido(String numero_voucher_pedido) {
			this.numero_voucher_pedido = numero_voucher_pedido;
		}

		public void setAceita_cartao_credito(boolean aceita_cartao_credito) {
			this.aceita_cartao_credito = aceita_cartao_credito;
		}

		public void setAceita_cartao_debito(boolean aceita_cartao_debito) {
			this.aceita_cartao_debito = aceita_cartao_debito;
		}

		public void setCc_id(String cc_id) {
			this.cc_id = cc_id;
		}

		public void setUtilizarCarteiraCreditos(boolean utilizarCarteiraCreditos) {
			this.utilizarCarteiraCreditos = utilizarCarteiraCreditos;
		}

		public void setEstimativa_valor(String estimativa_valor) {
			this.estimativa_valor = estimativa_valor;
		}

		public String getEstimativa_valor() {
			return estimativa_valor;
		}

		public void setEstimativa_valor_integral(String estimativa_valor_integral) {
			this.estimativa_valor_integral = estimativa_valor_integral;
		}

		public void setEstimativa_minutos(String estimativa_minutos) {
			this.estimativa_minutos = estimativa_minutos;
		}

		public void setEstimativa_km(String estimativa_km) {
			this.estimativa_km = estimativa_km;
		}

		public void setSolicitacao_pendencias_ids(String[] solicitacao_pendencias_ids) {
			this.solicitacao_pendencias_ids = solicitacao_pendencias_ids;
		}

		public void setCategoria_id(Integer categoria_id) {
			this.categoria_id = categoria_id;
		}

		public void setEstimativa_id(Integer estimativa_id) {
			this.estimativa_id = estimativa_id;
		}

		public void setPercDesconto(Float percDesconto) {
			this.percDesconto = percDesconto;
		}

		public void setCodigo_cupom(String codigo_cupom) {
			this.codigo_cupom = codigo_cupom;
		}

		public void setCashbackId(String cashbackId) {
			this.cashbackId = cashbackId;
		}

		public void setData(String data) {
			this.data = data;
		}

		public void setHora(String hora) {
			this.hora = hora;
		}

		/**
		 * Copies each stop into an EnderecoParada, in order.
		 */
		public void setParadas(List<EnderecoObj> lista) {
			// A null list clears any stops set earlier, rather than keeping them.
			if (lista == null) {
				this.paradas = null;
				return;
			}
			// Sized to the list, so an empty list gives an empty array, not null; every element
			// given is copied, so a list whose last element is the destination must be passed
			// without it.
			this.paradas = new EnderecoParada[lista.size()];
			for (int i = 0; i < lista.size(); i++) {
				// Each element goes through from, so a null element becomes an EnderecoParada with
				// all fields null rather than an exception.
				this.paradas[i] = EnderecoParada.from(lista.get(i));
			}
		}
	}

	/**
	 * One stop of a ride.
	 */
	public static class EnderecoParada {
		/**
		 * Boxed coordinates: they stay null when from gets a null EnderecoObj.
		 */
		private Double lat_parada;
		private Double lng_parada;
		private String apelido_endereco_parada;
		private String endereco_parada;
		private String bairro_parada;
		private String nome_cidade_parada;
		private String nome_uf_parada;

		/**
		 * Package-private factory; a null e returns an empty object instead of throwing.
		 */
		static EnderecoParada from(EnderecoObj e) {
			EnderecoParada p = new EnderecoParada();
			if (e != null) {
				p.setLat_parada(e.getLat());
				p.setLng_parada(e.getLng());
				p.setApelido_endereco_parada(e.getApelido());
				// endereco_parada takes the street-with-number text from
				// recuperarLogradouroComNumero rather than a plain address getter.
				p.setEndereco_parada(e.recuperarLogradouroComNumero());
				p.setBairro_parada(e.getBairro());
				// getCidade and getUf yield Strings here, as the setters take String.
				p.setNome_cidade_parada(e.getCidade());
				p.setNome_uf_parada(e.getUf());
			}
			return p;
		}

		public void setLat_parada(Double lat_parada) {
			this.lat_parada = lat_parada;
		}

		public void setLng_parada(Double lng_parada) {
			this.lng_parada = lng_parada;
		}

		public void setApelido_endereco_parada(String apelido_endereco_parada) {
			this.apelido_endereco_parada = apelido_endereco_parada;
		}

		public void setEndereco_parada(String endereco_parada) {
			this.endereco_parada = endereco_parada;
		}

		public void setBairro_parada(String bairro_parada) {
			this.bairro_parada = bairro_parada;
		}

		public void setNome_cidade_parada(String nome_cidade_parada) {
			this.nome_cidade_parada = nome_cidade_parada;
		}

		public void setNome_uf_parada(String nome_uf_parada) {
			this.nome_uf_parada = nome_uf_parada;
		}
	}
}
