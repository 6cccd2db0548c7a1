/*
 * Requests remote configuration and client data, writes the results into the stored
 * ClienteSetupObj, and reports only a success flag to an optional RefreshDataCallback.
 * refreshConfigData builds a BandeiraConfiguracaoObj request from the FCM token and the stored
 * bandeira id, adding the client id and position when logged in. Its callback merges the response
 * into the static cliObj, which is loaded just before the request. refreshDadosCliente sends an
 * empty LoginObj and, on a successful response, fills a freshly loaded setup from the login
 * payload. Both pass showProgress to their service before calling enviar.
 */
package br.com.evtetix.passenger.drivermachine.util;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.evtetix.passenger.drivermachine.obj.json.LoginObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.servico.ConfiguracaoService;
import br.com.evtetix.passenger.drivermachine.servico.ObterDadosClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.BaseCallback;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

import java.io.Serializable;

public class RefreshDataUtil {

    /**
     * Assigned only in refreshConfigData. The refreshDadosCliente callback loads its own setup
     * instance when the response arrives.
     */
    private static ClienteSetupObj cliObj;
    public static int MIN_DISTANCE_CONFIG = 50;

    public static void refreshConfigData(Context ctx, boolean showProgress, RefreshDataCallback callback) {
        // Passing null GPS means the request carries no lat/lng and setConfigPosition receives
        // null.
        refreshConfigData(ctx, null, showProgress, callback);
    }

    public static void refreshConfigData(Context ctx, GPSDataObj gpsUsuario, boolean showProgress, RefreshDataCallback callback) {
        // The callback reads this static field when the response arrives, so it uses whatever
        // instance the most recent call stored.
        cliObj = ClienteSetupObj.carregar(ctx);
        ConfiguracaoService service = new ConfiguracaoService(ctx, new ICallback() {
            @Override
            public void callback(String error, Serializable objSaida) {
                // Success stays false for a null output or an unsuccessful response, but the
                // callback still fires; the service's error string is not forwarded here.
                boolean success = false;
                if (objSaida != null) {
                    BandeiraConfiguracaoObj responseObj = (BandeiraConfiguracaoObj) objSaida;
                    if (responseObj.isSuccess()) {
                        success = true;
                        cliObj.carregarFromBandeiraConfiguracaoObj(ctx, responseObj);

                        // obtendo a posição de referência das configurações
                        cliObj.setConfigPosition(gpsUsuario);

                        // A fresh load reads the login state at response time, so
                        // configBeforeLogin becomes true when no client is logged in.
                        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(ctx);
                        cliObj.setConfigBeforeLogin(!clienteSetup.isLogado());
                    }
                }
                if (callback != null) {
                    callback.callback(null, success);
                }
            }
        });

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(ctx);

        BandeiraConfiguracaoObj objRequest = new BandeiraConfiguracaoObj();
        objRequest.setUser_id(fcmConfig.getToken());
        objRequest.setBandeira_id(clienteSetup.getBandeiraId());
        // The client id and coordinates are sent only for a logged-in client, and the coordinates
        // only when gpsUsuario is non-null.
        if (clienteSetup.isLogado()) {
            objRequest.setCliente_id(clienteSetup.getClienteID());
            if (gpsUsuario != null) {
                objRequest.setLat(gpsUsuario.getLatitude());
                objRequest.setLng(gpsUsuario.getLongitude());
            }
        }

        service.setShowProgress(showProgress);
        service.enviar(objRequest);
    }

    public static void refreshDadosCliente(Context ctx, boolean showProgress, RefreshDataCallback callback) {
        // Both the service and the callback use the application context, not the context passed
        // in.
        final Context appCtx = ctx.getApplicationContext();
        ObterDadosClienteService service = new ObterDadosClienteService(appCtx, new ICallback() {
            @Override
            public void callback(String error, Serializable objSaida) {
                boolean success = false;
                if (objSaida != null) {
                    LoginObj lgObjResposta = (LoginObj) objSaida;
                    // Success requires both isSuccess and a non-null response payload before the
                    // setup is updated.
                    if (lgObjResposta.isSuccess() && lgObjResposta.getResponse() != null) {
                        success = true;
                        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(appCtx);
                        clienteSetup.carregarFromLoginJson(appCtx, lgObjResposta.getResponse());
                    }
                }
                if (callback != null) {
                    // Unlike refreshConfigData, this passes the service's error string through to
                    // the caller.
                    callback.callback(error, success);
                }
            }
        });
        service.setShowProgress(showProgress);
        service.enviar(new LoginObj());
    }

    public interface RefreshDataCallback extends BaseCallback {
        void callback(String msg, boolean success);
    }
}
