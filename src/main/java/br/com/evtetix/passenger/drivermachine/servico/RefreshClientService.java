/*
 * Posts a stored login and password to "passageiro/login" again to refresh the passenger's
 * session, with progress and error display off. enviar must store a LoginObj first, because both
 * prepareToSend and prepareToReceive read that field. The parsed reply replaces the stored object,
 * and the password from the request is copied onto it.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RefreshClientService extends CoreCommJ {
    private final static String URL_LOGIN = "passageiro/login";
    private final static String LOGIN = "login";
    private final static String SENHA = "senha";
    private final static String USER_ID = "user_id";
    private LoginObj objeto;

    public RefreshClientService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The password is read before the field is overwritten. This step dereferences the object
        // set by enviar, so enviar has to run first.
        String senha = objeto.getSenha();
        objeto = gson.fromJson(json, LoginObj.class);
        objeto.setSenha(senha);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        // All three values come from the LoginObj given to enviar, not from saved setup.
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, LOGIN, objeto.getLogin());
        addParam(entrada, SENHA, objeto.getSenha());

        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LoginObj) objeto;
        return super.enviar();
    }
}
