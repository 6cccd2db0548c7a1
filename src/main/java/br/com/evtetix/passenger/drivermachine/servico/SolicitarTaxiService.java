/*
 * Sends a new ride request. enviar stores a SolicitarTaxiObj, and prepareToSend flattens it into
 * three parameters: two plain values, plus the nested request serialized to a JSON string. The
 * reply is parsed by Gson into a SolicitarTaxiObj. The stored object must be set by enviar before
 * the send builds the map.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests a ride: user_id, versao and the request as one JSON parameter "solicitacao". Takes an ICallbackIncompletePost: a request that may have arrived without a reply goes to onIncompletePost.
 */
public class SolicitarTaxiService extends CoreCommJ {
    private final static String URL = "solicitacao20/solicitar";
    private final static String USER_ID = "user_id";
    private final static String VERSAO = "versao";
    private final static String SOLICITACAO = "solicitacao";
    /**
     * Set by enviar; prepareToSend reads it, so it must not be null when the send runs.
     */
    private SolicitarTaxiObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public SolicitarTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, SolicitarTaxiObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, VERSAO, objeto.getVersao());
        addParam(entrada, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (SolicitarTaxiObj) objeto;
        return super.enviar();
    }
}
