/*
 * Subtype of IMessageReceiver with no added methods of its own.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {
}
