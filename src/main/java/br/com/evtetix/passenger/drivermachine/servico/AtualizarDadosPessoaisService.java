/*
 * Posts the passenger's personal data update: user id, login, operation, gender and cpf go as five
 * flat parameters, and the reply is parsed as a TratarPassageiroObj. prepareToSend reads the
 * object that enviar stored, so enviar must run before the parameters are built.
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
 * Updates the passenger's cpf or genero (op "update").
 */
public class AtualizarDadosPessoaisService extends CoreCommJ {
    private final static String URL = "passageiro/tratarPassageiro";
    private final static String USER_ID = "user_id";
    private final static String LOGIN = "login";
    private final static String OP = "op";
    private final static String GENERO = "genero";
    private final static String CPF = "cpf";
    private TratarPassageiroObj objeto;

    public AtualizarDadosPessoaisService(Context ctx, ICallback callback) {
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
        // The operation name comes from the request object, not from this class, so the caller has
        // to set it.
        addParam(entrada, OP, objeto.getOp());
        addParam(entrada, GENERO, objeto.getGenero());
        // addParam is called for both genero and cpf on every send, whichever one the caller
        // filled in; this class does not choose between them.
        addParam(entrada, CPF, objeto.getCpf());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarPassageiroObj) objeto;
        return super.enviar();
    }
}
