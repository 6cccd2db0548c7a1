// Stand-in for com.google.android.gms.maps.model.RoundCap of play-services-maps (not served; the
// Maps SDK needs Google Play services). A marker value for PolylineOptions.startCap/endCap.
package com.google.android.gms.maps.model;

public final class RoundCap {
    public RoundCap() {
    }
}
