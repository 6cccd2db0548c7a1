/*
 * Redeems a coupon code for the current client at "solicitacao20/resgatarCupom". The code and
 * user_id come from the object passed to enviar, while the client ID is loaded from saved setup at
 * send time. The parsed reply replaces the stored object, and the submitted code is copied back
 * onto it so the callback knows which code the answer refers to. Progress is shown, and error
 * display is off.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ResgatarCupomService extends CoreCommJ {

    private final static String URL = "solicitacao20/resgatarCupom";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    private final static String CODIGO_CUPOM = "codigo_cupom";
    private ResgatarCupomObj objeto;

    public ResgatarCupomService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        // Read before the field is replaced, because the freshly parsed object has no code set.
        String cupom = objeto.getCodigoCupom();
        objeto = gson.fromJson(json, ResgatarCupomObj.class);
        objeto.setCodigoCupom(cupom);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, objeto.getUser_id());
        addParam(entrada, CODIGO_CUPOM, objeto.getCodigoCupom());
        addParam(entrada, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ResgatarCupomObj) objeto;
        return super.enviar();
    }
}
