/*
 * Pairs the inputs of a nearby-drivers lookup (a position and a user id) with the reply array of
 * drivers. The inputs are transient, so Java serialization and Gson's default settings skip them.
 * The response field has no setter, so only a reflective parser fills it.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Drivers around a point (idle map): request position, reply list.
 */
public class TaxiProximoObj extends DefaultObj {
	private transient Double latitude;
	private transient Double longitude;
	private transient String user_id;
	/**
	 * Null until a reply fills it.
	 */
	private TaxisProximosJson[] response;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public TaxisProximosJson[] getResponse() {
		return response;
	}

	/**
	 * One driver as the server lists it. lat and lng are primitives, so a coordinate the reply
	 * leaves out reads as 0.0 rather than null.
	 */
	public static class TaxisProximosJson implements Serializable {
		private Integer id;
		private double lat;
		private double lng;
		private String status_taxi;

		public Integer getId() {
			return id;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public String getStatus_taxi() {
			return status_taxi;
		}
	}
}
