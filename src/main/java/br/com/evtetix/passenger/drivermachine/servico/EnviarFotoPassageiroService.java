/*
 * Uploads the passenger's photo while showing progress. enviar stores the EnviarFotoPassageiroObj,
 * prepareToSend encodes its bytes into a text field next to the user id, and the reply is parsed
 * into the same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;
import android.util.Base64;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EnviarFotoPassageiroObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the passenger photo: the JPEG bytes go as Base64 text (no line breaks) in foto_passageiro.
 */
public class EnviarFotoPassageiroService extends CoreCommJ {
    private final static String URL = "passageiro/enviarFoto";
    private final static String USER_ID = "user_id";
    private final static String FOTO_PASSAGEIRO = "foto_passageiro";
    /**
     * Set only by enviar(DefaultObj), and prepareToSend reads it unchecked.
     */
    private EnviarFotoPassageiroObj objeto;

    public EnviarFotoPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, EnviarFotoPassageiroObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUserId());
        // A null photo skips encoding and passes null to addParam, so encodeToString is never
        // called with null.
        addParam(entrada, FOTO_PASSAGEIRO, objeto.getFotoPassageiro() == null ? null : Base64.encodeToString(objeto.getFotoPassageiro(), Base64.NO_WRAP));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast fails with ClassCastException for any other DefaultObj subtype, before the
        // upload starts.
        this.objeto = (EnviarFotoPassageiroObj) objeto;
        return super.enviar();
    }
}
