// Stand-in for com.google.android.gms.maps.model.LatLngBounds of play-services-maps (not served;
// the Maps SDK needs Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Holds a latitude/longitude box whose longitude range may cross the antimeridian, and a Builder
 * that grows the box from points, widening it east or west, whichever adds less.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Takes the corners unchecked, whereas the library throws IllegalArgumentException when the
     * southwest latitude exceeds the northeast latitude.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        return southwest.latitude <= p.latitude && p.latitude <= northeast.latitude && contemLongitude(p.longitude);
    }

    private boolean contemLongitude(double lng) {
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= lng && lng <= northeast.longitude;
        }
        // crosses the antimeridian
        return southwest.longitude <= lng || lng <= northeast.longitude;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2.0;
        double w = southwest.longitude, e = northeast.longitude;
        double lng = w <= e ? (w + e) / 2.0 : (w + e + 360.0) / 2.0;
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double sul = Double.POSITIVE_INFINITY;
        private double norte = Double.NEGATIVE_INFINITY;
        private double oeste = Double.NaN;
        private double leste = Double.NaN;

        public Builder include(LatLng p) {
            sul = Math.min(sul, p.latitude);
            norte = Math.max(norte, p.latitude);
            if (Double.isNaN(oeste)) {
                oeste = p.longitude;
                leste = p.longitude;
            } else if (!dentro(p.longitude)) {
                // widen towards the side that gives the smaller box
                double paraOeste = (oeste - p.longitude + 360.0) % 360.0;
                double paraLeste = (p.longitude - leste + 360.0) % 360.0;
                if (paraOeste < paraLeste) {
                    oeste = p.longitude;
                } else {
                    leste = p.longitude;
                }
            }
            return this;
        }

        private boolean dentro(double lng) {
            return oeste <= leste ? (oeste <= lng && lng <= leste) : (oeste <= lng || lng <= leste);
        }

        public LatLngBounds build() {
            if (Double.isNaN(oeste)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(sul, oeste), new LatLng(norte, leste));
        }
    }
}
