/*
 * Requests a self-service login flow and parses the reply into ShadowLoginFlowObj. No session
 * token is sent and no progress is shown. tratarUrl sets instanceUrl to URL with "api/" stripped
 * out.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ShadowLoginFlowObj;
import br.com.evtetix.passenger.drivermachine.servico.core.BaseCallback;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class ShadowLoginFlowService extends CoreCommJ {

    private final static String URL_LOGIN = "self-service/login/api";
    private ShadowLoginFlowObj objeto;

    public ShadowLoginFlowService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_LOGIN, true);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ShadowLoginFlowObj.class);
        return objeto;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        return super.enviar();
    }

    @Override
    public void tratarUrl() {
        instanceUrl = URL.replace("api/", "");
    }

    /**
     * Esse método não é usado nesta classe
     *
     * @return null
     */
    @Override
    protected Map<String, Object> prepareToSend() {
        return null;
    }
}
