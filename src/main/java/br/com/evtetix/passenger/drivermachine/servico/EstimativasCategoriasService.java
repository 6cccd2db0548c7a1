/*
 * Requests price and time estimates per category for a route, showing progress but not errors.
 * enviar stores an EstimativasCategoriasObj, and prepareToSend flattens it into form fields. Two
 * of those fields are themselves JSON text built with Gson, one for the stops list and one for the
 * filter map. The reply is parsed into the same class.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the categories with their estimates for a route. The stops (last one = destination) go
 * in latlng_paradas as a JSON array of {"lat", "lng"}; the active filters in filtros_solicitacao
 * as a JSON object identifier -> boolean.
 */
public class EstimativasCategoriasService extends CoreCommJ {
    private final static String URL = "solicitacao20/estimativasCategorias";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String LAT_PARTIDA = "lat_partida";
    private final static String LNG_PARTIDA = "lng_partida";
    private final static String LATLNG_PARADAS = "latlng_paradas";
    private final static String FILTROS_SOLICITACAO = "filtros_solicitacao";
    private final static String DATA = "data";
    private final static String HORA = "hora";
    private final static String CODIGO_CUPOM = "codigo_cupom";
    /**
     * Set only by enviar(DefaultObj), and prepareToSend reads it unchecked.
     */
    private EstimativasCategoriasObj objeto;

    /**
     * Takes an ICallback2 where the other services in this package take an ICallback.
     */
    public EstimativasCategoriasService(Context ctx, ICallback2 callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, EstimativasCategoriasObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getClienteId());
        addParam(entrada, LAT_PARTIDA, objeto.getLatPartida());
        addParam(entrada, LNG_PARTIDA, objeto.getLngPartida());
        // Stops are optional. With a null list the latlng_paradas key is left out, while an empty
        // list still sends the text [].
        if (objeto.getLatlngParadas() != null) {
            List<Map<String, Double>> paradas = new ArrayList<>();
            // Each stop keeps its position in the array, and a null stop still takes a slot, so
            // the last entry stays the destination.
            for (EnderecoObj e : objeto.getLatlngParadas()) {
                Map<String, Double> p = new HashMap<>();
                // Example: a single stop at lat -23.5 and lng -46.6 becomes the text
                // [{"lat":-23.5,"lng":-46.6}], with key order following the HashMap.
                p.put("lat", e == null ? null : e.getLat());
                p.put("lng", e == null ? null : e.getLng());
                paradas.add(p);
            }
            // The whole list goes as one JSON string in a single field, not as repeated form
            // fields.
            addParam(entrada, LATLNG_PARADAS, gson.toJson(paradas));
        }
        if (objeto.getFiltrosSolicitacao() != null) {
            // Gson serializes the filter map as it stands; for example, a map holding key x mapped
            // to true becomes {"x":true}. A null map omits the key.
            addParam(entrada, FILTROS_SOLICITACAO, gson.toJson(objeto.getFiltrosSolicitacao()));
        }
        // Date, time and coupon are passed through exactly as the object holds them.
        addParam(entrada, DATA, objeto.getData());
        addParam(entrada, HORA, objeto.getHora());
        addParam(entrada, CODIGO_CUPOM, objeto.getCodigoCupom());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast throws ClassCastException for any other DefaultObj subtype, before any field is
        // built.
        this.objeto = (EstimativasCategoriasObj) objeto;
        return super.enviar();
    }
}
