/*
 * Runs once at process start to build a shared PubNub configuration and client and the intent for
 * LocationService, then hands them out through static getters so other code can reach them without
 * a context. The static getters return null until onCreate has run.
 */
package com.welvevia.utility;

import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import java.util.ArrayList;

public class ApplicationController extends Application {

    public static PNConfiguration pnConfiguration;
    private static PubNub pubnub;
    private static PubNub pubnub2;
    private static ArrayList<String> ChanneList=new ArrayList<>();
    private static Intent locationServiceIntent;
    private MyAlertDialogs myAlertDialogs;


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ApplicationController", " onCreate: ");
        myAlertDialogs=new MyAlertDialogs();
        // Built here because an Intent needs a context; getLocationServiceIntent returns this same
        // instance on every call.
        locationServiceIntent=new Intent(this,LocationService.class);

        pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY");
        pnConfiguration.setPublishKey("YOUR_PUBNUB_PUBLISH_KEY");
        // Sets a presence timeout of 10 with a heartbeat interval of 5, so two heartbeats fall
        // within one timeout window.
        pnConfiguration.setPresenceTimeoutWithCustomInterval(10,5);
        pnConfiguration.setSecure(true);
        pnConfiguration.setUuid("DRIVER01");
        pubnub = new PubNub(pnConfiguration);
        pubnub2 = new PubNub(pnConfiguration);

        // Replace the VM policy with a default one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a builder with no detections set, which replaces any VM policy already in
        // effect.
        StrictMode.setVmPolicy(builder.build());

    }



    public static Intent getLocationServiceIntent() {

        return locationServiceIntent;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("ApplicationController", " onTerminate: ");
    }

    public static PubNub getInstacePubnub() {

        return pubnub;
    }


}
