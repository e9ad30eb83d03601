/*
 * Holds one PubNub client for the process, built from ApplicationController's shared configuration
 * with keys from the session. getInstance creates the client on the first call. On every call it
 * subscribes to the signed-in driver's channel if that differs from the channel last subscribed,
 * so screens can call it freely without sending repeated subscribes. Trip statuses go out through
 * publishOrderStatus and publish, which only log the outcome.
 */
package com.welvevia.utility;

import android.content.Context;

import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;

import java.util.Collections;

/**
 * The app's one PubNub client: publishes trip statuses to the passenger and listens on the
 * driver's channel once the driver is signed in.
 */
public class MyPubnub {

    private static MyPubnub myPubnub;
    private PubNub pubnub;
    /**
     * Starts empty, so a driver channel that is itself empty never triggers a subscribe.
     */
    private String subscribedChannel = "";

    private MyPubnub(SessionManager sessionManager) {
        // The configuration is the shared object, not a copy, so the keys and origin set below
        // also change ApplicationController.pnConfiguration.
        PNConfiguration pnConfiguration = ApplicationController.pnConfiguration;
        // An empty stored subscribe key leaves whatever keys the shared configuration already had.
        if (!"".equals(sessionManager.getSUBKEY())) {
            pnConfiguration.setSubscribeKey(sessionManager.getSUBKEY());
            pnConfiguration.setPublishKey(sessionManager.getPUBKEY());
        }
        // With welvevia.server set, PubNub traffic goes to that host over plain HTTP; the property
        // is read only here, when the single instance is built.
        String server = System.getProperty("welvevia.server");
        if (server != null) {
            pnConfiguration.setOrigin(server).setSecure(false);
        }
        pubnub = new PubNub(pnConfiguration);
    }

    public static MyPubnub getInstance(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        if (myPubnub == null) {
            myPubnub = new MyPubnub(sessionManager);
        }
        String driverChannel = sessionManager.getDriverChannel();
        // Compared with the last channel subscribed, so repeated calls for the same driver send
        // one subscribe, and a logged-out session subscribes nothing.
        if (sessionManager.getIsDriverLoggedIn() && !driverChannel.equals(myPubnub.subscribedChannel)) {
            Utility.printLog("MyPubnub subscribe " + driverChannel);
            myPubnub.pubnub.subscribe().channels(Collections.singletonList(driverChannel)).execute();
            myPubnub.subscribedChannel = driverChannel;
        }
        return myPubnub;
    }

    public PubNub getPubnubInstance() {
        return pubnub;
    }

    /**
     * status goes into both the "a" and the "status" fields; e.g. status "7" gives
     * {"a":"7","bid":bid,"dt":dt,"status":"7"} published on channel chn.
     */
    public void publishOrderStatus(String bid, String chn, String dt, String status) {
        JsonObject message = new JsonObject();
        message.addProperty("a", status);
        message.addProperty("bid", bid);
        message.addProperty("dt", dt);
        message.addProperty("status", status);
        publish(chn, message);
    }

    /**
     * Package-private, so other classes in this package can publish any JSON. The callback only
     * logs whether PubNub reported an error, so a failed publish is neither retried nor passed to
     * the caller.
     */
    void publish(final String channel, JsonObject message) {
        Utility.printLog("MyPubnub publish " + channel + " " + message);
        pubnub.publish().channel(channel).message(message).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                Utility.printLog("MyPubnub publish " + channel + " error " + status.isError());
            }
        });
    }
}
