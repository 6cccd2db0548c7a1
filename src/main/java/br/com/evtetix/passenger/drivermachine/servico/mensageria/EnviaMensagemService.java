/*
 * Sends a message's text with cliente_id and conversa_id to mensagem/enviaMensagem without a
 * progress indicator, and parses the reply into a ListaMensagensObj. enviar stores the request
 * object for prepareToSend, and prepareToReceive replaces it with the reply.
 */
package br.com.evtetix.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaMensagensObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EnviaMensagemService extends CoreCommJ {
	private final static String URL = "mensagem/enviaMensagem";

	private static final String CLIENTE_ID = "cliente_id";
	private static final String CONVERSA_ID = "conversa_id";
	private static final String TEXTO = "texto";

	private ListaMensagensObj objeto;

	public EnviaMensagemService(Context context, ICallback callback) {
		super(context, callback, URL, false);
		setShowProgress(false);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		Gson gson = new Gson();
		// This overwrites the request object, so objeto holds request data only until a reply is
		// parsed.
		objeto = gson.fromJson(json, ListaMensagensObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();
		// objeto must have been set by enviar first, or this dereference fails.
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, CONVERSA_ID, objeto.getConversa_id());
		addParam(params, TEXTO, objeto.getTexto());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// Passing any other DefaultObj subtype throws ClassCastException before anything is sent.
		objeto = (ListaMensagensObj) obj;
		return super.enviar();
	}
}
