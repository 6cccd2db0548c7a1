/*
 * Fetches one page of the wallet statement. enviar stores an ObterExtratoCreditoObj, and
 * prepareToSend combines the stored client id, loaded through ctx, with the page start and size
 * from that object. The reply is parsed by Gson into an ObterExtratoCreditoObj. enviar must run
 * first so that the stored object is set.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a page of the wallet statement; cliente_id comes from the stored setup.
 */
public class ObterExtratoCreditosService extends CoreCommJ {
    private final static String URL = "carteira/extrato";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String POSICAO_PARTIDA = "posicao_partida";
    private final static String QTD = "qtd";
    /**
     * Supplies only posicao_partida and qtd; it is null until enviar sets it.
     */
    private ObterExtratoCreditoObj objeto;

    /**
     * Progress is on and the error flag keeps the base class setting.
     */
    public ObterExtratoCreditosService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ObterExtratoCreditoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        addParam(entrada, POSICAO_PARTIDA, objeto.getPosicaoPartida());
        addParam(entrada, QTD, objeto.getQtd());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ObterExtratoCreditoObj) objeto;
        return super.enviar();
    }
}
