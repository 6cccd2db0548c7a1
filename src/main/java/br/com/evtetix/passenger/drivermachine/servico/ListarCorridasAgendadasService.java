/*
 * Fetches the client's scheduled rides while showing progress. enviar stores a
 * HistoricoCorridasFinalizadasObj, prepareToSend sends client and user ids, and the reply is
 * parsed into the history class, so the existing history row handling can read it.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the client's scheduled rides, in the history row shape (data_hora_solicitacao holds the
 * scheduled date and time).
 */
public class ListarCorridasAgendadasService extends CoreCommJ {
    private final static String URL = "solicitacao/agendadas";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    /**
     * Typed as the history object, so one class carries both the request ids and the parsed list.
     * The apenas_finalizadas flag it holds is not sent here.
     */
    private HistoricoCorridasFinalizadasObj objeto;

    public ListarCorridasAgendadasService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, HistoricoCorridasFinalizadasObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, USER_ID, objeto.getUser_id());
        // Only the two ids are sent, with no filter flag.
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException unless the caller passes a
        // HistoricoCorridasFinalizadasObj.
        this.objeto = (HistoricoCorridasFinalizadasObj) objeto;
        return super.enviar();
    }
}
