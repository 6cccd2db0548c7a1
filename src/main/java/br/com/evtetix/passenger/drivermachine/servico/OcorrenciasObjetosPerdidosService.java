/*
 * Fetches the lost-object reports for the current client from "objetoPerdido/index" through the
 * CoreCommJ request cycle. enviar stores the passed object and starts the request. prepareToSend
 * builds its parameters from the saved client setup, not from that stored object. prepareToReceive
 * parses the reply with Gson into OcorrenciasObjetosPerdidosObj, overwrites the stored field and
 * returns the parsed object as the result. A loading message is shown during the call, and error
 * display is switched off.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OcorrenciasObjetosPerdidosService extends CoreCommJ {
    private final static String URL = "objetoPerdido/index";
    private final static String CLIENTE_ID = "cliente_id";
    private OcorrenciasObjetosPerdidosObj objeto;

    public OcorrenciasObjetosPerdidosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, OcorrenciasObjetosPerdidosObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        // The client ID is reloaded from saved setup on every send, so a change to the saved
        // client applies to the next request.
        addParam(entrada, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (OcorrenciasObjetosPerdidosObj) objeto;
        return super.enviar();
    }

    @Override
    protected String getProgressMessage() {
        return ctx.getString(R.string.carregando);
    }
}
