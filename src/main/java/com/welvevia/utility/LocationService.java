/*
 * Registers for GPS and network fixes when created and unregisters when destroyed. Each fix only
 * overwrites the stored latitude and longitude, which other code reads from SessionManager.
 */
package com.welvevia.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

/**
 * Runs while on duty and keeps the session's current latitude and longitude fresh.
 */
public class LocationService extends Service implements LocationListener {

    private SessionManager sessionManager;
    private LocationManager locationManager;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either permission is enough; with neither, no request is made and the service keeps
        // running without updating anything.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero minimum time and distance deliver every fix from both providers, so whichever
            // fix arrives last is the one stored.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onDestroy() {
        // Removes both provider registrations at once, because both used this same listener.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        Utility.printLog("LocationService " + location.getLatitude() + "," + location.getLongitude());
        // Stored as strings via String.valueOf, so readers must parse them back.
        sessionManager.setDriverCurrentLat(String.valueOf(location.getLatitude()));
        sessionManager.setDriverCurrentLng(String.valueOf(location.getLongitude()));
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
}
