/*
 * Fetches the cancel reasons for one ride. enviar stores a MotivoCancelamentoObj, prepareToSend
 * sends its cliente_id and solicitacao_id, and prepareToReceive parses the reply back into a
 * MotivoCancelamentoObj with Gson. The stored object must be set by enviar before the send builds
 * its parameters.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the cancel reasons of a ride and its cancel fee.
 */
public class MotivoCancelamentoClienteService extends CoreCommJ {
    private final static String URL = "solicitacao/motivosCancelamento";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    /**
     * Read by prepareToSend; it is null until enviar sets it.
     */
    private MotivoCancelamentoObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public MotivoCancelamentoClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, MotivoCancelamentoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, SOLICITACAO_ID, objeto.getSolicitacao_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (MotivoCancelamentoObj) objeto;
        return super.enviar();
    }
}
