// Stand-in for com.google.android.gms.maps.Projection of play-services-maps (not served; the Maps
// SDK needs Google Play services). Plain Web-Mercator math on the map view's size, its padding
// and the camera (target at the centre of the padded area, 256 dp world at zoom 0; bearing and
// tilt are ignored).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps a LatLng to a screen Point by scaling its Mercator offset from the camera target by the
 * world width in pixels, and back; padding is read as left, top, right, bottom, and
 * toScreenLocation goes the shorter way round in longitude. At zoom 0 and density 1, a point 90°
 * east of the target lands 64 px right of centre.
 */
public final class Projection {
    static final double TILE_DP = 256.0;

    private final CameraPosition camera;
    private final int largura;
    private final int altura;
    private final int[] padding;
    private final double mundo;

    Projection(CameraPosition camera, int largura, int altura, int[] padding, float densidade) {
        this.camera = camera;
        this.largura = largura;
        this.altura = altura;
        this.padding = padding;
        this.mundo = TILE_DP * densidade * Math.pow(2, camera.zoom);
    }

    /** 0..1 from longitude -180..180. */
    static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    /** 0..1 from north to south. */
    static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitudeDeX(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitudeDeY(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private double centroX() {
        return padding[0] + (largura - padding[0] - padding[2]) / 2.0;
    }

    private double centroY() {
        return padding[1] + (altura - padding[1] - padding[3]) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = mercatorY(location.latitude) - mercatorY(camera.target.latitude);
        return new Point((int) Math.round(centroX() + dx * mundo), (int) Math.round(centroY() + dy * mundo));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mercatorX(camera.target.longitude) + (point.x - centroX()) / mundo;
        double y = mercatorY(camera.target.latitude) + (point.y - centroY()) / mundo;
        return new LatLng(latitudeDeY(y), longitudeDeX(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(largura, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, altura));
        LatLng nearRight = fromScreenLocation(new Point(largura, altura));
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude),
                new LatLng(farRight.latitude, nearRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
