/*
 * Sends solicitacao_id and cliente_id to mensagem/conversaSolicitacao and parses the JSON reply
 * into a ConversaSolicitacaoObj. enviar stores the request object for prepareToSend to read, and
 * prepareToReceive then replaces it with the parsed reply.
 */
package br.com.evtetix.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConversaSolicitacaoService extends CoreCommJ {
	private final static String URL = "mensagem/conversaSolicitacao";

	private static final String CLIENTE_ID = "cliente_id";
	private static final String SOLICITACAO_ID = "solicitacao_id";


	private ConversaSolicitacaoObj objeto;

	public ConversaSolicitacaoService(Context context, ICallback callback) {
		super(context, callback, URL, true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		Gson gson = new Gson();
		// This overwrites the request object, so objeto holds request data only until a reply is
		// parsed.
		objeto = gson.fromJson(json, ConversaSolicitacaoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();
		// objeto must have been set by enviar first, or this dereference fails.
		addParam(params, SOLICITACAO_ID, objeto.getSolicitacao_id());
		addParam(params, CLIENTE_ID, objeto.getCliente_id());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// Passing any other DefaultObj subtype throws ClassCastException before anything is sent.
		objeto = (ConversaSolicitacaoObj) obj;
		return super.enviar();
	}
}
