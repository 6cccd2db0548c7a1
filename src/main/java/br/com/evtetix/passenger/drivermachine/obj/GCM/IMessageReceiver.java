/*
 * One callback that takes an untyped object and returns a boolean.
 */
package br.com.evtetix.passenger.drivermachine.obj.GCM;

public interface IMessageReceiver {
    boolean notificationCallback(Object object);
}
