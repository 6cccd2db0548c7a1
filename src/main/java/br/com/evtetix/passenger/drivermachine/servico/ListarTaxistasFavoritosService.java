/*
 * Fetches the client's favourite drivers while showing progress. enviar stores a
 * ListaTaxistasFavoritosObj, prepareToSend sends client and user ids, and the reply is parsed into
 * the same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the client's favourite drivers.
 */
public class ListarTaxistasFavoritosService extends CoreCommJ {
    private final static String URL = "taxista/favoritos";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    /**
     * Set only by enviar(DefaultObj), and prepareToSend dereferences it without a check.
     */
    private ListaTaxistasFavoritosObj objeto;

    public ListarTaxistasFavoritosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ListaTaxistasFavoritosObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        // The request carries just the two ids taken from the stored object.
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, USER_ID, objeto.getUser_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Another DefaultObj subtype fails this cast with ClassCastException before sending.
        this.objeto = (ListaTaxistasFavoritosObj) objeto;
        return super.enviar();
    }
}
