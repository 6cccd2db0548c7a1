package br.com.evtetix.passenger.drivermachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;
import br.com.evtetix.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.evtetix.passenger.drivermachine.util.CrashUtil;
import br.com.evtetix.passenger.drivermachine.util.ManagerUtil;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every JSON service. The subclass names the path (relative to Util.getURL, which ends with
 * "api/") and GET or POST, builds the parameters in prepareToSend and parses the reply in
 * prepareToReceive. GET sends the parameters in the query string, POST as form fields; a value
 * that is not a String, number or boolean goes as its JSON text. The reply reaches the callback
 * (ICallback, ICallback2 or ICallbackIncompletePost) on the thread that created the service.
 */
public abstract class CoreCommJ {

	public static final String SESSION_TOKEN_HEADER = "X-Session-Token";

	protected Context ctx;
	protected BaseCallback callback;
	protected boolean running;
	protected AsyncHttpResponseHandler responseHandler;
	protected Map<String, Object> parametrosEntrada;
	protected AsyncHttpClient client;
	/**
	 * Base URL of the server (Util.getURL), ends with "api/".
	 */
	protected String URL;
	/**
	 * Base URL actually used; tratarUrl sets it (to URL unless a subclass changes it).
	 */
	protected String instanceUrl;
	protected String url_service;

	private final boolean get;
	private boolean showProgress = true;
	private boolean showError = true;
	private boolean sendSessionToken = true;
	private int tentativas;
	private ProgressDialog progressDialog;

	public CoreCommJ(Context ctx, BaseCallback callback, String urlService, boolean get) {
		this.ctx = ctx;
		this.callback = callback;
		this.url_service = urlService;
		this.get = get;
		this.URL = Util.getURL(ctx);
		this.instanceUrl = this.URL;
		this.client = new AsyncHttpClient();
	}

	protected abstract Map<String, Object> prepareToSend();

	protected abstract Serializable prepareToReceive(String json);

	/**
	 * Subclasses keep the object and call enviar().
	 */
	public boolean enviar(DefaultObj obj) {
		return enviar();
	}

	/**
	 * Returns false, without calling back, when the device is offline.
	 */
	public boolean enviar() {
		if (!ManagerUtil.isDeviceOnline(ctx)) {
			return false;
		}
		tentativas = 0;
		startComm();
		return true;
	}

	protected void startComm() {
		this.running = true;
		this.responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progress();
			}

