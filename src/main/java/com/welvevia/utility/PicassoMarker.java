/*
 * Adapts a map Marker to Picasso's Target so that a loaded image becomes the marker's icon; a
 * failure or the placeholder stage leaves the current icon alone.
 */
package com.welvevia.utility;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso Target that makes the loaded bitmap the icon of a map Marker.
 */
public class PicassoMarker implements Target {

    /**
     * Picasso holds Targets weakly, so the caller must keep this object referenced until the image
     * arrives.
     */
    private final Marker mMarker;

    public PicassoMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getmMarker() {
        return mMarker;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
