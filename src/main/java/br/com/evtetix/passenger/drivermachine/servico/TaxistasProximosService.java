/*
 * Fetches the drivers near a ride's pickup. enviar stores a TaxistasProximosObj, prepareToSend
 * sends its client, user and ride ids, and the reply is parsed with Gson into a
 * TaxistasProximosObj. The stored object must be set by enviar before the send builds its
 * parameters.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the drivers of the ride's category near the pickup.
 */
public class TaxistasProximosService extends CoreCommJ {
    private final static String URL = "taxista/proximosCategoria";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    /**
     * Set by enviar and read by prepareToSend; it is null before the first call.
     */
    private TaxistasProximosObj objeto;

    /**
     * Progress and error display are both off.
     */
    public TaxistasProximosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TaxistasProximosObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getClienteId());
        addParam(entrada, USER_ID, objeto.getUserId());
        addParam(entrada, SOLICITACAO_ID, objeto.getSolicitacaoId());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TaxistasProximosObj) objeto;
        return super.enviar();
    }
}
