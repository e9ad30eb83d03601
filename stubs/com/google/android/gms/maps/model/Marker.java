package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: a marker kept as plain state, drawn nowhere. */
public final class Marker {

    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * Rotation, anchor and flatness are dropped; the real marker keeps and applies them.
     */
    public void setRotation(float rotation) {
    }

    public void setAnchor(float anchorU, float anchorV) {
    }

    public void setFlat(boolean flat) {
    }
}
