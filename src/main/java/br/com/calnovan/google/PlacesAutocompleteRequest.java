/*
 * Fetches place suggestions and place details from the Google Places web service. Each public
 * method takes the application context, runs the HTTP request and JSON parsing on a new thread,
 * then posts the result through the main-looper handler, so callbacks run on the main thread.
 * Suggestions come back as PlaceAutocomplete items, and getDetalhes takes one of those and turns
 * its place_id into an EnderecoObj with coordinates.
 */
package br.com.calnovan.google;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import br.com.evtetix.passenger.drivermachine.gps.GPSDataObj;
import br.com.evtetix.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.evtetix.passenger.drivermachine.util.ISimpleCallback;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.evtetix.passenger.drivermachine.util.LocationGooglePlayRetriever.ParserJson;
import br.com.evtetix.passenger.drivermachine.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pedidos à API web do Google Places (autocomplete e detalhes de um lugar), na base de
 * Util.getURLGoogle. Os callbacks rodam na thread principal.
 */
public class PlacesAutocompleteRequest {

	private static PlacesAutocompleteRequest instance;
	/**
	 * Bound to the main looper; both request methods post their callback through it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PlacesAutocompleteRequest() {}

	/**
	 * Lazily creates the single shared instance on the first call and returns it afterwards.
	 */
	public static PlacesAutocompleteRequest getInstance(Context context) {
		if (instance == null)
			instance = new PlacesAutocompleteRequest();
		return instance;
	}

	public interface ICallbackPlaces {
		void callback(ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos);
	}

	/**
	 * Sugestões para o texto digitado, perto da última posição do GPS (quando houver).
	 */
	public void getAutocomplete(Context context, final CharSequence query, final int radius, final ICallbackPlaces cb) {
		final Context ctx = context.getApplicationContext();
		// Each call gets its own thread and nothing cancels an earlier one, so with several
		// queries in flight the callbacks arrive in the order the answers come back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista = buscarAutocomplete(ctx, query == null ? "" : query.toString(), radius);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.callback(lista);
					}
				});
			}
		}, "placesAutocomplete").start();
	}

	/**
	 * Never returns null: a blank query, a null response or a response without "predictions" all
	 * yield an empty list, so the callback can iterate it directly.
	 */
	private ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> buscarAutocomplete(Context ctx, String query, int radius) {
		ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> lista = new ArrayList<>();
		// Whitespace-only input makes no request at all.
		if (Util.ehVazio(query.trim()))
			return lista;
		String url = Util.getURLGoogle(ctx) + "maps/api/place/autocomplete/json?language=pt-BR&input=" + Uri.encode(query);
		GPSDataObj gps = LocationGooglePlayRetriever.getInstance(ctx).getGPSData();
		// The location bias is added only when a valid GPS fix exists; radius goes into the query
		// as given, and the Places API reads it in metres.
		if (gps != null && !Util.invalidPosition(gps)) {
			url += "&location=" + gps.getLatitude() + "," + gps.getLongitude() + "&radius=" + radius;
		}
		JSONObject json = ParserJson.getJSONfromURL(ctx, url);
		if (json == null)
			return lista;
		JSONArray predictions = json.optJSONArray("predictions");
		if (predictions == null)
			return lista;
		for (int i = 0; i < predictions.length(); i++) {
			JSONObject p = predictions.optJSONObject(i);
			if (p == null)
				continue;
			JSONArray tiposJson = p.optJSONArray("types");
			// A missing "types" array gives a zero-length array rather than null; missing text
			// fields become empty strings through optString.
			CharSequence[] tipos = new CharSequence[tiposJson == null ? 0 : tiposJson.length()];
			for (int j = 0; j < tipos.length; j++) {
				tipos[j] = tiposJson.optString(j);
			}
			JSONObject sf = p.optJSONObject("structured_formatting");
			String main = sf == null ? "" : sf.optString("main_text");
			String secondary = sf == null ? "" : sf.optString("secondary_text");
			lista.add(new PlaceAutocompleteAdapter.PlaceAutocomplete(p.optString("place_id"), p.optString("description"), tipos, main, secondary));
		}
		return lista;
	}

	/**
	 * Detalhes de um lugar (coordenadas e partes do endereço); entrega null quando não acha.
	 */
	public void getDetalhes(Context context, final PlaceAutocompleteAdapter.PlaceAutocomplete place, final ISimpleCallback<EnderecoObj> cb) {
		final Context ctx = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final EnderecoObj endereco = buscarDetalhes(ctx, place);
				handler.post(new Runnable() {
					@Override
					public void run() {
						cb.callback(endereco);
					}
				});
			}
		}, "placesDetails").start();
	}

	/**
	 * Returns null when the response, its "result" or result.geometry.location is missing.
	 * Otherwise the address comes from address_components, and the suggestion's description is
	 * used as the place text only when the result has no "vicinity" key.
	 */
	private EnderecoObj buscarDetalhes(Context ctx, PlaceAutocompleteAdapter.PlaceAutocomplete place) {
		JSONObject json = ParserJson.getJSONfromURL(ctx, Util.getURLGoogle(ctx) + "maps/api/place/details/json?language=pt-BR&place_id="
				+ Uri.encode(place.placeId.toString()));
		JSONObject result = json == null ? null : json.optJSONObject("result");
		JSONObject location = result == null || result.optJSONObject("geometry") == null ? null
				: result.optJSONObject("geometry").optJSONObject("location");
		if (location == null)
			return null;
		// Sem rua nas partes, fica o texto do lugar.
		EnderecoObj e = ParserJson.getEnderecoFromComponents(result.optJSONArray("address_components"),
				result.optString("vicinity", place.description.toString()));
		// optDouble yields NaN when lat or lng is absent from a location object that does exist.
		e.setLat(location.optDouble("lat"));
		e.setLng(location.optDouble("lng"));
		e.setApelido(place.getApelido());
		e.setProvider("google");
		return e;
	}
}
