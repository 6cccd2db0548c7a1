package br.com.evtetix.passenger.drivermachine.util;

/**
 * Callback com um valor.
 */
public interface ISimpleCallback<T> {
    void callback(T valor);
}
