/*
 * Fetches a response as raw bytes instead of text. startComm installs a binary handler, builds the
 * request parameters with prepareToSend and issues a GET. Subclasses turn the bytes into a result
 * in prepareToReceive(Object), and the handler passes that result with any error message to the
 * callback.
 */
package br.com.evtetix.passenger.drivermachine.servico.core;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.Serializable;

public abstract class ImageCoreCommJ extends CoreCommJ {

	public ImageCoreCommJ(Context context, ICallback callback, String url) {
		super(context, callback, url, true);
	}

	@Override
	protected void startComm() {
		this.running = true;
		// The handler must exist before doGet runs, since it is what receives the response.
		this.responseHandler = new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int httpStatus, byte[] responseBody) {
				decodeResult(responseBody, null);
				running = false;
			}

			@Override
			public void onFailure(Throwable error, byte[] responseBody) {
				decodeResult(responseBody, error);
				running = false;
			}

			@Override
			public void onStart() {
				progress();
			}

			@Override
			public void onFinish() {
				hideProgress();
				running = false;
			}

			private void decodeResult(byte[] bytes, Throwable error) {
				hideProgress();
				// A byte array is not a String, so this call picks the abstract Object overload,
				// not the text one that returns null.
				Serializable result = prepareToReceive(bytes);
				String erro = null;
				if(error != null)
					erro = error.getLocalizedMessage();
				if(erro != null) {
					// An error whose message is the literal text null is reported as no error.
					if ("null".equalsIgnoreCase(erro))
						erro = null;
				}
				try {
					if (callback != null)
						((ICallback) callback).callback(erro, result);
				} catch (Exception e) {
					// A callback pode ter lançado uma exception
					CrashUtil.logException(e);
				}
			}
		};

		this.parametrosEntrada = prepareToSend();
		doGet();
	}

	@Override
	protected int getRetryCounter() {
		return 0;
	}

	@Override
	protected Serializable prepareToReceive(String json) {
		return null;
	}

	protected abstract Serializable prepareToReceive(Object responseBody);
}
