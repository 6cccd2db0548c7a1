/*
 * Polls one ride silently, with no progress indicator and no error display. enviar stores the
 * request object, prepareToSend sends user, client and ride ids, and prepareToReceive parses the
 * reply and may also publish it as a shared static copy for other readers.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Polls a ride. A successful reply also becomes DetalhesCorridaClienteObj.getStaticResponse().
 */
public class DetalhesCorridaClienteService extends CoreCommJ {
    private final static String URL = "solicitacao/detalhesCorridaCliente";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String ID = "id";
    /**
     * Set only in enviar(DefaultObj) and read unchecked by prepareToSend.
     */
    private DetalhesCorridaClienteObj objeto;

    public DetalhesCorridaClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Gson gives null for an empty reply body, which is why the check below guards isSuccess.
        DetalhesCorridaClienteObj resposta = gson.fromJson(json, DetalhesCorridaClienteObj.class);
        if (resposta != null && resposta.isSuccess()) {
            // Only a successful reply replaces the shared copy. A failed or empty one leaves the
            // last good copy in place, while the caller still receives whatever was parsed.
            DetalhesCorridaClienteObj.setStaticResponse(resposta);
        }
        return resposta;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, ID, objeto.getId());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // A DefaultObj of another subtype fails this cast before anything is sent.
        this.objeto = (DetalhesCorridaClienteObj) objeto;
        return super.enviar();
    }
}
