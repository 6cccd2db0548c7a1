/*
 * Sends the passenger's NPS answer with no progress indicator. enviar stores the
 * EnviarAvaliacaoNPSObj, prepareToSend turns it into four fields, and the reply is parsed back
 * into the same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the NPS answer (or its refusal).
 */
public class EnviarAvaliacaoNPSService extends CoreCommJ {
    private final static String URL = "avaliacao/nps";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String NEGADO = "negado";
    private final static String NOTA = "nota";
    private final static String JUSTIFICATIVA = "justificativa";
    /**
     * Assigned only in enviar(DefaultObj), and prepareToSend needs it non-null.
     */
    private EnviarAvaliacaoNPSObj objeto;

    public EnviarAvaliacaoNPSService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, EnviarAvaliacaoNPSObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        // negado, nota and justificativa are all added on every call. A refusal and a score travel
        // through the same fields, and the object's values alone tell them apart.
        addParam(entrada, NEGADO, objeto.isNegado());
        addParam(entrada, NOTA, objeto.getNota());
        addParam(entrada, JUSTIFICATIVA, objeto.getJustificativa());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // A DefaultObj of another subtype fails this cast with ClassCastException before sending.
        this.objeto = (EnviarAvaliacaoNPSObj) objeto;
        return super.enviar();
    }
}
