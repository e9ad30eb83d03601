/*
 * Handles incoming push messages: it reads "action" and "payload" from the data map and branches
 * on the action code. Depending on the code, it updates session or static state, opens a screen in
 * a fresh task when the process is not in the foreground, or sends a broadcast limited to this
 * package so the running UI can react. Each code is checked with its own if, but action is a
 * single string, so at most one branch runs per message. State reaches the opened screens through
 * SessionManager, VariableConstants static fields and the bundle. A notification part is only
 * logged.
 */
package com.welvevia.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvevia.driver.MainActivity;
import com.welvevia.driver.SplashActivity;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.GetBookingHelper;
import com.welvevia.utility.LocationPublishHelper;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;
import com.welvevia.utility.VariableConstants;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    /**
     * Holds action and payload for the current message; it is sent as broadcast extras or left in
     * VariableConstants.bundle for the opened screen.
     */
    private Bundle bundle;
    private SessionManager sessionManager;
    /**
     * Kept as fields rather than locals, so when a message lacks the "action" or "payload" key the
     * value from an earlier message on this service instance stays in place.
     */
    private String action;
    private String message;
    private boolean isAppInBackground;
    private LocationPublishHelper helper;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData()
                .size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            Log.d("MyFirebaseMsgService", "Messagedata: " + remoteMessage.getData());

            Map<String, String> map = remoteMessage.getData();

            if (map.containsKey("action"))
                action = map.get("action");

            if (map.containsKey("payload"))
                message = map.get("payload");


            // Read once per message before any branch, so every branch decides on the same
            // foreground state.
            isAppInBackground = isApplicationSentToBackground(this);
            sessionManager = new SessionManager(this);
            bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("payload", message);


            /**
             * ACTION_BOOKING_REQUEST
             */
            if (("7").equals(action)) {
                // Set before the duplicate-bid check, so it is raised even for a repeated booking
                // push.
                VariableConstants.TIP_FLAG = true;
                String BID = "";
                if (map.containsKey("bid")) {
                    BID = map.get("bid");
                }

                // Skips the fetch and the screen launch when this bid is the last one fetched; for
                // example, if the stored last bid is 1234 and the push carries "1234", nothing
                // further happens.
                if (sessionManager.getmGetBookingApiLastBid() != Long.parseLong(BID)) {
                    Utility.printLog("aaa Message data 11");
                    GetBookingHelper getBookingHelper = new GetBookingHelper(this);
                    // PingId is passed as map.get returns it, so it is null when the key is
                    // absent.
                    getBookingHelper.mGetBooking(Long.parseLong(BID), map.get("PingId"));

                    Utility.printLog("aaa Messagedata 12");
                    if (isAppInBackground) {
                        Utility.printLog("aaa Message data 13");
                        Intent intent = new Intent(FcmService.this, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a Service context;
                        // CLEAR_TASK removes any existing task so MainActivity starts as its only
                        // activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }
                }
            }


            if (("420").equals(action)) {

                // Stored in the session before the branches, so the message is saved whichever of
                // the three paths runs.
                sessionManager.setNotificationMessage(message);
                // Logged-in users go straight to MainActivity; otherwise a background push opens
                // SplashActivity instead.
                if (isAppInBackground && sessionManager.isUserLogdIn()) {
                    Intent intent = new Intent(FcmService.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (isAppInBackground) {
                    Intent intent = new Intent(FcmService.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent homeIntent = new Intent("com.driver.push");
                    homeIntent.putExtras(bundle);
                    // setPackage restricts the broadcast to receivers in this app's own package.
                    homeIntent.setPackage(getPackageName());
                    sendBroadcast(homeIntent);
                }
            }


            /**
             * ACTION_CURRENT_LOCATION
             */
            if (("506").equals(action)) {
                helper = new LocationPublishHelper(this);
                // Publishes the coordinates last stored in the session rather than a fresh
                // location fix.
                helper.publishLocation(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());

                // Starts ForegroundService only when it is not already running, with the
                // start-foreground action string.
                if (!Utility.isMyServiceRunning(ForegroundService.class, this)) {
                    Intent startIntent = new Intent(this, ForegroundService.class);
                    startIntent.setAction("com.labaih.foregroundservice.action.startforeground");
                    startService(startIntent);
                }
            }

            if (("111").equals(action)) {
                if (isAppInBackground) {
                    Intent intent = new Intent(FcmService.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    Intent homeIntent = new Intent("com.driver.push");
                    homeIntent.putExtras(bundle);
                    homeIntent.setPackage(getPackageName());
                    sendBroadcast(homeIntent);
                }
            }

            /*
             *ACTION_PASSENGER_CANCELLED
             */
            if (("10").equals(action)) {
                // Status 4 is written in both the background and foreground paths.
                sessionManager.setAppointmentStatus(4);
                if (isAppInBackground) {

                    // Static fields are set before startActivity; the foreground path carries the
                    // same data only as broadcast extras.
                    VariableConstants.PassengerCanceled = true;
                    VariableConstants.PassengerCanceledMSG=message;

                    Intent intent = new Intent(FcmService.this, MainActivity.class);
                    VariableConstants.bundle = bundle;

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {

                    Utility.printLog("LocationServiceeeeeeee11112221133");
                    Intent homeIntent = new Intent("com.driver.intent.action.PUBNUB_MESSAGE1");
                    homeIntent.putExtras(bundle);
                    homeIntent.setPackage(getPackageName());
                    sendBroadcast(homeIntent);
                }

            }


            if (("22").equals(action)) {
                // The "adr" value goes both into a static field and into the bundle, so both paths
                // carry it.
                VariableConstants.address = map.get("adr");
                bundle.putString("adr", VariableConstants.address);
                if (isAppInBackground) {
                    VariableConstants.booleanLocationUpdated = true;
                    Intent intent = new Intent(FcmService.this, MainActivity.class);
                    VariableConstants.bundle = bundle;
                    VariableConstants.ltng= map.get("ltg");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {

                    Utility.printLog("LocationServiceeeeeeee11112221133");

                    Intent homeIntent = new Intent("com.driver.intent.action.PUBNUB_MESSAGE1");
                    homeIntent.putExtras(bundle);
                    // This also overwrites the message field with the "ltg" value, which is sent
                    // as a separate extra.
                    message = map.get("ltg");
                    homeIntent.putExtra("ltg", message);
                    homeIntent.setPackage(getPackageName());
                    sendBroadcast(homeIntent);
                }
            }


        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.d("MyFirebaseMsgService", "Messagedata Notification Body: " + remoteMessage.getNotification()
                    .getBody());

        }
    }

    /**
     * Returns true unless this app's process is in the foreground: another app is in front, or
     * the push started the process.
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with this process's current state, including
        // its importance.
        ActivityManager.getMyMemoryState(process);
        // Any importance other than IMPORTANCE_FOREGROUND, such as a visible or service level,
        // counts as background.
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }


}
