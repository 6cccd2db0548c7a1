package br.com.evtetix.passenger.drivermachine.servico.core;

/**
 * Callback of CoreCommRest: the HTTP status (0 when no reply came), the raw reply body and the
 * error, if any.
 */
public interface ICallback3 extends BaseCallback {
	void callback(int httpStatus, String body, Throwable error);
}
