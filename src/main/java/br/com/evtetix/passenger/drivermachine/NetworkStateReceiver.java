package br.com.evtetix.passenger.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.evtetix.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;

/**
 * Avisa a tela que o registrou (se for um INetworkStatusChangeReceiver) quando a conexão muda.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof INetworkStatusChangeReceiver) {
            ((INetworkStatusChangeReceiver) context).networkStatusChangeCallback(ManagerUtil.isDeviceOnline(context));
        }
    }
}
