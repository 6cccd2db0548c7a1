/*
 * Sends a driver rating: the user id as a plain parameter and the rating request, serialized by
 * Gson, as one JSON string. enviar stores the AvaliarTaxistaObj that prepareToSend reads, so it
 * must be called first, and the reply is parsed back into an AvaliarTaxistaObj.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the rating of a ride's driver ("solicitacao" as one JSON parameter).
 */
public class AvaliarTaxistaService extends CoreCommJ {
    private final static String URL = "avaliacao/avaliarTaxista";
    private final static String USER_ID = "user_id";
    private final static String SOLICITACAO = "solicitacao";
    private AvaliarTaxistaObj objeto;

    public AvaliarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AvaliarTaxistaObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        // The nested request becomes a single JSON text under "solicitacao", so its fields do not
        // appear as separate parameters.
        addParam(entrada, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Any other DefaultObj fails this cast before the base-class send.
        this.objeto = (AvaliarTaxistaObj) objeto;
        return super.enviar();
    }
}
