package br.com.evtetix.passenger.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Like ICallback, plus falhaConexao: true only when no reply came (obj is then null); when false,
 * obj is the parsed reply.
 */
public interface ICallback2 extends BaseCallback {
	void callback(String erro, Serializable obj, boolean falhaConexao);
}
