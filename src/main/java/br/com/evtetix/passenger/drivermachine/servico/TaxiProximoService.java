/*
 * Fetches the drivers near a coordinate. enviar stores a TaxiProximoObj, prepareToSend sends its
 * latitude, longitude and user_id, and prepareToReceive parses the reply into a TaxiProximoObj
 * with Gson. enviar must run first so that the stored object is set.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the drivers around a point (idle map).
 */
public class TaxiProximoService extends CoreCommJ {
    private final static String URL = "taxista/proximos";
    private final static String LATITUDE = "latitude";
    private final static String LONGITUDE = "longitude";
    private final static String USER_ID = "user_id";
    /**
     * Read by prepareToSend; it is null until enviar is called.
     */
    private TaxiProximoObj objeto;

    /**
     * Progress and error display are both off.
     */
    public TaxiProximoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TaxiProximoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, LATITUDE, objeto.getLatitude());
        addParam(entrada, LONGITUDE, objeto.getLongitude());
        addParam(entrada, USER_ID, objeto.getUser_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TaxiProximoObj) objeto;
        return super.enviar();
    }
}
