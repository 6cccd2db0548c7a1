/*
 * Callback that gets a boxed Boolean connection flag, which may be null.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean hasConnection);
}
