/*
 * Sends a rejection of a ride's completion to "solicitacao/rejeitarFinalizacao" with a progress
 * indicator shown. enviar stores a RejeitarFinalizacaoObj. prepareToSend sends that object's
 * user_id and its solicitacao, serialized to JSON text. prepareToReceive parses the reply into a
 * new object that replaces the stored one.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RejeitarFinalizacaoService extends CoreCommJ {
    private final static String URL = "solicitacao/rejeitarFinalizacao";
    private final static String USER_ID = "user_id";
    private final static String SOLICITACAO = "solicitacao";
    private RejeitarFinalizacaoObj objeto;

    public RejeitarFinalizacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, RejeitarFinalizacaoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        // The nested solicitacao travels as one JSON string under a single key rather than as
        // separate fields. A null solicitacao becomes the text "null".
        addParam(entrada, SOLICITACAO, gson.toJson(objeto.getSolicitacao()));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RejeitarFinalizacaoObj) objeto;
        return super.enviar();
    }
}
