/*
 * Asks the server which ratings are pending for the client. enviar stores an ObterPendentesObj,
 * prepareToSend puts its cliente_id in the request, and the reply is parsed with Gson into a new
 * ObterPendentesObj for the callback. enviar must run before the send so that the stored object is
 * set.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether the app-store review or the NPS survey should be shown.
 */
public class ObterAvaliacoesPendentesService extends CoreCommJ {
    private final static String URL = "avaliacao/pendentes";
    private final static String CLIENTE_ID = "cliente_id";
    /**
     * Read only by prepareToSend; it is null until enviar is called.
     */
    private ObterPendentesObj objeto;

    /**
     * Progress is turned off and the error flag keeps the base class setting.
     */
    public ObterAvaliacoesPendentesService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ObterPendentesObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ObterPendentesObj) objeto;
        return super.enviar();
    }
}