			@Override
			public void onSuccess(String content) {
				tratarResposta(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				tratarFalha(error, content);
			}

			@Override
			public void onFinish() {
				if (!running) {
					hideProgress();
				}
			}
		};
		this.parametrosEntrada = prepareToSend();
		tratarUrl();
		if (get) {
			doGet();
		} else {
			HttpPost post = new HttpPost();
			String token = getSessionToken();
			if (token != null) {
				post.addHeader(SESSION_TOKEN_HEADER, token);
			}
			buildAndSendHttpPost(post);
		}
	}

	protected void doGet() {
		Util.log("GET --- " + getClass().getSimpleName());
		String token = getSessionToken();
		org.apache.http.Header[] headers = token == null ? null
				: new org.apache.http.Header[]{new org.apache.http.message.BasicHeader(SESSION_TOKEN_HEADER, token)};
		client.get(ctx, instanceUrl + url_service, headers, toRequestParams(parametrosEntrada), responseHandler);
	}

	/**
	 * Posts parametrosEntrada as form fields, with the headers the given post carries.
	 */
	protected void buildAndSendHttpPost(HttpPost post) {
		Util.log("POST --- " + getClass().getSimpleName());
		client.post(ctx, instanceUrl + url_service, post.getAllHeaders(), toRequestParams(parametrosEntrada), null, responseHandler);
	}

	public void tratarUrl() {
		instanceUrl = URL;
	}

	protected void addParam(Map<String, Object> m, String key, Object value) {
		if (value != null) {
			m.put(key, value);
		}
	}

	/**
	 * How many more times a failed GET is sent again. POSTs are never sent again.
	 */
	protected int getRetryCounter() {
		return 1;
	}

	protected String getProgressMessage() {
		return ctx.getString(R.string.carregando);
	}

	protected void progress() {
		if (!showProgress || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return;
		}
		try {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(ctx, null, getProgressMessage(), true, false);
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
	}

	public void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
		progressDialog = null;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setShowError(boolean showError) {
		this.showError = showError;
	}

	public void setSendSessionToken(boolean sendSessionToken) {
		this.sendSessionToken = sendSessionToken;
	}

	public boolean isRunning() {
		return running;
	}

	private String getSessionToken() {
		if (!sendSessionToken) {
			return null;
		}
		String token = ClienteSetupObj.carregar(ctx).getSessionToken();
		return token == null ? "" : token;
	}

	private RequestParams toRequestParams(Map<String, Object> parametros) {
		Map<String, String> valores = new HashMap<>();
		if (parametros != null) {
			Gson gson = new Gson();
			for (Map.Entry<String, Object> e : parametros.entrySet()) {
				Object v = e.getValue();
				if (v == null) {
					continue;
				}
				if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
					valores.put(e.getKey(), v.toString());
				} else {
					valores.put(e.getKey(), gson.toJson(v));
				}
			}
		}
		return new RequestParams(valores);
	}

	private void tratarResposta(String body) {
		Serializable obj;
		try {
			obj = prepareToReceive(body);
			if (obj == null) {
				throw new java.io.IOException("Resposta vazia");
			}
		} catch (Exception e) {
			CrashUtil.logException(e);
			entregarFalha(e);
			return;
		}
		String erro = null;
		if (obj instanceof DefaultObj && !((DefaultObj) obj).isSuccess()) {
			erro = ((DefaultObj) obj).getErrorMessage();
			if (erro == null) {
				erro = ctx.getString(R.string.erroinesperado);
			}
		}
		running = false;
		hideProgress();
		mostrarErro(erro);
		try {
			if (callback instanceof ICallback) {
				((ICallback) callback).callback(erro, obj);
			} else if (callback instanceof ICallback2) {
				((ICallback2) callback).callback(erro, obj, false);
			}
		} catch (Exception e) {
			// A callback pode ter lançado uma exception
			CrashUtil.logException(e);
		}
	}

	private void tratarFalha(Throwable error, String content) {
		// A reply with an HTTP error status that still carries the JSON envelope counts as a reply.
		if (error instanceof HttpResponseException && content != null && content.trim().startsWith("{")) {
			tratarResposta(content);
			return;
		}
		if (get && tentativas < getRetryCounter()) {
			tentativas++;
			doGet();
			return;
		}
		entregarFalha(error);
	}

	private void entregarFalha(Throwable error) {
		running = false;
		hideProgress();
		try {
			if (!get && callback instanceof ICallbackIncompletePost && podeTerChegado(error)) {
				((ICallbackIncompletePost) callback).onIncompletePost(error);
				return;
			}
			String erro = error == null ? null : error.getLocalizedMessage();
			if (erro == null || "null".equalsIgnoreCase(erro)) {
				erro = ctx.getString(R.string.mensagem_erros_conexao);
			}
			mostrarErro(erro);
			if (callback instanceof ICallback) {
				((ICallback) callback).callback(erro, null);
			} else if (callback instanceof ICallback2) {
				((ICallback2) callback).callback(erro, null, true);
			}
		} catch (Exception e) {
			// A callback pode ter lançado uma exception
			CrashUtil.logException(e);
		}
	}

	/**
	 * True when the request may have reached the server: the connection was made but no reply
	 * came. A refused connection or an unknown host means it did not.
	 */
	private static boolean podeTerChegado(Throwable error) {
		Throwable t = error;
		if (t instanceof ConnectException && t.getCause() != null) {
			t = t.getCause();
		}
		if (t instanceof ConnectException || t instanceof UnknownHostException || t instanceof HttpResponseException) {
			return false;
		}
		return t instanceof InterruptedIOException || t instanceof NoHttpResponseException || t instanceof SocketException;
	}

	private void mostrarErro(String erro) {
		if (erro == null || !showError || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			return;
		}
		try {
			Util.showMessageAviso(ctx, erro);
		} catch (Exception e) {
			CrashUtil.logException(e);
		}
	}
}
