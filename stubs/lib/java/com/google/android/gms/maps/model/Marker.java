// Stand-in for com.google.android.gms.maps.model.Marker of play-services-maps (not served; the
// Maps SDK needs Google Play services). A marker is plain state held by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Keeps marker state copied from MarkerOptions, with the draggable and info-window flags off and
 * no tag; remove() takes the marker out of the map's list.
 */
public final class Marker {
    private final List<Marker> dono;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float alpha;
    private float zIndex;
    private boolean visible;
    private boolean draggable;
    private boolean infoWindowShown;
    private Object tag;

    /** Made by GoogleMap.addMarker, which passes the list that holds the map's markers. */
    public Marker(List<Marker> dono, String id, MarkerOptions o) {
        this.dono = dono;
        this.id = id;
        this.position = o.getPosition();
        this.title = o.getTitle();
        this.snippet = o.getSnippet();
        this.icon = o.getIcon();
        this.anchorU = o.getAnchorU();
        this.anchorV = o.getAnchorV();
        this.alpha = o.getAlpha();
        this.zIndex = o.getZIndex();
        this.visible = o.isVisible();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        dono.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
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

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Only sets a flag here; unlike the library, no info window is drawn.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " " + title + "}";
    }
}
