// Stand-in for com.google.android.gms.maps.model.LatLng of play-services-maps, which is not
// served here (and the Maps SDK needs Google Play services on a device). Only the members that
// the app and android-maps-utils (SphericalUtil, PolyUtil) use.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180). */
    public LatLng(double latitude, double longitude) {
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng outro = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(outro.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(outro.longitude);
    }

    @Override
    public int hashCode() {
        long a = Double.doubleToLongBits(latitude);
        long b = Double.doubleToLongBits(longitude);
        int r = 31 + (int) (a ^ (a >>> 32));
        return r * 31 + (int) (b ^ (b >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
