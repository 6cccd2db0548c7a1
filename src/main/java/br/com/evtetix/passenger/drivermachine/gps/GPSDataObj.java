/*
 * Holds one position with its accuracy, turns it into a map LatLng, and frames groups of points on
 * a GoogleMap. zoomSpan gathers the non-null points into bounds, optionally adding mirrored copies
 * so the last point sits at the centre, then either animates or moves the camera.
 */
package br.com.evtetix.passenger.drivermachine.gps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

/**
 * Uma posição (GPS ou calculada). O construtor recebe a longitude primeiro.
 */
public class GPSDataObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;
    /** Precisão em metros. */
    private double acuracia;

    public GPSDataObj() {
    }

    /**
     * Atenção à ordem: longitude, latitude.
     */
    public GPSDataObj(double longitude, double latitude) {
        // Both arguments are doubles, so swapped values compile without error.
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        // A null Double is stored as 0.
        this.latitude = latitude == null ? 0 : latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude == null ? 0 : longitude;
    }

    public String getLatitudeString() {
        return String.valueOf(latitude);
    }

    public String getLongitudeString() {
        return String.valueOf(longitude);
    }

    public double getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(double acuracia) {
        this.acuracia = acuracia;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean equalsLatLng(LatLng latLng) {
        // Compares exact double values, so points that differ only by rounding count as different.
        // A null argument returns false.
        return latLng != null && latLng.latitude == latitude && latLng.longitude == longitude;
    }

    /**
     * Enquadra os pontos no mapa. Com usarUltimoComoFixo, o último ponto fica no centro (os demais
     * são espelhados em torno dele). Lança exceção se o mapa ainda não pode ser usado (os
     * chamadores tentam de novo).
     */
    public static void zoomSpan(LatLng[] pontos, GoogleMap map, int padding, int duracao, boolean animar, boolean usarUltimoComoFixo) {
        if (map == null) {
            throw new IllegalStateException("mapa não disponível");
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // If the last element is null, fixo stays null and no mirrored points are added.
        LatLng fixo = usarUltimoComoFixo ? pontos[pontos.length - 1] : null;
        int incluidos = 0;
        for (LatLng p : pontos) {
            if (p == null) {
                continue;
            }
            builder.include(p);
            incluidos++;
            if (fixo != null) {
                // Reflects p through fixo. For fixo (10, 20) and p (12, 25) it adds (8, 15), so
                // the bounds run from 8 to 12 and 15 to 25, and their centre is (10, 20).
                builder.include(new LatLng(2 * fixo.latitude - p.latitude, 2 * fixo.longitude - p.longitude));
            }
        }
        // Reached when the array is empty of usable points, for example when every entry is null.
        if (incluidos == 0) {
            throw new IllegalArgumentException("nenhum ponto para enquadrar");
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
        if (animar) {
            // duracao is passed as the animation time, with no completion callback.
            map.animateCamera(update, duracao, null);
        } else {
            map.moveCamera(update);
        }
    }
}
