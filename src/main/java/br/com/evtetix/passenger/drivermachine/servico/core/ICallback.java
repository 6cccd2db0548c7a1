package br.com.evtetix.passenger.drivermachine.servico.core;

import java.io.Serializable;

/**
 * erro is null on success. On a reply with success=false erro holds the reply's error text and obj
 * is still the parsed reply; on a failed connection obj is null.
 */
public interface ICallback<T extends Serializable> extends BaseCallback {
	void callback(String erro, T obj);
}
