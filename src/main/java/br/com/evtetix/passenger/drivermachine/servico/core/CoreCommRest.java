/*
 * Sends one JSON body per doPost call through a single shared AsyncHttpClient and reports every
 * outcome through entregar, which passes the status, body and error to whichever ICallback3 is set
 * at that moment. A reply gives the server status and body, and an HTTP error status is read from
 * HttpResponseException. Other failures, and a body that cannot be encoded, give status 0.
 * setCallback3 can swap the receiver between calls, and a null receiver drops the result.
 */
package br.com.evtetix.passenger.drivermachine.servico.core;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.util.CrashUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;

/**
 * Plain JSON REST client (used for the SMS verification API): posts a JSON body to an absolute URL
 * and hands the HTTP status and the raw reply to the ICallback3.
 */
public class CoreCommRest {

	private static final String CONTENT_TYPE_JSON = "application/json";

	private final Context ctx;
	private ICallback3 callback3;
	private final Header[] headers;
	private final int defaultTimeoutSeconds;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public CoreCommRest(Context ctx, ICallback3 callback3, Header[] headers, int defaultTimeoutSeconds) {
		this.ctx = ctx;
		this.callback3 = callback3;
		this.headers = headers;
		this.defaultTimeoutSeconds = defaultTimeoutSeconds;
	}

	public ICallback3 getCallback3() {
		return callback3;
	}

	public void setCallback3(ICallback3 callback3) {
		this.callback3 = callback3;
	}

	/**
	 * headers null = the ones given to the constructor; timeoutSeconds <= 0 = the default one.
	 */
	public void doPost(String absoluteUrl, String jsonBody, Header[] headers, int timeoutSeconds) {
		// Seconds become milliseconds on the shared client, so each call sets its own timeout. For
		// example, timeoutSeconds 0 with a default of 30 gives 30000 ms.
		client.setTimeout((timeoutSeconds > 0 ? timeoutSeconds : defaultTimeoutSeconds) * 1000);
		StringEntity entity;
		try {
			// A null body is sent as an empty string. If the entity cannot be built, no request is
			// made and the callback gets status 0 with the exception.
			entity = new StringEntity(jsonBody == null ? "" : jsonBody, "UTF-8");
		} catch (Exception e) {
			CrashUtil.logException(e);
			entregar(0, null, e);
			return;
		}
		// Per-call headers replace the constructor's headers instead of being added to them.
		client.post(ctx, absoluteUrl, headers != null ? headers : this.headers, entity, CONTENT_TYPE_JSON,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						entregar(statusCode, content, null);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// content may still hold the server's error body, and it is passed on
						// unchanged along with the status.
						int status = error instanceof HttpResponseException
								? ((HttpResponseException) error).getStatusCode() : 0;
						entregar(status, content, error);
					}
				});
	}

	/**
	 * Exceptions thrown by the callback are logged here so they do not escape into the response
	 * handler.
	 */
	private void entregar(int status, String body, Throwable error) {
		if (callback3 == null) {
			return;
		}
		try {
			callback3.callback(status, body, error);
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
	}
}
