// Stand-in for com.google.android.gms.maps.UiSettings of play-services-maps (not served; the Maps
// SDK needs Google Play services). Flags kept in memory; only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean scroll = true;
    private boolean zoom = true;
    private boolean tilt = true;
    private boolean rotate = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = enabled;
        zoom = enabled;
        tilt = enabled;
        rotate = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }

    public boolean isTiltGesturesEnabled() {
        return tilt;
    }

    public boolean isRotateGesturesEnabled() {
        return rotate;
    }
}
