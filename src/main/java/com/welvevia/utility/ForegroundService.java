/*
 * Starts as a foreground service with an ongoing notification, listens to GPS and network fixes,
 * and runs a self-rescheduling task that publishes the stored position through
 * LocationPublishHelper. Each fix is written to SessionManager first, so the publisher sends the
 * latest stored point rather than the fix itself. The appointment status read from the session
 * decides whether a fix adds distance and which route list it joins. The status-8 route is also
 * mirrored in the static jsonArray for other code to read.
 */
package com.welvevia.utility;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;

import com.welvevia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Runs while on duty: publishes the driver's position every getPubnubScheduleInterval ms and,
 * on a trip, adds up the distance (status 8) and the route points (statuses 6, 7 and 8).
 */
public class ForegroundService extends Service implements LocationListener {

    /**
     * Public and static, so it outlives the service instance; on each status-8 fix it is
     * reassigned to the whole stored route, not appended to.
     */
    public static JSONArray jsonArray = new JSONArray();
    /**
     * Only ever incremented in this class, by the same amount that is added to the session
     * distance.
     */
    public static double distancespd = 0;
    private static final String CHANNEL_ID = "foreground_service";
    private SessionManager sessionManager;
    private LocationPublishHelper helper;
    private LocationManager locationManager;
    private Location lastLocation;
    private Handler handler = new Handler();
    /**
     * Reposts itself after each publish, so one post starts an endless loop that only
     * removeCallbacks ends; the interval is read again every time.
     */
    private Runnable publishTask = new Runnable() {
        @Override
        public void run() {
            helper.publishLocation(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
            handler.postDelayed(this, (long) sessionManager.getPubnubScheduleInterval());
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        helper = new LocationPublishHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The notification channel must exist before this on API 26 and later, hence the order
        // above.
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.foreground_service_text))
                .setSmallIcon(R.drawable.floating_bubble)
                .setOngoing(true)
                .build());
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Zero time and distance asks for every fix from both providers, so GPS and network
            // fixes interleave in onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
        handler.post(publishTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utility.printLog("ForegroundService action " + (intent == null ? null : intent.getAction()));
        if (intent != null && "com.labaih.foregroundservice.action.stopforeground".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY lets the system restart the service with a null intent, which is why the
        // action check tests for null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(publishTask);
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        sessionManager.setDriverCurrentLat(String.valueOf(location.getLatitude()));
        sessionManager.setDriverCurrentLng(String.valueOf(location.getLongitude()));
        int status = sessionManager.getAppointmentStatus();
        double dist = 0;
        // Distance counts only between two consecutive status-8 fixes. Example: fixes 0.001
        // degrees of latitude apart give about 111.2 m, which is then divided by the session's
        // distance divider before being added.
        if (status == 8 && lastLocation != null) {
            dist = distance(lastLocation.getLatitude(), lastLocation.getLongitude(),
                    location.getLatitude(), location.getLongitude(), "meters") / sessionManager.getDistanceDivider();
            distancespd += dist;
            sessionManager.setDistance(String.valueOf(sessionManager.getDistance() + dist));
            sessionManager.setDistanceInDouble(String.valueOf(sessionManager.getDistanceInDouble() + dist));
        }
        // Dropping lastLocation outside status 8 keeps a gap between trips from being counted when
        // status 8 starts again.
        lastLocation = status == 8 ? location : null;
        if (status != 6 && status != 7 && status != 8) {
            return;
        }
        try {
            JSONObject point = new JSONObject();
            point.put("lat", location.getLatitude());
            point.put("long", location.getLongitude());
            point.put("dist", dist);
            point.put("bid", sessionManager.getBid());
            point.put("timestamp", new Date().getTime());
            String route = status == 6 ? sessionManager.getPickUpRouteArray()
                    : status == 7 ? sessionManager.getArrivedRouteArray() : sessionManager.getRouteArray();
            // An empty stored route is parsed as an empty array.
            JSONArray routeArray = new JSONArray("".equals(route) ? "[]" : route);
            // If the stored route's first point belongs to another booking id, the list restarts,
            // so points from the previous booking are dropped.
            if (routeArray.length() > 0 && !sessionManager.getBid().equals(routeArray.getJSONObject(0).optString("bid"))) {
                routeArray = new JSONArray();
            }
            routeArray.put(point);
            if (status == 6) {
                sessionManager.setPickUpRouteArray(routeArray.toString());
            } else if (status == 7) {
                sessionManager.setArrivedRouteArray(routeArray.toString());
            } else {
                jsonArray = routeArray;
                sessionManager.setRouteArray(routeArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m; any unit other than
     * "meters" returns kilometres.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2, String unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return "meters".equals(unit) ? meters : meters / 1000;
    }
}
