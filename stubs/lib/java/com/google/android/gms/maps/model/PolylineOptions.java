// Stand-in for com.google.android.gms.maps.model.PolylineOptions of play-services-maps (not
// served; the Maps SDK needs Google Play services). Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects points and style for GoogleMap.addPolyline; the defaults are a black 10-pixel line that
 * is visible.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width = 10f;
    private int color = 0xff000000;
    private float zIndex;
    private boolean visible = true;
    private Object startCap;
    private Object endCap;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions add(LatLng... pontos) {
        for (LatLng p : pontos) {
            points.add(p);
        }
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> pontos) {
        for (LatLng p : pontos) {
            points.add(p);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolylineOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Takes only RoundCap, whereas the library's startCap and endCap take any Cap.
     */
    public PolylineOptions startCap(RoundCap cap) {
        this.startCap = cap;
        return this;
    }

    public PolylineOptions endCap(RoundCap cap) {
        this.endCap = cap;
        return this;
    }

    /** The live list, as the real one. */
    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    Object getStartCap() {
        return startCap;
    }

    Object getEndCap() {
        return endCap;
    }
}
