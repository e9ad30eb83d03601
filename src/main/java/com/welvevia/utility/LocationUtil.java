/*
 * The constructor registers for updates at once, so the listener passed in must be ready to
 * receive calls before the constructor returns. restart_location_update always removes the earlier
 * registration first, checks permission, and then registers each available provider. Failures are
 * reported through location_Error and are not thrown.
 */
package com.welvevia.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Location updates from the platform LocationManager (GPS and network providers), handed to a listener.
 */
public class LocationUtil {

    /**
     * At least 2000 ms between updates from each provider, with no distance minimum.
     */
    private static final long UPDATE_INTERVAL = 2000;

    private final Activity activity;
    private final GetLocationListener listener;
    private final LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationUtil(Activity activity, GetLocationListener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        restart_location_update();
    }

    /** Offers the location settings when neither GPS nor network location is on. */
    public void checkLocationSettings() {
        // Only when both providers are off; one enabled provider is enough to skip the dialog.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new Utility().showSettingsAlert(activity);
        }
    }

    public void restart_location_update() {
        // Removing first means repeated calls never register the same listener twice.
        destroy_Location_Update();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.location_Error("location permission not granted");
            return;
        }
        boolean requested = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Skips a provider the device does not have, which would otherwise make
            // requestLocationUpdates throw.
            if (locationManager.getAllProviders().contains(provider)) {
                try {
                    // The main looper delivers fixes on the UI thread, whatever thread calls this.
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, locationListener, Looper.getMainLooper());
                    requested = true;
                } catch (SecurityException | IllegalArgumentException e) {
                    Utility.printLog("LocationUtil " + provider + " " + e);
                }
            }
        }
        // Example: GPS throws and network is missing, so requested stays false and the listener
        // gets "no location provider".
        if (!requested) {
            listener.location_Error("no location provider");
        }
    }

    public void destroy_Location_Update() {
        // Must be called to stop updates; until then the manager keeps locationListener, which
        // refers to the listener and the activity.
        locationManager.removeUpdates(locationListener);
    }

    public interface GetLocationListener {
        void updateLocation(Location location);

        void location_Error(String error);
    }
}
