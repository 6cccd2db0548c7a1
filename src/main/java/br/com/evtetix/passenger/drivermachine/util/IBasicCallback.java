package br.com.evtetix.passenger.drivermachine.util;

/**
 * Callback sem argumentos.
 */
public interface IBasicCallback {
    void callback();
}
