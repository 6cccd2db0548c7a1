/*
 * Submits password credentials to an existing self-service login flow at "self-service/login",
 * with no session token and no progress display. enviar stores a ShadowLoginObj. prepareToSend
 * turns it into flow, identifier, method and password parameters. buildAndSendHttpPost then moves
 * the flow ID into the query string and posts the remaining parameters as a JSON body. The reply
 * is parsed into ShadowLoginObj.
 */
package br.com.evtetix.passenger.drivermachine.servico;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.json.ShadowLoginObj;
import br.com.evtetix.passenger.drivermachine.servico.core.BaseCallback;
import br.com.evtetix.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ShadowLoginService extends CoreCommJ {
    private final static String URL_LOGIN = "self-service/login";
    /**
     * Used both as the parameter key in prepareToSend and as the query-string name in
     * buildAndSendHttpPost.
     */
    public final static String FLOW = "flow";
    private final static String IDENTIFIER = "identifier";
    private final static String METHOD = "method";
    private final static String PASSWORD = "password";
    private ShadowLoginObj objeto;

    public ShadowLoginService(Context ctx, BaseCallback callback) {
        super(ctx, callback, URL_LOGIN, false);
        super.setSendSessionToken(false);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String json) {
        Gson gson = new Gson();
        objeto = gson.fromJson(json, ShadowLoginObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();
        addParam(params, FLOW, objeto.getFlowId());
        addParam(params, IDENTIFIER, objeto.getIdentifier());
        // The method value is the constant "password", which is the same text as the password
        // parameter key.
        addParam(params, METHOD, PASSWORD);
        addParam(params, PASSWORD, objeto.getPassword());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = (ShadowLoginObj) objeto;
        return super.enviar();
    }

    @Override
    public void tratarUrl() {
        instanceUrl = URL.replace("api/", "");
    }

    @Override
    protected void buildAndSendHttpPost(HttpPost post) {
        // Runs first so that instanceUrl is set before the target URL is built below.
        tratarUrl();

        // o flow vai na query string, o restante vai no corpo JSON
        Object flowId = parametrosEntrada.get(FLOW);
        // For example, flow ID "abc" gives "?flow=abc". The value is concatenated as is, and a
        // missing entry yields "?flow=null".
        String query = "?" + FLOW + "=" + flowId;
        // Removed so the flow ID appears only in the query and not in the JSON body. The log line
        // below therefore lists only the remaining keys.
        parametrosEntrada.remove(FLOW);

        post.addHeader("Content-Type", "application/json");

        Gson gson = new Gson();
        String json = gson.toJson(parametrosEntrada);

        StringEntity stringEntity = null;

        try {
            // If this throws, the exception goes to CrashUtil and stringEntity stays null for the
            // post below.
            stringEntity = new StringEntity(json, "UTF-8");
        } catch (Exception e) {
            CrashUtil.logException(e);
        }
        Util.log("POST --- " + getClass().getSimpleName());
        // Logs the target URL and the parameter names only, not their values.
        CrashUtil.log(instanceUrl + url_service + " - " + parametrosEntrada.keySet().toString());
        // Only the headers of post are passed along, including the Content-Type set above. The
        // post object itself is not sent.
        client.post(ctx, instanceUrl + url_service + query, post.getAllHeaders(), stringEntity, null, responseHandler);
    }
}
