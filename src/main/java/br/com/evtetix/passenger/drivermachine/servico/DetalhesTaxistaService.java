/*
 * Fetches a ride with its driver while showing progress. enviar stores the request object,
 * prepareToSend sends client, ride and user ids, and prepareToReceive parses the reply and may
 * store part of it statically.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a ride and its driver. A successful reply also becomes DetalhesTaxistaObj.getStaticResponse().
 */
public class DetalhesTaxistaService extends CoreCommJ {
    private final static String URL = "solicitacao/detalhesTaxista";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String ID = "id";
    private final static String USER_ID = "user_id";
    /**
     * Set only in enviar(DefaultObj) and read without a null check when the fields are built.
     */
    private DetalhesTaxistaObj objeto;

    public DetalhesTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        DetalhesTaxistaObj resposta = gson.fromJson(json, DetalhesTaxistaObj.class);
        // Unlike the ride poll, only the inner response is stored statically, and only when it is
        // present, so a success without a body keeps the previous copy.
        if (resposta != null && resposta.isSuccess() && resposta.getResponse() != null) {
            DetalhesTaxistaObj.setStaticResponse(resposta.getResponse());
        }
        return resposta;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, ID, objeto.getId());
        addParam(entrada, USER_ID, objeto.getUser_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (DetalhesTaxistaObj) objeto;
        return super.enviar();
    }
}
