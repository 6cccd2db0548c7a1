/*
 * Asks the server to cancel a passenger's ride while the progress indicator is shown. enviar
 * stores a CancelarCorridaPassageiroObj, and prepareToSend turns it into six form fields: three
 * ids, the reason id and two confirmation flags. The reply is parsed back into the same class, so
 * one type carries both the request and the answer.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancels the ride. Takes an ICallbackIncompletePost too: a request that may have arrived without a reply goes to onIncompletePost.
 */
public class CancelarCorridaPassageiroService extends CoreCommJ {
    private final static String URL = "solicitacao/cancelarPassageiro";
    private final static String ID = "id";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
    private final static String VISUALIZOU_TAXA_CANCELAMENTO = "visualizou_taxa_cancelamento";
    private final static String CONFIRMOU_MENSAGEM_CANCELAMENTO = "confirmou_mensagem_cancelamento";
    /**
     * Set only by enviar(DefaultObj) and read without a null check in prepareToSend, so it has to
     * be filled before the request is built.
     */
    private CancelarCorridaPassageiroObj objeto;

    public CancelarCorridaPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CancelarCorridaPassageiroObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, ID, objeto.getId());
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        // The reason id and both flags come from the same object as the ids. The caller must set
        // them before enviar, because this method adds nothing of its own.
        addParam(entrada, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());
        addParam(entrada, VISUALIZOU_TAXA_CANCELAMENTO, objeto.isVisualizouTaxaCancelamento());
        addParam(entrada, CONFIRMOU_MENSAGEM_CANCELAMENTO, objeto.isConfirmouMensagem());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // A DefaultObj of another subtype fails this cast with ClassCastException, and nothing is
        // sent.
        this.objeto = (CancelarCorridaPassageiroObj) objeto;
        return super.enviar();
    }
}
