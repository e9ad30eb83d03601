package com.google.android.gms.maps.model;

/** Stand-in for Google Play services maps: only the builder's include is called, and nothing builds the bounds. */
public final class LatLngBounds {

    public static final class Builder {

        public Builder include(LatLng point) {
            return this;
        }
    }
}
