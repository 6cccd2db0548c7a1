/*
 * Sends the account deletion request for a client. enviar stores a SolicitarDelecaoContaObj,
 * prepareToSend sends its cliente_id and user_id, and the reply is parsed with Gson into the same
 * class. enviar must run before the send so that the stored object is set.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarDelecaoContaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the deletion of the client's account.
 */
public class SolicitarDelecaoContaService extends CoreCommJ {
    private final static String URL = "passageiro/solicitarDelecaoConta";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    /**
     * Read by prepareToSend; it is null until enviar sets it.
     */
    private SolicitarDelecaoContaObj objeto;

    /**
     * Progress is on and the error flag is off.
     */
    public SolicitarDelecaoContaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SolicitarDelecaoContaObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, USER_ID, objeto.getUser_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (SolicitarDelecaoContaObj) objeto;
        return super.enviar();
    }
}
