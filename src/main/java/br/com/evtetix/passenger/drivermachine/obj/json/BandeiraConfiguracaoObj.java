package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import com.google.gson.JsonObject;

/**
 * Brand configuration request (user_id, the chosen city's bandeira_id; cliente_id, lat, lng when
 * logged in) and reply. The reply's "response" object is kept as JSON:
 * ClienteSetupObj.carregarFromBandeiraConfiguracaoObj reads the configuration keys from it.
 */
public class BandeiraConfiguracaoObj extends DefaultObj {
	private transient String user_id;
	private transient String cliente_id;
	private transient Integer bandeira_id;
	private transient Double lat;
	private transient Double lng;
	private JsonObject response;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public Integer getBandeira_id() {
		return bandeira_id;
	}

	public void setBandeira_id(Integer bandeira_id) {
		this.bandeira_id = bandeira_id;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public JsonObject getResponse() {
		return response;
	}
}
