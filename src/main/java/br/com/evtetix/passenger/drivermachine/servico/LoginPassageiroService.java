/*
 * Sends the passenger login and turns the JSON reply into a LoginObj with Gson. enviar stores the
 * request object and then starts the inherited send. prepareToSend builds the request map from
 * that object's fields, and prepareToReceive parses the reply and copies the credentials back onto
 * it. Both prepare methods read the stored object, so enviar must run first.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Passenger login (e-mail or phone and password, or a Facebook / SMS token). The reply's
 * response.id is the cliente_id of every later call.
 */
public class LoginPassageiroService extends CoreCommJ {
    private final static String URL_LOGIN = "passageiro/login";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private final static String SENHA = "senha";
    private final static String VERSAO = "versao";
    private final static String TIPO_LOGIN = "tipo_login";
    private final static String FB_ACCESS_TOKEN = "fb_access_token";
    private final static String SMS_CODE = "sms_code";
    private final static String TXM_SMS_TOKEN = "txm_sms_token";
    /**
     * Set only by enviar and read by both prepare methods; if either runs before enviar, the first
     * getter call throws NullPointerException.
     */
    private LoginObj objeto;

    /**
     * Both constructors differ only in the callback interface they pass up; each turns the
     * progress flag on and the error flag off.
     */
    public LoginPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        setShowProgress(true);
        setShowError(false);
    }

    public LoginPassageiroService(Context ctx, ICallback2 callback) {
        super(ctx, callback, URL_LOGIN, false);
        setShowProgress(true);
        setShowError(false);
    }

    /**
     * Gson yields null for an empty body, so the copy below is skipped and null goes back to the
     * caller instead of a half-filled object.
     */
    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // The credentials are not in the reply: they are copied onto the parsed object.
        LoginObj resposta = gson.fromJson(json, LoginObj.class);
        if (resposta != null) {
            resposta.setLogin(objeto.getLogin());
            resposta.setSenha(objeto.getSenha());
            resposta.setUser_id(objeto.getUser_id());
        }
        return resposta;
    }

    /**
     * All eight keys are handed to addParam whatever their values; which login type is in use is
     * decided by tipo_login and the token fields, not by leaving keys out.
     */
    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, LOGIN, objeto.getLogin());
        addParam(entrada, SENHA, objeto.getSenha());
        addParam(entrada, VERSAO, objeto.getVersao());
        addParam(entrada, TIPO_LOGIN, objeto.getTipoLogin());
        addParam(entrada, FB_ACCESS_TOKEN, objeto.getFbAccessToken());
        addParam(entrada, SMS_CODE, objeto.getSmsCode());
        addParam(entrada, TXM_SMS_TOKEN, objeto.getTxmSmsToken());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (LoginObj) objeto;
        return super.enviar();
    }
}
