package br.com.evtetix.passenger.drivermachine.servico.core;

/**
 * For POSTs that may have reached the server although no reply came (timeout, connection dropped
 * while waiting): onIncompletePost is called instead of callback, so the caller can check the
 * server state before sending again.
 */
public interface ICallbackIncompletePost extends ICallback {
	void onIncompletePost(Throwable t);
}
