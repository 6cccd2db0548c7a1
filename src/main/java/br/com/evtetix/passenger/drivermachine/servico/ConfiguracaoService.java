/*
 * Requests the brand configuration with both the progress indicator and error display turned off,
 * so a failure surfaces only through the callback. enviar stores the BandeiraConfiguracaoObj that
 * prepareToSend reads, and the reply is parsed into that same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the brand configuration (bandeira_id, cliente_id, lat, lng only when set).
 */
public class ConfiguracaoService extends CoreCommJ {
    private final static String URL = "bandeira/configuracao";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String BANDEIRA_ID = "bandeira_id";
    private final static String LAT = "lat";
    private final static String LNG = "lng";
    /**
     * Filled only by enviar(DefaultObj). prepareToSend reads it without a null check, so it must
     * be set first.
     */
    private BandeiraConfiguracaoObj objeto;

    public ConfiguracaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, BandeiraConfiguracaoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, BANDEIRA_ID, objeto.getBandeira_id());
        // lat and lng are read from the same object as the ids and handed to addParam with no
        // check made in this class.
        addParam(entrada, LAT, objeto.getLat());
        addParam(entrada, LNG, objeto.getLng());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast fails with ClassCastException for any other DefaultObj subtype, before
        // super.enviar() runs.
        this.objeto = (BandeiraConfiguracaoObj) objeto;
        return super.enviar();
    }
}
