// Stand-in for com.google.android.gms.maps.model.Circle of play-services-maps (not served; the
// Maps SDK needs Google Play services). Plain state held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> dono;
    private final String id;
    private LatLng center;
    private double radius;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;
    private boolean visible;

    /** Made by GoogleMap.addCircle, which passes the list that holds the map's circles. */
    public Circle(List<Circle> dono, String id, CircleOptions o) {
        this.dono = dono;
        this.id = id;
        this.center = o.getCenter();
        this.radius = o.getRadius();
        this.strokeColor = o.getStrokeColor();
        this.strokeWidth = o.getStrokeWidth();
        this.fillColor = o.getFillColor();
        this.visible = o.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        dono.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
