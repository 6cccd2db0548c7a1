/*
 * Fetches the client's active ride and, through checkStatusSolicitacao, tells whether a request
 * that got no reply reached the server. That check loads the stored request and the stored client
 * and token, sends a query, and compares the returned ride's id and status with the stored ones.
 * It reports the outcome as an ErrConnStatusEnum through the caller's callback. The instance
 * methods follow the usual pattern: enviar stores the query object, prepareToSend reads its two
 * ids, and prepareToReceive parses the reply with Gson.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the client's current (or last) ride; response is null when there is none.
 */
public class ObterCorridaAtivaClienteService extends CoreCommJ {
    private final static String URL = "solicitacao/corridaAtiva";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String USER_ID = "user_id";
    /**
     * Set by enviar and read by prepareToSend.
     */
    private DetalhesCorridaClienteObj objeto;

    /**
     * Progress and error display are both off, so the status check runs without any visible
     * feedback.
     */
    public ObterCorridaAtivaClienteService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    /**
     * After a POST that got no reply: fetches the active ride and compares it with the stored one.
     * Calls back DIFF_STATUS when the server's ride differs (another ride, or another status, i.e.
     * the POST took effect), else SAME_STATUS (also when the query itself fails).
     */
    public static void checkStatusSolicitacao(final Context ctx, final ICallback callback) {
        // The stored id and status are read once, before the query, so the comparison is made
        // against the state saved before the reply arrives.
        final SolicitacaoSetupObj solSetupObj = SolicitacaoSetupObj.carregar(ctx);
        final String idGuardado = solSetupObj.getSolicitacaoID();
        final String statusGuardado = getStatus(solSetupObj.getSolicitacao());

        ObterCorridaAtivaClienteService service = new ObterCorridaAtivaClienteService(ctx, new ICallback() {
            @Override
            public void callback(String erro, Serializable obj) {
                // Defaults to SAME_STATUS, so a failed query, an error string or a reply of
                // another type all report no change.
                ErrConnStatusEnum resultado = ErrConnStatusEnum.SAME_STATUS;
                if (erro == null && obj instanceof DetalhesCorridaClienteObj) {
                    DetalhesCorridaClienteObj.DetalhesCorridaJson corrida = ((DetalhesCorridaClienteObj) obj).getResponse();
                    // No active ride on the server: if a ride id was stored, that ride ended or
                    // moved on, so the result is DIFF_STATUS; if none was stored, both sides agree
                    // on no ride and the result stays SAME_STATUS.
                    if (corrida == null) {
                        if (idGuardado != null) {
                            resultado = ErrConnStatusEnum.DIFF_STATUS;
                        }
                    } else if (idGuardado == null || !idGuardado.equals(corrida.getId())) {
                        resultado = ErrConnStatusEnum.DIFF_STATUS;
                    } else {
                        String status = getStatus(corrida);
                        // Same id: the statuses are compared null-safely, so two nulls count as
                        // equal and one null against a value counts as different.
                        if (status != null ? !status.equals(statusGuardado) : statusGuardado != null) {
                            resultado = ErrConnStatusEnum.DIFF_STATUS;
                        }
                    }
                }
                // The error string is passed on together with the result, so the caller can tell a
                // failed query from a real SAME_STATUS.
                if (callback != null) {
                    callback.callback(erro, resultado);
                }
            }
        });
        DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
        // The client id and token are read from storage at call time, not from the caller.
        obj.setCliente_id(ClienteSetupObj.carregar(ctx).getClienteID());
        obj.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        // When enviar returns false, no reply callback is expected, so the caller is answered
        // right away with SAME_STATUS and no error.
        if (!service.enviar(obj) && callback != null) {
            callback.callback(null, ErrConnStatusEnum.SAME_STATUS);
        }
    }

    /**
     * Accepts any SolicitacaoJson, so it works for both the stored request and the returned ride;
     * it returns null when the request or its status object is missing.
     */
    private static String getStatus(SolicitarTaxiObj.SolicitacaoJson solicitacao) {
        if (solicitacao == null || solicitacao.getStatusSolicitacao() == null) {
            return null;
        }
        return solicitacao.getStatusSolicitacao().getStatus();
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, DetalhesCorridaClienteObj.class);
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, CLIENTE_ID, objeto.getCliente_id());
        addParam(entrada, USER_ID, objeto.getUser_id());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (DetalhesCorridaClienteObj) objeto;
        return super.enviar();
    }
}
