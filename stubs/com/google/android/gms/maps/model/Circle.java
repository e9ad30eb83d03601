package com.google.android.gms.maps.model;

import java.util.List;

/** Stand-in for Google Play services maps: a circle kept as plain state in its map's list, drawn nowhere. */
public final class Circle {

    private final LatLng center;
    private final double radius;
    private final List<Circle> map;

    public Circle(CircleOptions options, List<Circle> map) {
        center = options.center;
        radius = options.radius;
        this.map = map;
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        map.remove(this);
    }
}
