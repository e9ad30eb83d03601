package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services maps: nothing is drawn, so a "screen point" is the position in millionths of a degree (x east, y south). */
public class Projection {

    Projection() {
    }

    public Point toScreenLocation(LatLng location) {
        // Ignores the camera and zoom, unlike the real projection.
        return new Point((int) Math.round(location.longitude * 1e6), (int) Math.round(-location.latitude * 1e6));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / 1e6, point.x / 1e6);
    }
}
