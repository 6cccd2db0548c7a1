/*
 * Records an app-review prompt action for a client at "avaliacao/registrarAcao". enviar stores a
 * RegistrarAcaoAppReviewObj, and prepareToSend sends its cliente_id and acao. prepareToReceive
 * parses the reply into a new object, which replaces the stored one and is returned. A progress
 * indicator is shown, and error display is off.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarAcaoAppReviewService extends CoreCommJ {
    private final static String URL = "avaliacao/registrarAcao";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String ACAO = "acao";
    private RegistrarAcaoAppReviewObj objeto;

    public RegistrarAcaoAppReviewService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, RegistrarAcaoAppReviewObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        // Both values come from the object passed to enviar, so the caller chooses the client here
        // rather than saved setup.
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, ACAO, objeto.getAcao());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RegistrarAcaoAppReviewObj) objeto;
        return super.enviar();
    }

    /**
     * Seven named review actions. This class does not convert between them and the acao value that
     * is sent.
     */
    public enum ACOES {
        PERGUNTAR,
        FECHAR,
        GOSTEI,
        NAO_GOSTEI,
        PERGUNTAR_DEPOIS,
        AVALIAR,
        NAO_OBRIGADO
    }
}
