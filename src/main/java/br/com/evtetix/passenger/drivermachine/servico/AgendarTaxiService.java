/*
 * Schedules a ride by sending the user id and version as plain parameters and the whole request
 * object as one JSON string. enviar keeps the AgendarTaxiObj that prepareToSend later reads, so it
 * must be called before the parameters are built. The reply is parsed back into an AgendarTaxiObj.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Schedules a ride: user_id, versao and the request as one JSON parameter "solicitacao".
 */
public class AgendarTaxiService extends CoreCommJ {
    private final static String URL = "solicitacao20/agendar";
    private final static String USER_ID = "user_id";
    private final static String VERSAO = "versao";
    private final static String SOLICITACAO = "solicitacao";
    private AgendarTaxiObj objeto;

    public AgendarTaxiService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AgendarTaxiObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, VERSAO, objeto.getVersao());
        // Gson serializes the nested request into a single string value, so the server receives
        // one JSON text under this key rather than separate fields.
        addParam(entrada, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (AgendarTaxiObj) objeto;
        return super.enviar();
    }
}
