/*
 * Sends a password-reset request while showing progress. enviar stores the EsqueciSenhaObj,
 * prepareToSend sends the user id, the login and its type, and the reply is parsed into the same
 * class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a password reset of the login (e-mail or phone).
 */
public class EsqueciSenhaService extends CoreCommJ {
    private final static String URL = "passageiro/esqueciSenha";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private final static String TIPO_LOGIN = "tipo_login";
    /**
     * Set only in enviar(DefaultObj), and prepareToSend dereferences it.
     */
    private EsqueciSenhaObj objeto;

    public EsqueciSenhaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, EsqueciSenhaObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, LOGIN, objeto.getLogin());
        // tipo_login travels with login, and both are read from the same object, so the caller
        // must set them together.
        addParam(entrada, TIPO_LOGIN, objeto.getTipoLogin());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // Another DefaultObj subtype fails this cast before sending.
        this.objeto = (EsqueciSenhaObj) objeto;
        return super.enviar();
    }
}
