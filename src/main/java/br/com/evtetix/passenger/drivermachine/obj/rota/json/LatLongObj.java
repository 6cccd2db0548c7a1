/*
 * Immutable pair of boxed coordinates, set once in the constructor with no setters. Either value
 * is null if null was passed in.
 */
package br.com.evtetix.passenger.drivermachine.obj.rota.json;

import java.io.Serializable;

/**
 * Par de coordenadas.
 */
public class LatLongObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private Double lat;
    private Double lng;

    public LatLongObj(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
