/*
 * Sends the acceptance of a terms of use and privacy policy pair as four flat parameters and
 * parses the reply as an AceitarTermoObj. enviar stores the request object before the base-class
 * send, and prepareToSend reads the parameter values from that stored object, so enviar has to run
 * first.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Records the client's acceptance of the current terms of use and privacy policy.
 */
public class AceitarTermoService extends CoreCommJ {
    private final static String URL = "termo/aceitar";
    private final static String BANDEIRA_ID = "bandeira_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String TERMOS_USO_ID = "termos_uso_id";
    private final static String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";
    private AceitarTermoObj objeto;

    public AceitarTermoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    /**
     * Gson maps the reply's JSON fields onto AceitarTermoObj, and TermosUsoPrivacidadeActivity
     * checks isSuccess on the result.
     */
    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AceitarTermoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The four ids are passed on exactly as set on the request object, with no checks in this
        // class.
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, BANDEIRA_ID, objeto.getBandeira_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, TERMOS_USO_ID, objeto.getTermos_uso_id());
        addParam(entrada, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast requires an AceitarTermoObj; any other DefaultObj throws ClassCastException
        // before anything is sent.
        this.objeto = (AceitarTermoObj) objeto;
        return super.enviar();
    }
}
