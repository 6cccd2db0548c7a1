/*
 * Posts a passenger's ride-event record to "solicitacao/registroCorrida" with the user, client and
 * request IDs and the registro text. enviar stores the object, and prepareToSend reads it.
 * prepareToReceive parses the reply and puts the registro that was sent back onto it, so the
 * callback sees the submitted record next to the server's answer. Only progress display is
 * configured, so error display keeps the base-class setting.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RegistrarEventoCorridaPassageiroObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarEventoCorridaPassageiroService extends CoreCommJ {
    private final static String URL = "solicitacao/registroCorrida";
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    /**
     * The request ID is sent under the plain key "id".
     */
    private final static String SOLICITACAO_ID = "id";
    private final static String REGISTRO = "registro";
    private RegistrarEventoCorridaPassageiroObj objeto;
    /**
     * Holds the registro across the parse in prepareToReceive. It is written only there.
     */
    private String registro_aux;

    public RegistrarEventoCorridaPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Captured before the field is reassigned, because Gson builds a fresh object that does
        // not carry the request's registro.
        registro_aux = objeto.getRegistro();
        objeto = gson.fromJson(json, RegistrarEventoCorridaPassageiroObj.class);
        objeto.setRegistro(registro_aux);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, SOLICITACAO_ID, objeto.getId());
        addParam(entrada, REGISTRO, objeto.getRegistro());

        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RegistrarEventoCorridaPassageiroObj) objeto;
        return super.enviar();
    }
}
