/*
 * Sends a password change: user id, login, current password and new password go as four flat
 * parameters, and the reply is parsed into a TratarPassageiroObj. enviar stores the request object
 * and prepareToSend reads it, so enviar has to be called first.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the passenger's password.
 */
public class AtualizarSenhaService extends CoreCommJ {
    private final static String URL = "passageiro/atualizarSenha";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private final static String SENHA_ATUAL = "senha_atual";
    private final static String SENHA_NOVA = "senha_nova";
    private TratarPassageiroObj objeto;

    public AtualizarSenhaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TratarPassageiroObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, LOGIN, objeto.getLogin());
        // Both passwords are taken from the request object as given; this class does no comparison
        // or format check.
        addParam(entrada, SENHA_ATUAL, objeto.getSenha_atual());
        addParam(entrada, SENHA_NOVA, objeto.getSenha_nova());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // A DefaultObj that is not a TratarPassageiroObj fails this cast before anything is sent.
        this.objeto = (TratarPassageiroObj) objeto;
        return super.enviar();
    }
}
