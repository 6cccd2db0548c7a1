/*
 * Reads a Gson LatLng from a JSON object holding lat and lng keys, matched without regard to case;
 * any other shape, or a missing coordinate, yields null.
 */
package br.com.evtetix.passenger.drivermachine.servico.core;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

public class LatLngJsonAdapter implements JsonDeserializer<LatLng> {
	private static final String LAT = "lat";
	private static final String LNG = "lng";

	@Override
	public LatLng deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		if (json.isJsonObject()) {
			Double lat = null;
			Double lng = null;
			// Example: {"Lat": -23.5, "LNG": -46.6} gives LatLng(-23.5, -46.6); if two keys differ
			// only by case, the later one in iteration wins.
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				if (LAT.equalsIgnoreCase(entry.getKey())) {
					// An explicit JSON null for either coordinate ends the read with null at once.
					if (entry.getValue() == null || entry.getValue().isJsonNull()) {
						return null;
					}
					lat = entry.getValue().getAsDouble();
				}
				if (LNG.equalsIgnoreCase(entry.getKey())) {
					if (entry.getValue() == null || entry.getValue().isJsonNull()) {
						return null;
					}
					lng = entry.getValue().getAsDouble();
				}
			}
			if (lat != null && lng != null) {
				return new LatLng(lat, lng);
			}
		}
		return null;
	}
}
