/*
 * Fetches the client's data and parses the reply into a LoginObj with Gson. enviar stores the
 * given LoginObj and starts the inherited send. prepareToSend does not read that object: it loads
 * the token and the client id from stored settings through the inherited ctx each time it runs.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the client's data; user_id and cliente_id come from the stored setup, not from the object.
 */
public class ObterDadosClienteService extends CoreCommJ {
    private final static String URL = "passageiro/obterDados";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    /**
     * Set by enviar; prepareToSend does not read it.
     */
    private LoginObj objeto;

    /**
     * Progress and error display are off.
     */
    public ObterDadosClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(entrada, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LoginObj) objeto;
        return super.enviar();
    }
}
