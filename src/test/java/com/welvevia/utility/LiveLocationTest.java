/*
 * Checks the path from a device fix to the relay. Fixes simulated on the LocationManager shadow
 * reach the app's services, which store the position in SessionManager and publish it through the
 * app's PubNub client to the backend's in-memory channels. The tests read those channels back with
 * backend.messages. Robolectric only records startService calls, so the duty test builds
 * LocationService and ForegroundService from the recorded Intents and drives their start commands
 * itself. The fields ForegroundService.distancespd and jsonArray are static and outlive a test,
 * which is why the distance test resets the first before starting.
 */
package com.welvevia.utility;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.driver.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveLocationTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes a GPS fix stamped with the current time and hands it to the listeners registered with
     * the app's LocationManager. It then runs the main looper so their callbacks finish before the
     * caller asserts.
     */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject lastOn(String channel) {
        List<JsonElement> list = backend.messages(channel);
        // The backend keeps each message's payload ("d"), oldest first and at most 100 per
        // channel. This gives the newest payload, or null when the channel has none.
        return list.isEmpty() ? null : list.get(list.size() - 1).getAsJsonObject();
    }

    @Test
    public void onDutyTheDriversPositionReachesTheServerChannel() throws Exception {
        // Fine and coarse location are both granted, so the services may request updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SessionManager session = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The duty switch is tapped only once the session holds a radius.
        waitFor(() -> session.getDriverSetRadius() != null);
        // Tapping off_lay asks to go on duty, and the backend then records masStatus "3".
        main.findViewById(R.id.off_lay).performClick();
        waitFor(session::getIsDriverOnJob);
        assertEquals("3", backend.driver("driver@example.com").get("masStatus").getAsString());
        Intent started;
        ServiceController<LocationService> locationService = null;
        ServiceController<ForegroundService> foreground = null;
        // Drains every recorded service start and builds each known service with its own Intent.
        // startCommand(0, 1) passes no flags and start id 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (LocationService.class.getName().equals(started.getComponent().getClassName())) {
                locationService = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
            } else if (ForegroundService.class.getName().equals(started.getComponent().getClassName())) {
                foreground = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
            }
        }
        assertNotNull(locationService);
        assertNotNull(shadowOf(foreground.get()).getLastForegroundNotification());

        // After this fix the session's latitude is 24.7136.
        fix(24.7136, 46.6753);
        assertEquals(24.7136, session.getDriverCurrentLat(), 1e-9);
        // Moves the main looper on by the publish interval so the scheduled publish runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) session.getPubnubScheduleInterval()));
        // The wait requires the new latitude, because an earlier message on the channel could hold
        // another position.
        waitFor(() -> lastOn("dispatcher") != null && lastOn("dispatcher").get("lt").getAsDouble() == 24.7136);
        JsonObject message = lastOn("dispatcher");
        // "101" is the seeded driver's mid, and "1" is the type sent as tp.
        assertEquals("101", message.get("mid").getAsString());
        assertEquals(46.6753, message.get("lg").getAsDouble(), 1e-9);
        assertEquals("1", message.get("tp").getAsString());
        assertEquals(5000f, session.getPubnubScheduleInterval(), 0);

        // Off duty: Home stops LocationService and sends ForegroundService its stop action.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        main.findViewById(R.id.on_lay).performClick();
        waitFor(() -> !session.getIsDriverOnJob());
        assertEquals("4", backend.driver("driver@example.com").get("masStatus").getAsString());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop action arrives as a second start command with start id 2. The service must then
        // stop itself.
        foreground.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(foreground.get()).isStoppedBySelf());
        locationService.destroy();
        foreground.destroy();
        // Both services are destroyed, so this fix changes nothing and the stored latitude stays
        // at 24.7136.
        fix(24.75, 46.7);
        assertEquals(24.7136, session.getDriverCurrentLat(), 1e-9);
    }

    @Test
    public void inStatus8FixesAddTheirDistanceInTheSessionsUnitAndKeepTheRoute() throws Exception {
        // Only coarse location is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // approximate location allowed
        SessionManager session = new SessionManager(app);
        session.setBid("1001");
        // With 1609.344 meters per mile, distances are stored in miles.
        session.setDistanceDivider(1609.344f);
        session.setAppointmentStatus(8);
        // The static counter survives earlier tests, so it has to start from zero here.
        ForegroundService.distancespd = 0;
        Robolectric.buildService(ForegroundService.class, new Intent(app, ForegroundService.class)
                .setAction("com.labaih.foregroundservice.action.startforeground")).create().startCommand(0, 1);
        fix(24.70, 46.67);
        // Worked example: 0.01 degree of latitude is about 1111.95 m, and 1111.95 / 1609.344 gives
        // about 0.691 miles. The tolerance of 0.007 allows for the distance formula.
        fix(24.71, 46.67); // 0.01 degree north: 1111.95 m, 0.691 miles
        assertEquals(0.691, session.getDistance(), 0.007);
        assertEquals(session.getDistance(), session.getDistanceInDouble(), 1e-9);
        assertEquals(session.getDistance(), ForegroundService.distancespd, 1e-9);
        JSONArray route = new JSONArray(session.getRouteArray());
        // Each fix in status 8 adds a route point carrying lat, the running dist and the bid. Two
        // fixes give two points.
        assertEquals(2, route.length());
        assertEquals(24.71, route.getJSONObject(1).getDouble("lat"), 1e-9);
        assertEquals(session.getDistance(), route.getJSONObject(1).getDouble("dist"), 1e-9);
        assertEquals("1001", route.getJSONObject(1).getString("bid"));
        assertEquals(2, ForegroundService.jsonArray.length());

        double kept = session.getDistance();
        // In status 7 a fix adds no distance but starts the arrived route, whose first dist is 0.
        session.setAppointmentStatus(7);
        fix(24.72, 46.67);
        assertEquals(kept, session.getDistance(), 1e-9);
        assertEquals(0, new JSONArray(session.getArrivedRouteArray()).getJSONObject(0).getDouble("dist"), 0);
        // In status 4 the position is still stored, but neither route nor distance changes.
        session.setAppointmentStatus(4);
        fix(24.73, 46.67);
        assertEquals(kept, session.getDistance(), 1e-9);
        assertEquals(24.73, session.getDriverCurrentLat(), 1e-9);
        assertEquals(2, new JSONArray(session.getRouteArray()).length());
        assertEquals(1, new JSONArray(session.getArrivedRouteArray()).length());
    }

    @Test
    public void aStatusFromTheTripScreenReachesThePassengerChannel() throws Exception {
        // The booking gets status 1 and the channel "passenger_" plus its bid. Bids start at 1001
        // after a reset.
        String bid = backend.book("driver@example.com", "Pickup St", 24.7, 46.6, "Drop St", 24.8, 46.7, "Pat", "5550111", "1");
        JsonObject booking = backend.booking(bid);
        String chn = booking.get("chn").getAsString();
        // Publishes status "7" with the booking's bid and dt straight to the passenger channel.
        MyPubnub.getInstance(app).publishOrderStatus(bid, chn, booking.get("dt").getAsString(), "7");
        waitFor(() -> lastOn(chn) != null);
        assertEquals(bid, lastOn(chn).get("bid").getAsString());
        assertEquals("7", lastOn(chn).get("status").getAsString());
        assertEquals(booking.get("dt").getAsString(), lastOn(chn).get("dt").getAsString());
    }

    @Test
    public void onceSignedInTheDriversChannelReachesAListener() throws Exception {
        signIn();
        List<PNMessageResult> received = new CopyOnWriteArrayList<>();
        PubNub pubnub = MyPubnub.getInstance(app).getPubnubInstance();
        SubscribeCallback listener = new SubscribeCallback() {
            @Override public void status(PubNub p, PNStatus status) { }
            @Override public void message(PubNub p, PNMessageResult message) { received.add(message); }
            @Override public void presence(PubNub p, PNPresenceEventResult presence) { }
        };
        pubnub.addListener(listener);
        // Subscribing begins with a zero timetoken, which returns the current token, and only
        // messages with a later token come back. Publishing after the client is already
        // long-polling makes sure the message lands after its cursor.
        waitFor(() -> backend.polling("driver_1"));
        JsonObject drop = new JsonObject();
        drop.addProperty("a", 16);
        // sync() blocks until the backend answers, so the message is stored before the wait below.
        pubnub.publish().channel("driver_1").message(drop).sync();
        waitFor(() -> !received.isEmpty());
        // The listener is removed so it does not stay on the shared client after this test.
        pubnub.removeListener(listener);
        assertEquals("driver_1", received.get(0).getChannel());
        assertEquals(16, received.get(0).getMessage().getAsJsonObject().get("a").getAsInt());
    }
}
