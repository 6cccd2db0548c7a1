/*
 * Fetches a driving route between two GPS points on its own thread from the Google Directions JSON
 * API and hands the parsed RotasObj to a callback. run builds the query, logs a Firebase Analytics
 * event when the context leads to the application, reads the response line by line and lets
 * RotasObj parse it. A read failure is reported as a RotasObj with its error flag set. An
 * interruption during reading is reported as a null result.
 */
package br.com.evtetix.passenger.drivermachine.servico.rota;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.CustomApplication;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuscarRotaThread extends Thread {
	private static final String URL_BASICA = "https://maps.googleapis.com/maps/api/directions/json?";
	private static String URL_ORIGEM = "origin=";
	private static String URL_DESTINO = "&destination=";
	private static String URL_SUFIXO = "&mode=driving&alternatives=false&units=metric&sensor=false";
	private static String URL_CHAVE = "&key=";
	private GPSDataObj origem;
	private GPSDataObj destino;
	private ICallback callback;
	private RotasObj rotas;
	private Context context;

	public BuscarRotaThread(GPSDataObj origem, GPSDataObj destino, Context context, ICallback callback) {
		this.origem = origem;
		this.destino = destino;
		this.callback = callback;
		this.context = context;
	}

	@Override
	public void run() {
		// Coordinates go in as latitude,longitude, e.g.
		// origin=-23.5,-46.6&destination=-23.6,-46.7, followed by the fixed suffix.
		final String URL = URL_BASICA + URL_ORIGEM + origem.getLatitudeString() + "," +
				origem.getLongitudeString() + URL_DESTINO + destino.getLatitudeString() +
				"," + destino.getLongitudeString() + URL_SUFIXO;

		if(context != null) {
			CustomApplication app;
			// The application is reached through an activity or through the context itself; any
			// other context type skips the analytics event.
			if (BaseFragmentActivity.class.isAssignableFrom(context.getClass())) {
				app = (CustomApplication) ((BaseFragmentActivity) context).getApplication();
			} else if (CustomApplication.class.isAssignableFrom(context.getClass())) {
				app = (CustomApplication) context;
			} else {
				app = null;
			}
			if (app != null)
				Util.logFAEvent(app.getDefaultFirebaseAnalyticsInstance(),
						context.getString(R.string.fa_consumo_google),
						context.getString(R.string.fa_consumo_google_directions),
						null, null);
		}

		rotas = new RotasObj();
		HttpURLConnection conn = null;
		BufferedReader contentReader = null;
		StringBuilder textoJson = null;
		String linha;
		boolean cancelado = false;
		try {
			// The fixed Google host prefix is swapped for the base URL from Util.getURLGoogle
			// before connecting.
			conn = (HttpURLConnection) (new URL(URL.replace("https://maps.googleapis.com/", Util.getURLGoogle(context)))).openConnection();
			contentReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			textoJson = new StringBuilder(8192);
			while ((linha = contentReader.readLine()) != null && !cancelado) {
				// interrupted() also clears the thread's interrupt flag; the line just read is
				// still appended, and the loop stops at the next check.
				cancelado = interrupted();
				textoJson.append(linha);
			}
		} catch (Exception e) {
			rotas.setErro(true);
		} finally {
			try {
				if (contentReader != null)
					contentReader.close();
				conn.disconnect();
				// Parsing runs only when the read neither failed nor was interrupted; exceptions
				// from it fall into the catch below.
				if (!rotas.isErro() && !cancelado)
					rotas.calcularRota(textoJson.toString());
			} catch (Exception e1) {
				// falhas ao fechar a conexão ou ao calcular a rota são ignoradas
			}
		}
		try {
			if(!cancelado)
				callback.callback(null, rotas);
			else
				callback.callback(null, null);
		} catch (Exception e) {
			// exceções lançadas pela callback são ignoradas
		}
	}
}
