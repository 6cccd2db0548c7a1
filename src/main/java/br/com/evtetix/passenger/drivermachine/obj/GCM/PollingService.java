/*
 * Base Android service that runs a polling loop on its own thread. startService records the app
 * type and starts a new thread running the subclass's run. stopService sets stop and interrupts
 * that thread. run reads stop and keepRunning to decide whether the loop continues after an error,
 * and isActive reports the inverse of stop.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

import android.app.Service;
import android.content.Intent;

import br.com.evtetix.passenger.drivermachine.obj.enumerator.AppTypeEnum;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import java.io.Serializable;

abstract public class PollingService extends Service implements Runnable, ICallback {
    public static final int TIME_WAITING_UNTIL_NEXT_POLLING_SECONDS = 10;

    protected boolean stop = false;
    protected boolean keepRunning = false;
    protected Thread t = null;

    protected AppTypeEnum appType;

    /**
     * Setting stop before the interrupt makes the loop exit when its current pass ends, even if
     * the interrupt is swallowed by a catch inside run.
     */
    public void stopService(){
        stop = true;
        keepRunning = false;
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
    }

    public void startService(AppTypeEnum appType){
        this.appType = appType;

        // A start while a thread is still alive logs an error and interrupts the old thread, then
        // starts a new one anyway. keepRunning is reset to false right after.
        if(!stop && t != null && t.isAlive()){
            CrashUtil.logException(new Exception("Polling service sendo iniciado novamente"));
            keepRunning = true;
            t.interrupt();
        }
        try {
            stop = false;
            keepRunning = false;
            t = new Thread(this);
            t.start();
        }catch (Throwable e){
            CrashUtil.logException(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void callback(String key, Serializable obj) {
        // Null replies are dropped here instead of being forwarded.
        if(obj != null){
            MessageController.getInstance(this).notificationFromPollingArrived(obj);
        }
    }

    /** The service is starting, due to a call to startService() */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return Service.START_STICKY;
    }

    public boolean isActive(){
        return !stop;
    }

}
