// Stand-in for com.google.android.gms.maps.model.Polyline of play-services-maps (not served; the
// Maps SDK needs Google Play services). Plain state held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> dono;
    private final String id;
    private List<LatLng> points;
    private float width;
    private int color;
    private float zIndex;
    private boolean visible;
    private Object tag;

    /** Made by GoogleMap.addPolyline, which passes the list that holds the map's polylines. */
    public Polyline(List<Polyline> dono, String id, PolylineOptions o) {
        this.dono = dono;
        this.id = id;
        this.points = new ArrayList<>(o.getPoints());
        this.width = o.getWidth();
        this.color = o.getColor();
        this.zIndex = o.getZIndex();
        this.visible = o.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        dono.remove(this);
    }

    /** A copy, as the real one. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
