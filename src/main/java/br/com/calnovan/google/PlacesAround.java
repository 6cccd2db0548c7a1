/*
 * Wraps the Places nearby search behind a singleton that is bound to the caller's context.
 * searchNearbyPlaces downloads the JSON for a prepared URL on the host from Util.getURLGoogle. It
 * turns each complete result tagged point_of_interest into an EnderecoJson holding the
 * coordinates, the place id, the name as nickname and the vicinity as address. getNearbyPlaces
 * replaces a missing location with GPS data and answers a radius below 1 with an empty list
 * through the callback. Otherwise it logs a Firebase Analytics event for Places usage when the
 * context leads to CustomApplication.
 */
package br.com.calnovan.google;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.BaseFragmentActivity;
import br.com.evtetix.passenger.drivermachine.CustomApplication;
import br.com.evtetix.passenger.drivermachine.R;
import br.com.evtetix.passenger.drivermachine.obj.json.ListaEnderecosObj.EnderecoJson;
import br.com.evtetix.passenger.drivermachine.servico.core.ICallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever.ParserJson;
import br.com.evtetix.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesAround {
	/**
	 * Placeholders are filled in order with API key, latitude, longitude and radius, and results
	 * are requested in Brazilian Portuguese.
	 */
	private static final String URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?key=%s&location=%s,%s&radius=%s&language=pt-BR";

	private Context context;
	private static PlacesAround instance;

	private PlacesAround() {}

	public static PlacesAround getInstance(Context context) {
		if (instance == null)
			instance = new PlacesAround();
		// Every call replaces the stored context, so the most recent caller's context serves all
		// later requests.
		instance.context = context;
		return instance;
	}

	private ArrayList<EnderecoJson> searchNearbyPlaces(String url){
		// Replaces the fixed Google host prefix with the one from Util.getURLGoogle, keeping the
		// same path and query.
		JSONObject json = ParserJson.getJSONfromURL(context, url.replace("https://maps.googleapis.com/", Util.getURLGoogle(context)));
		ArrayList<EnderecoJson> listaEnderecos = new ArrayList<>();
		if (json != null) {
			// A JSON error abandons the remaining results but keeps those already added, and a
			// status other than "OK" (case ignored) leaves the list empty.
			try {
				if(json.has("status") && "ok".equalsIgnoreCase(json.getString("status")) && (json.has("results"))){
					JSONArray results = json.getJSONArray("results");
					for(int i = 0, size = results.length(); i < size; i++){
						JSONObject place = (JSONObject) results.get(i);
						// Results lacking any of the four required fields are skipped rather than
						// failing the whole response.
						if(place == null || !place.has("types") || !place.has("vicinity") || !place.has("name") || !place.has("geometry"))
							continue;
						JSONArray types = place.getJSONArray("types");
						for(int j = 0, typeSize = types.length(); j < typeSize; j++) {
							// The break stops at the first matching type, so each place is added
							// at most once.
							if("point_of_interest".equalsIgnoreCase((String) types.get(j))){
								EnderecoJson enderecoJson = new EnderecoJson();
								JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
								// Coordinates are read through getString and parsed, which accepts
								// both numeric and quoted JSON values.
								Double lat = new Double(location.getString("lat"));
								Double lng = new Double(location.getString("lng"));
								enderecoJson.setLat(lat);
								enderecoJson.setLng(lng);
								enderecoJson.setPlaceId(place.optString("place_id"));
								enderecoJson.setApelido(place.getString("name"));
								enderecoJson.setEndereco(place.getString("vicinity"));
								listaEnderecos.add(enderecoJson);
								break;
							}
						}
					}

				}
			} catch (Exception ignored) { }
		}
		return listaEnderecos;
	}

	public void getNearbyPlaces(LatLng latLon, int radius, ICallback callback) {
		if(latLon == null) {
			// A null location is taken from the GPS retriever.
			latLon = LocationGooglePlayRetriever.getInstance(context).getGPSData().getLatLng();
		}
		ArrayList<EnderecoJson> listaEnderecos = new ArrayList<>();
		// A radius below 1 returns the empty list with a null first argument before any logging.
		if(radius < 1) {
			callback.callback(null, listaEnderecos);
			return;
		}
		if(context != null){
			CustomApplication app = null;
			// A BaseFragmentActivity supplies the application through getApplication, an
			// application context is cast directly, and any other context logs nothing.
			if(BaseFragmentActivity.class.isAssignableFrom(context.getClass())){
				app = (CustomApplication) ((BaseFragmentActivity)context).getApplication();
			}else if(CustomApplication.class.isAssignableFrom(context.getClass())){
				app = (CustomApplication) context;
			}
			if(app != null){
				Util.logFAEvent(app.getDefaultFirebaseAnalyticsInstance(), context.getString(R.string.fa_consumo_google), context.getString(R.string.fa_consumo_google_places), context.getString(R.string.fa_nearby), null);
			}
		}
	}
}
