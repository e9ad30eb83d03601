/*
 * Builds one small JSON message from the given coordinates plus session values, namely ids,
 * appointment status and vehicle type, and publishes it on the channel stored in the session.
 */
package com.welvevia.utility;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * Publishes the driver's position to the server channel through MyPubnub.
 */
public class LocationPublishHelper {

    private Context context;
    private SessionManager sessionManager;

    public LocationPublishHelper(Context context) {
        this.context = context;
        this.sessionManager = new SessionManager(context);
    }

    public void publishLocation(double lat, double lng) {
        JsonObject message = new JsonObject();
        message.addProperty("a", 4);
        message.addProperty("mid", sessionManager.getMID());
        message.addProperty("e_id", sessionManager.getDriverEmailId());
        message.addProperty("lt", lat);
        message.addProperty("lg", lng);
        // Status and type are read at send time, so each message reflects the session as it stands
        // when publishLocation runs.
        message.addProperty("status", sessionManager.getAppointmentStatus());
        message.addProperty("tp", sessionManager.getVehTypeId());
        MyPubnub.getInstance(context).publish(sessionManager.getServerChannel(), message);
    }
}
