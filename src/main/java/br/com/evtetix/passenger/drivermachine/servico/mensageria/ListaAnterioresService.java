/*
 * Requests messages for a conversation from mensagem/listaAnteriores, passing cliente_id,
 * conversa_id and primeira, with a progress indicator shown. The reply is parsed into a
 * ListaAnterioresObj. enviar stores the request object for prepareToSend, and prepareToReceive
 * replaces it with the reply.
 */
package br.com.evtetix.passenger.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaAnterioresObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ListaAnterioresService extends CoreCommJ {
	private final static String URL = "mensagem/listaAnteriores";

	private static final String CLIENTE_ID = "cliente_id";
	private static final String CONVERSA_ID = "conversa_id";
	private static final String PRIMEIRA = "primeira";

	private ListaAnterioresObj objeto;

	public ListaAnterioresService(Context context, ICallback callback) {
		super(context, callback, URL, true);
		setShowProgress(true);
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		Gson gson = new Gson();
		// This overwrites the request object, so objeto holds request data only until a reply is
		// parsed.
		objeto = gson.fromJson(json, ListaAnterioresObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> params = new HashMap<>();
		// objeto must have been set by enviar first, or this dereference fails.
		addParam(params, CLIENTE_ID, objeto.getCliente_id());
		addParam(params, CONVERSA_ID, objeto.getConversa_id());
		addParam(params, PRIMEIRA, objeto.getPrimeira());

		return params;
	}

	@Override
	public boolean enviar(DefaultObj obj) {
		// Passing any other DefaultObj subtype throws ClassCastException before anything is sent.
		objeto = (ListaAnterioresObj) obj;
		return super.enviar();
	}
}
