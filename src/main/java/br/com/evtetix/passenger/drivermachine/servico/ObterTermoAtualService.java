/*
 * Fetches the current terms for a brand and client. enviar stores an ObterTermoAtualObj,
 * prepareToSend sends its bandeira_id and cliente_id, and the reply is parsed with Gson into a new
 * ObterTermoAtualObj. The stored object must be set by enviar before the send builds its
 * parameters.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the current terms of use and privacy policy of the brand.
 */
public class ObterTermoAtualService extends CoreCommJ {
    private final static String URL = "termo/atual";
    private final static String BANDEIRA_ID = "bandeira_id";
    private final static String CLIENTE_ID = "cliente_id";
    /**
     * Read by prepareToSend; it is null until enviar is called.
     */
    private ObterTermoAtualObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public ObterTermoAtualService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ObterTermoAtualObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, BANDEIRA_ID, objeto.getBandeira_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ObterTermoAtualObj) objeto;
        return super.enviar();
    }
}
