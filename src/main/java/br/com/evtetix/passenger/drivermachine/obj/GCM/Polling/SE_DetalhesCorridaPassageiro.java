/*
 * Asks the server for the client's current ride details and passes each reply to
 * MessageController. execute builds a request from the token, client ID and request ID that
 * ServiceExecutor loaded, then sends it through a service created on first use. The reply callback
 * updates the shared polling interval when the reply succeeds and logs malformed replies.
 * getTimeWaitingNextPolling turns that interval into milliseconds for the caller's sleep.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.GCM.MessageController;
import br.com.evtetix.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.evtetix.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;

public class SE_DetalhesCorridaPassageiro extends ServiceExecutor {

    public static final int DEFAULT_POLLING_INTERVAL_SECONDS = 10;
    /**
     * This field is static, so all instances share it. It stays null until a successful reply sets
     * it to the server's interval in seconds.
     */
    public static Integer polling_interval;

    private DetalhesCorridaClienteService service;

    public SE_DetalhesCorridaPassageiro(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        // The request is rebuilt on every call from the setup objects the constructor loaded, so
        // values stored after construction are not picked up.
        DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj(confObj.getToken(), clienteSetupObj.getClienteID(), solObj.getSolicitacaoID());

        // The service is created once per executor and reused by later execute calls on the same
        // instance.
        if(service == null) {
            service = new DetalhesCorridaClienteService(context, new ICallback() {
                @Override
                public void callback(String key, Serializable obj) {
                    // Every reply, including null or wrongly typed ones, is forwarded before it is
                    // checked.
                    MessageController.getInstance(context).notificationFromPollingArrived(obj);

                    if(obj instanceof DetalhesCorridaClienteObj){
                        DetalhesCorridaClienteObj detalhesObj = (DetalhesCorridaClienteObj) obj;
                        if(detalhesObj.isSuccess() && detalhesObj.getResponse() != null){
                            // If the server sends no interval, this leaves polling_interval null,
                            // and the default applies again.
                            polling_interval = detalhesObj.getResponse().getTempo_atualizacao();
                        } else{
                            CrashUtil.log("Objeto isSuccess: " + detalhesObj.isSuccess());
                            CrashUtil.log("Objeto response != null: "+ (detalhesObj.getResponse() != null));

                            CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta com erro"));
                        }
                    } else{
                        if(obj == null){
                            CrashUtil.log("Objeto nulo");
                        }
                        CrashUtil.logException(new Exception("SE_Detalhes: Obj resposta nulo ou inconsistente com o tipo definido"));
                    }
                    // The one-shot callback from executeWithCallback fires for the first reply and
                    // is then cleared, so later replies do not reach it.
                    if(singleCallCallback != null){
                        singleCallCallback.callback(key, obj);
                        singleCallCallback = null;
                    }
                }
            });
        }
        service.enviar(obj);
    }

    @Override
    public int getTimeWaitingNextPolling() {
        // For example, a server interval of 15 gives 15000 ms, and with no interval yet the
        // default 10 gives 10000 ms.
        int tempoEspera = polling_interval != null ? polling_interval : DEFAULT_POLLING_INTERVAL_SECONDS;
        return tempoEspera * 1000;
    }
}
