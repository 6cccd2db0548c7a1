/*
 * Broadcast receiver that passes each broadcast it gets on to the screen given to its constructor,
 * as a single online/offline flag from ManagerUtil.isDeviceOnline.
 */
package br.com.evtetix.passenger.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.evtetix.passenger.drivermachine.obj.GCM.INetworkStatusChangeReceiver;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;

/**
 * Avisa a tela que o registrou quando a conexão muda.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final INetworkStatusChangeReceiver tela;

    public NetworkStateReceiver(INetworkStatusChangeReceiver tela) {
        this.tela = tela;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The online state is checked again on each broadcast rather than read from the intent.
        tela.networkStatusChangeCallback(ManagerUtil.isDeviceOnline(context));
    }
}
