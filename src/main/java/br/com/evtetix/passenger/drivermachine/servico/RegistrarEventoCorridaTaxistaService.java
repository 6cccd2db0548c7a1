/*
 * Posts a driver's ride-event record to the same "solicitacao/registroCorrida" endpoint as the
 * passenger variant, but sends taxista_id in place of cliente_id. enviar stores the object, and
 * prepareToSend reads its user, driver and request IDs plus the registro. prepareToReceive parses
 * the reply and copies the submitted registro back onto it. Progress is shown, and error display
 * stays at the base-class setting.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaTaxistaService extends CoreCommJ {
    private final static String URL = "solicitacao/registroCorrida";
    private final static String USER_ID = "user_id";
    private final static String TAXI_ID = "taxista_id";
    private final static String SOLICITACAO_ID = "id";
    private final static String REGISTRO = "registro";
    private RegistrarEventoCorridaTaxistaObj objeto;
    /**
     * Temporary holder for the registro while the reply is parsed in prepareToReceive.
     */
    private String registro_aux;

    public RegistrarEventoCorridaTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Read before reassignment, since the newly parsed object lacks the registro that was
        // sent.
        registro_aux = objeto.getRegistro();
        objeto = gson.fromJson(json, RegistrarEventoCorridaTaxistaObj.class);
        objeto.setRegistro(registro_aux);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, TAXI_ID, objeto.getTaxista_id());
        addParam(entrada, SOLICITACAO_ID, objeto.getId());
        addParam(entrada, REGISTRO, objeto.getRegistro());

        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RegistrarEventoCorridaTaxistaObj) objeto;
        return super.enviar();
    }
}
