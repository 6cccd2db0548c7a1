/*
 * Saves one address for the client. enviar stores a TratarEnderecoObj, prepareToSend sends its
 * user_id and its address serialized by Gson to a JSON string, and the reply is parsed back into a
 * TratarEnderecoObj. enviar must run before the send so that the stored object is set.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves an address of the client ("endereco" as one JSON parameter).
 */
public class TratarEnderecoService extends CoreCommJ {
    private final static String URL = "endereco/tratar";
    private final static String USER_ID = "user_id";
    private final static String ENDERECO = "endereco";
    /**
     * Read by prepareToSend; it is null until enviar sets it.
     */
    private TratarEnderecoObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public TratarEnderecoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, TratarEnderecoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, ENDERECO, gson.toJson(objeto.getEndereco()));
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (TratarEnderecoObj) objeto;
        return super.enviar();
    }
}
