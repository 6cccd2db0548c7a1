/*
 * Base for polling executors. The constructor loads the stored config, request, taxi and client
 * setup through the context. Subclasses use those fields to send one poll in execute and choose
 * the wait before the next poll.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.TaxiSetupObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;

public abstract class ServiceExecutor {
    /**
     * Set by executeWithCallback. Subclasses decide when to call it and when to clear it.
     */
    protected ICallback singleCallCallback;

    protected Context context;
    protected FcmConfigObj confObj;
    protected SolicitacaoSetupObj solObj;
    protected TaxiSetupObj taxiSetupObj;
    protected ClienteSetupObj clienteSetupObj;

    public ServiceExecutor(Context context){
        this.context = context;
        this.confObj = FcmConfigObj.carregar(context);
        this.solObj = SolicitacaoSetupObj.carregar(context);
        this.taxiSetupObj = TaxiSetupObj.carregar(context);
        this.clienteSetupObj = ClienteSetupObj.carregar(context);
    }

    public abstract void execute();

    /**
     * The callback is stored before execute runs, so the reply triggered by that execute can reach
     * it.
     */
    public void executeWithCallback(ICallback callback){
        this.singleCallCallback = callback;
        execute();
    }

    public abstract int getTimeWaitingNextPolling();

}
