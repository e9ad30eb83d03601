package com.google.android.gms.maps;

/** Stand-in for Google Play services maps: told when the map stand-in is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
