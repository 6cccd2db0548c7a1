package br.com.evtetix.passenger.drivermachine.servico.rota;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes of a Google Directions reply: per route the summed distance (m) and duration (s) of its
 * legs and the decoded overview polyline.
 */
public class RotasObj implements Serializable {

	private final List<Rota> rotas = new ArrayList<>();
	private boolean erro;

	/**
	 * Parses a Directions JSON reply; a status other than "OK" yields no route.
	 */
	public void calcularRota(String directionsJson) {
		rotas.clear();
		JsonObject raiz = JsonParser.parseString(directionsJson).getAsJsonObject();
		if (!raiz.has("status") || !"OK".equalsIgnoreCase(raiz.get("status").getAsString()) || !raiz.has("routes")) {
			return;
		}
		for (JsonElement r : raiz.getAsJsonArray("routes")) {
			JsonObject route = r.getAsJsonObject();
			Rota rota = new Rota();
			if (route.has("legs")) {
				JsonArray legs = route.getAsJsonArray("legs");
				for (JsonElement l : legs) {
					JsonObject leg = l.getAsJsonObject();
					if (leg.has("distance")) {
						rota.distancia += leg.getAsJsonObject("distance").get("value").getAsDouble();
					}
					if (leg.has("duration")) {
						rota.duracao += leg.getAsJsonObject("duration").get("value").getAsDouble();
					}
				}
			}
			if (route.has("overview_polyline")) {
				rota.pontos = PolyUtil.decode(route.getAsJsonObject("overview_polyline").get("points").getAsString());
			}
			rotas.add(rota);
		}
	}

	public List<Rota> getRotas() {
		return rotas;
	}

	/**
	 * Points of the shortest route; null when there is none.
	 */
	public List<LatLng> getRotaMinima() {
		Rota minima = null;
		for (Rota r : rotas) {
			if (minima == null || r.distancia < minima.distancia) {
				minima = r;
			}
		}
		return minima == null ? null : minima.pontos;
	}

	/**
	 * Mean duration of the routes, in seconds.
	 */
	public Double getMediaDuracao() {
		double soma = 0;
		for (Rota r : rotas) {
			soma += r.duracao;
		}
		return rotas.isEmpty() ? 0d : soma / rotas.size();
	}

	/**
	 * Mean distance of the routes, in metres.
	 */
	public Double getMediaDistancias() {
		double soma = 0;
		for (Rota r : rotas) {
			soma += r.distancia;
		}
		return rotas.isEmpty() ? 0d : soma / rotas.size();
	}

	public boolean isErro() {
		return erro;
	}

	public void setErro(boolean erro) {
		this.erro = erro;
	}

	public static class Rota implements Serializable {
		private double distancia;
		private double duracao;
		private transient List<LatLng> pontos;
	}
}
