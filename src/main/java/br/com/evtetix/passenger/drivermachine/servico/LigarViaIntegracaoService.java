/*
 * Asks the server to connect a call for a ride, showing progress meanwhile. enviar stores a
 * LigarViaIntegracaoObj, prepareToSend sends only the ride id, and the reply is parsed into the
 * same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to call the ride's driver and the passenger.
 */
public class LigarViaIntegracaoService extends CoreCommJ {
    private final static String URL = "solicitacao/ligarViaIntegracao";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    /**
     * Filled only in enviar(DefaultObj) and read unchecked when the field is built.
     */
    private LigarViaIntegracaoObj objeto;

    public LigarViaIntegracaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LigarViaIntegracaoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        // The ride id is the only field. No cliente_id or user_id goes with it, unlike the other
        // ride requests here.
        addParam(entrada, SOLICITACAO_ID, objeto.getSolicitacaoId());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // A DefaultObj of another subtype fails this cast before sending.
        this.objeto = (LigarViaIntegracaoObj) objeto;
        return super.enviar();
    }
}
