/*
 * Fetches a route with BuscarRotaThread and moves the reply to the main thread. When at least one
 * route came back, it packs the start point, the route's points and the end point, with the
 * average duration and distance, into a three-slot array for the caller. A single lazily created
 * instance holds the current request's endpoints and callback.
 */
package br.com.evtetix.passenger.drivermachine.servico.rota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class DesenharRota {
	private static DesenharRota instance;
	private BuscarRotaThread rotaThread;
	/**
	 * Slot 0 holds the LatLng points, slot 1 the average duration and slot 2 the average
	 * distances; the same array is returned on every call.
	 */
	private Serializable[] returnObj = new Serializable[3];
	private GPSDataObj gpsInicio;
	private GPSDataObj gpsFim;
	private ICallback callback;

	private DesenharRota() {}

	public static DesenharRota getInstance() {
		if (instance == null) {
			instance = new DesenharRota();
		}
		return instance;
	}

	public void rotearPassageiroTaxista(LatLng[] pontos, final GoogleMap mapa, final Context context, final ICallback callback) {
		// GPSDataObj takes longitude first, then latitude.
		final GPSDataObj inicio = new GPSDataObj(pontos[0].longitude, pontos[0].latitude);
		final GPSDataObj fim = new GPSDataObj(pontos[1].longitude, pontos[1].latitude);
		rotaThread = new BuscarRotaThread(inicio, fim, context, new ICallback() {
			@Override
			public void callback(String s, final Serializable serializable) {
				// Posting to the main looper makes the caller's callback run on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (serializable != null) {
							RotasObj rotasObj = (RotasObj) serializable;
							if(rotasObj.getRotas().size() > 0) {
								// The single instance's fields take this request's values just
								// before drawing.
								gpsInicio = inicio;
								gpsFim = fim;
								DesenharRota.this.callback = callback;
								desenharRota(rotasObj);
								return;
							}
						}
						// A null result, from an interrupted fetch, or an empty route list is
						// reported as a null payload.
						callback.callback(null, null);
					}
				});
			}
		});
		rotaThread.start();
	}

	private void desenharRota(RotasObj rotasObj) {
		LatLng[] pontos;
		List<LatLng> rotaComLatLng = rotasObj.getRotaMinima();
		Util.log("DESENHANDO ROTA-----------");
		if (rotaComLatLng == null) {
			callback.callback(null, null);
			return;
		}
		// Two extra slots frame the route with the endpoints: three route points give five
		// entries, which are the start, the three points, then the end.
		pontos = new LatLng[rotaComLatLng.size() + 2];
		int i = 0;
		pontos[i++] = gpsInicio.getLatLng();
		for (LatLng l : rotaComLatLng) {
			pontos[i++] = l;
		}
		pontos[i] = new LatLng(gpsFim.getLatitude(), gpsFim.getLongitude());

		if(rotasObj.getRotas().size() > 0) {
			returnObj[1] = rotasObj.getMediaDuracao();
			returnObj[2] = rotasObj.getMediaDistancias();
		}
		returnObj[0] = pontos;
		callback.callback(null, returnObj);
	}
}
