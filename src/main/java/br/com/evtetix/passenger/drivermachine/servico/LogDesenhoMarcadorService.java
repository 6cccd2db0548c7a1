/*
 * Records how a driver marker was drawn on the map. Callers never build the service themselves:
 * they call one of the two static log overloads. Each overload starts from novoLog, which fills
 * client id, token and device time, then adds either the polled ride's data or an explicit
 * position with its flags. It then creates a fresh service, and enviar stores the object for
 * prepareToSend to turn into twelve form fields.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LogDesenhoMarcadorObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fire-and-forget diagnostic log of how the driver's marker was drawn: no progress, no error
 * shown, no callback.
 */
public class LogDesenhoMarcadorService extends CoreCommJ {
    private final static String URL = "log/desenhoMarcador";
    private final static String SOLICITACAO_ID = "solicitacao_id";
    private final static String STATUS_SOLICITACAO = "status_solicitacao";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    private final static String LAT_TAXI = "lat_taxi";
    private final static String LNG_TAXI = "lng_taxi";
    private final static String TEMPO_POSICAO_TAXI = "tempo_posicao_taxi";
    private final static String TEMPO_APARELHO = "tempo_aparelho";
    private final static String ALINHADO = "alinhado";
    private final static String ANIMADO = "animado";
    private final static String OBSERVACAO = "observacao";
    private final static String ORIGEM = "origem";
    /**
     * Set by enviar(DefaultObj) on a service instance that is used for one entry only.
     */
    private LogDesenhoMarcadorObj objeto;

    /**
     * Private, so instances exist only inside the static log methods, one per entry. The null
     * callback means nothing is notified of the reply.
     */
    private LogDesenhoMarcadorService(Context ctx) {
        super(ctx, null, URL, false);
        setShowProgress(false);
        setShowError(false);
    }

    /**
     * Logs the ride as polled (may be null: the stored ride's id is used) with a free text.
     */
    public static void log(Context ctx, DetalhesCorridaClienteObj.DetalhesCorridaJson corrida, String observacao) {
        try {
            // novoLog has already filled client id, token and device time. The lines below add
            // only the ride-specific fields.
            LogDesenhoMarcadorObj obj = novoLog(ctx);
            if (corrida != null) {
                obj.setSolicitacaoId(corrida.getId());
                // The status is read only when present, so a ride without status leaves it unset
                // instead of throwing.
                if (corrida.getStatusSolicitacao() != null) {
                    obj.setStatusSolicitacao(corrida.getStatusSolicitacao().getStatus());
                }
                obj.setLatTaxi(corrida.getLat_taxi());
                obj.setLngTaxi(corrida.getLng_taxi());
                obj.setOrigem(corrida.getApiOrigem());
            } else {
                // With no polled ride, only the stored ride id is known. Coordinates, status and
                // origin stay unset.
                obj.setSolicitacaoId(SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID());
            }
            obj.setObservacao(observacao);
            // Each entry gets its own service, so two log calls in a row never overwrite each
            // other's objeto.
            new LogDesenhoMarcadorService(ctx).enviar(obj);
        } catch (Exception e) {
            // Any Exception from loading settings, building the object or sending is logged here
            // and not rethrown, so the drawing code that calls log keeps running.
            CrashUtil.logException(e);
        }
    }

    /**
     * Logs a drawn marker position; codigo (e.g. "A1", "E2") tells which drawing step it was.
     */
    public static void log(Context ctx, String solicitacaoId, double latTaxi, double lngTaxi, boolean animado,
                           boolean alinhado, String codigo, String origem) {
        try {
            LogDesenhoMarcadorObj obj = novoLog(ctx);
            obj.setSolicitacaoId(solicitacaoId);
            // animado and alinhado are set only by this overload. Here codigo fills the observacao
            // field.
            obj.setLatTaxi(latTaxi);
            obj.setLngTaxi(lngTaxi);
            obj.setAnimado(animado);
            obj.setAlinhado(alinhado);
            obj.setObservacao(codigo);
            obj.setOrigem(origem);
            new LogDesenhoMarcadorService(ctx).enviar(obj);
        } catch (Exception e) {
            // As in the other overload, a failure is only logged and never reaches the caller.
            CrashUtil.logException(e);
        }
    }

    /**
     * Shared start of both overloads. Each call reloads client setup and FCM config, and the
     * user_id field carries the FCM token.
     */
    private static LogDesenhoMarcadorObj novoLog(Context ctx) {
        LogDesenhoMarcadorObj obj = new LogDesenhoMarcadorObj();
        obj.setClienteId(ClienteSetupObj.carregar(ctx).getClienteID());
        obj.setUserId(FcmConfigObj.carregar(ctx).getToken());
        // Device time in milliseconds since the epoch, taken when the entry is created rather than
        // when it is sent.
        obj.setTempoAparelho(System.currentTimeMillis());
        return obj;
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // The reply is parsed only as the base DefaultObj, since no callback consumes it.
        return new Gson().fromJson(json, DefaultObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(entrada, STATUS_SOLICITACAO, objeto.getStatusSolicitacao());
        addParam(entrada, CLIENTE_ID, objeto.getClienteId());
        addParam(entrada, USER_ID, objeto.getUserId());
        addParam(entrada, LAT_TAXI, objeto.getLatTaxi());
        addParam(entrada, LNG_TAXI, objeto.getLngTaxi());
        addParam(entrada, TEMPO_POSICAO_TAXI, objeto.getTempoPosicaoTaxi());
        addParam(entrada, TEMPO_APARELHO, objeto.getTempoAparelho());
        addParam(entrada, ALINHADO, objeto.isAlinhado());
        addParam(entrada, ANIMADO, objeto.isAnimado());
        addParam(entrada, OBSERVACAO, objeto.getObservacao());
        addParam(entrada, ORIGEM, objeto.getOrigem());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        // The cast fails with ClassCastException for any other DefaultObj subtype. Both static log
        // methods always pass a LogDesenhoMarcadorObj.
        this.objeto = (LogDesenhoMarcadorObj) objeto;
        return super.enviar();
    }
}
