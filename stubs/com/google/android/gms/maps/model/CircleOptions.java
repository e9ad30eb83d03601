package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: what a new circle starts with. */
public final class CircleOptions {

    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        // The colour is dropped, unlike the real options, which keep it.
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
