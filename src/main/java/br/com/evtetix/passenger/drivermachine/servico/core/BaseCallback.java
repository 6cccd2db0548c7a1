package br.com.evtetix.passenger.drivermachine.servico.core;

/**
 * Marker super-interface of every callback a service accepts. It declares no method, so
 * sub-interfaces with one method stay usable as lambdas.
 */
public interface BaseCallback {
}
