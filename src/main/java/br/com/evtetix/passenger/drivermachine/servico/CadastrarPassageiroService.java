/*
 * Sends a new passenger's sign-up form and reads the reply as a login. enviar(DefaultObj) stores
 * the CadastroPassageiroObj, then hands over to CoreCommJ.enviar(). The prepareToSend and
 * prepareToReceive overrides supply the form fields and the reply parser.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.CadastroPassageiroObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up of a passenger (CadastroActivity): POST passageiro/tratarPassageiro with op "insert";
 * the reply is the login of the new account (LoginObj).
 */
public class CadastrarPassageiroService extends CoreCommJ {
    private final static String URL_CADASTRO = "passageiro/tratarPassageiro";
    private final static String OP_INSERT = "insert";
    /**
     * Assigned only in enviar(DefaultObj), and prepareToSend dereferences it without a null check,
     * so a sign-up has to go through that overload.
     */
    private CadastroPassageiroObj objeto;

    public CadastrarPassageiroService(Context ctx, ICallback callback) {
        super(ctx, callback, URL_CADASTRO, false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // The reply type differs from the request type: the answer is parsed as a LoginObj for the
        // account just created.
        return new Gson().fromJson(json, LoginObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        // op is always the constant insert, and the keys after it copy the CadastroPassageiroObj
        // getters one to one.
        addParam(params, "op", OP_INSERT);
        addParam(params, "user_id", objeto.getUser_id());
        addParam(params, "nome", objeto.getNome());
        addParam(params, "email", objeto.getEmail());
        addParam(params, "telefone", objeto.getTelefone());
        addParam(params, "data_nascimento", objeto.getData_nascimento());
        addParam(params, "genero", objeto.getGenero());
        addParam(params, "senha", objeto.getSenha());
        addParam(params, "fb_access_token", objeto.getFb_access_token());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException for any other DefaultObj subtype, before anything is
        // sent.
        this.objeto = (CadastroPassageiroObj) objeto;
        return super.enviar();
    }
}
