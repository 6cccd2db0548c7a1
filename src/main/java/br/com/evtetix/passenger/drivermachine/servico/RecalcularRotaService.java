/*
 * Asks "solicitacao20/recalculoRota" to recalculate the route of the current ride and writes each
 * step to the ride log. enviar logs the call and starts the request. prepareToSend takes the FCM
 * token, client ID and request ID from saved setup objects, ignoring the object passed to enviar.
 * prepareToReceive parses the reply and then logs either the collected errors or the driver
 * position. Progress and error display are both off, so only the caller's callback reacts to the
 * outcome.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.servico.core.LatLngJsonAdapter;
import br.com.evtetix.passenger.drivermachine.util.LogCorrida;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RecalcularRotaService extends CoreCommJ {
    private final static String URL = "solicitacao20/recalculoRota";
    private RecalculoRotaObj objeto;
    private final static String USER_ID = "user_id";
    private final static String CLIENTE_ID = "cliente_id";
    private final static String SOLICITACAO_ID = "solicitacao_id";

    public RecalcularRotaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, true);
        setShowProgress(false);
        setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        // LatLngJsonAdapter is registered so that LatLng values in the reply are read through that
        // adapter.
        Gson gson = new GsonBuilder().registerTypeAdapter(LatLng.class, new LatLngJsonAdapter()).create();
        objeto = gson.fromJson(json, RecalculoRotaObj.class);
        // The log is written after parsing and before returning, so it describes the same object
        // the callback receives.
        registrarRespostaNoLogCorrida();
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> entrada = new HashMap<>();
        addParam(entrada, USER_ID, FcmConfigObj.carregar(ctx).getToken());
        addParam(entrada, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
        addParam(entrada, SOLICITACAO_ID, SolicitacaoSetupObj.carregar(ctx).getSolicitacaoID());
        return entrada;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (RecalculoRotaObj) objeto;
        LogCorrida.getInstance().registrarMensagem(ctx, "Acionando API " + URL + "...");
        return super.enviar();
    }

    /**
     * Collects every error source into one text, each entry followed by "; ". Errors are logged in
     * preference to a response, and a reply with neither is logged as null. Example: errorMessage
     * "X" plus one validation error with field "f" and message "m" gives "X; f - m; ".
     */
    private void registrarRespostaNoLogCorrida() {
        // A null parse result, which Gson returns for an empty body, is not logged at all.
        if (objeto == null) return;

        RecalculoRotaObj.RecalculoRotaJson response = objeto.getResponse();
        StringBuilder mensagemErro = new StringBuilder();

        if (!Util.ehVazio(objeto.getErrorMessage())) {
            mensagemErro.append(objeto.getErrorMessage()).append("; ");
        }

        if (!Util.ehVazio(objeto.getErros())) {
            for (String erro : objeto.getErros()) {
                mensagemErro.append(erro).append("; ");
            }
        }

        if (!Util.ehVazio(objeto.getValidationErrors())) {
            for (ValidationErrors validationErrors : objeto.getValidationErrors()) {
                mensagemErro.append(validationErrors.getField()).append(" - ").append(validationErrors.getMessage()).append("; ");
            }
        }

        // Any error text wins even when a response is also present, so a reply that carries both
        // is logged only as an error.
        if (!Util.ehVazio(mensagemErro.toString())) {
            LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu erro da API " + URL + ": " + mensagemErro);
        } else if (response != null) {
            String stringResponse = " LatLng condutor: " + response.getLatLngCondutor();
            LogCorrida.getInstance().registrarMensagem(ctx, "Recebeu resposta da API " + URL + ": " + stringResponse);
        } else {
            LogCorrida.getInstance().registrarMensagem(ctx, "Resposta da API " + URL + " nula");
        }
    }
}
