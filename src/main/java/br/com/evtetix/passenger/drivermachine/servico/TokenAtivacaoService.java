/*
 * Asks for the activation e-mail to be sent again, using the same login fields as the login call.
 * enviar stores a LoginObj, prepareToSend sends four of its fields, and the reply is parsed with
 * Gson into a LoginObj. Unlike the login service, the credentials are not copied onto the parsed
 * reply.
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

/**
 * Asks for the account activation e-mail again.
 */
public class TokenAtivacaoService extends CoreCommJ {
    private final static String URL = "passageiro/tokenAtivacao";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private final static String SENHA = "senha";
    private final static String VERSAO = "versao";
    /**
     * Read by prepareToSend; it is null until enviar is called.
     */
    private LoginObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public TokenAtivacaoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LoginObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, LOGIN, objeto.getLogin());
        addParam(entrada, SENHA, objeto.getSenha());
        addParam(entrada, VERSAO, objeto.getVersao());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LoginObj) objeto;
        return super.enviar();
    }
}
