/*
 * Reports an object the passenger lost on a ride, showing progress meanwhile. enviar stores an
 * InformarObjetoPerdidoObj, and prepareToSend sends the client and ride ids together with the
 * description, the contact phone and the reported date. The reply is parsed into the same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.InformarObjetoPerdidoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports an object lost on one of the client's rides. The reply carries the new occurrence.
 */
public class InformarObjetoPerdidoService extends CoreCommJ {
    private final static String URL = "objetoPerdido/informar";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    private final static String DESCRICAO = "descricao";
    private final static String TELEFONE_CONTATO = "telefone_contato";
    private final static String DATA_INFORMADA = "data_informada";
    /**
     * Set only by enviar(DefaultObj), and prepareToSend reads it unchecked.
     */
    private InformarObjetoPerdidoObj objeto;

    public InformarObjetoPerdidoService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, InformarObjetoPerdidoObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, SOLICITACAO_ID, objeto.getSolicitacao_id());
        addParam(entrada, DESCRICAO, objeto.getDescricao());
        addParam(entrada, TELEFONE_CONTATO, objeto.getTelefone_contato());
        // data_informada goes out as the object holds it; no date formatting happens in this
        // class.
        addParam(entrada, DATA_INFORMADA, objeto.getData_informada());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException for any other DefaultObj subtype.
        this.objeto = (InformarObjetoPerdidoObj) objeto;
        return super.enviar();
    }
}
