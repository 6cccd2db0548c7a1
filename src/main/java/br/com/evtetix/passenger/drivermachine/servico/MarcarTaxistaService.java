/*
 * Sets the passenger's relation to one driver. enviar stores a MarcarTaxistaObj, the inherited
 * send calls prepareToSend to build the four request fields from it, and the reply is parsed by
 * Gson into another MarcarTaxistaObj. The stored object is the only state, and it must be set by
 * enviar before the send builds its parameters.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Marks a driver as favourite, blocked or neither (tipo_relacionamento F/B/N).
 */
public class MarcarTaxistaService extends CoreCommJ {
    private final static String URL = "taxista/marcar";
    private final static String USER_ID = "user_id";
    private final static String TAXISTA_ID = "taxista_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String TIPO_RELACIONAMENTO = "tipo_relacionamento";
    /**
     * Holds the last object given to enviar; prepareToSend reads it, so it must not be null when
     * the send runs.
     */
    private MarcarTaxistaObj objeto;

    /**
     * Progress is turned off, and the error flag is left at the base class setting.
     */
    public MarcarTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    /**
     * The reply is parsed into the same class as the request, so the callback gets a new
     * MarcarTaxistaObj, not the one that was sent.
     */
    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, MarcarTaxistaObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, TAXISTA_ID, objeto.getTaxista_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, TIPO_RELACIONAMENTO, objeto.getTipo_relacionamento());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (MarcarTaxistaObj) objeto;
        return super.enviar();
    }
}
