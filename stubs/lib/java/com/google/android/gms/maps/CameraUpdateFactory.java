// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of play-services-maps (not served;
// the Maps SDK needs Google Play services). Only the members the app calls. Bounds are fitted
// with the plain Web-Mercator math of the stand-in Projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(mapa -> position);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(mapa -> {
            CameraPosition c = mapa.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(mapa -> {
            CameraPosition c = mapa.getCameraPosition();
            return new CameraPosition(latLng, GoogleMap.limitarZoom(zoom), c.tilt, c.bearing);
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(mapa -> {
            CameraPosition c = mapa.getCameraPosition();
            return new CameraPosition(c.target, GoogleMap.limitarZoom(zoom), c.tilt, c.bearing);
        });
    }

    /** Fits the bounds into the map's view (less its padding and the given padding in px); bearing and tilt become 0. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // With no laid-out view, this fits into the 256 dp default size that GoogleMap assumes,
        // while the Maps SDK throws IllegalStateException when this overload is applied before the
        // map view has a size.
        return new CameraUpdate(mapa -> ajustar(mapa, bounds, mapa.larguraMapa(), mapa.alturaMapa(), padding));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(mapa -> ajustar(mapa, bounds, width, height, padding));
    }

    private static CameraPosition ajustar(GoogleMap mapa, LatLngBounds bounds, int largura, int altura, int padding) {
        int[] pad = mapa.padding();
        double w = Math.max(1, largura - pad[0] - pad[2] - 2 * padding);
        double h = Math.max(1, altura - pad[1] - pad[3] - 2 * padding);
        double x0 = Projection.mercatorX(bounds.southwest.longitude);
        double x1 = Projection.mercatorX(bounds.northeast.longitude);
        if (x1 < x0) {
            x1 += 1.0;
        }
        double yN = Projection.mercatorY(bounds.northeast.latitude);
        double yS = Projection.mercatorY(bounds.southwest.latitude);
        double dx = Math.max(x1 - x0, 1e-12);
        double dy = Math.max(yS - yN, 1e-12);
        double base = Projection.TILE_DP * mapa.densidade();
        double zoom = Math.min(Math.log(w / (dx * base)), Math.log(h / (dy * base))) / Math.log(2);
        LatLng centro = new LatLng(Projection.latitudeDeY((yN + yS) / 2.0), Projection.longitudeDeX((x0 + x1) / 2.0));
        return new CameraPosition(centro, GoogleMap.limitarZoom((float) zoom), 0f, 0f);
    }
}
