/*
 * Hands out the executor used by the polling loop. It is a lazily created singleton whose
 * getService builds a new SE_DetalhesCorridaPassageiro on every call.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM.Polling;

import android.content.Context;

public class FactoryPollingService {

    private static FactoryPollingService instance;

    private FactoryPollingService(){

    }

    public static FactoryPollingService getInstance(){
        if(instance == null){
            instance = new FactoryPollingService();
        }
        return instance;
    }

    /**
     * Because every call returns a new executor, its cached service and its one-shot callback are
     * not carried over from one call to the next.
     */
    public ServiceExecutor getService(Context context){
        return getServicePassageiro(context);
    }

    private ServiceExecutor getServicePassageiro(Context context){
        return new SE_DetalhesCorridaPassageiro(context);
    }

}
