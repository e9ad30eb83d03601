/*
 * Drives the trip screen, ArrivedActivityShare, through a booking against the backend replacement.
 * Before each test a signed-in driver at a known position gets a booking set to status 6. openTrip
 * then lets MainActivity's status sync start the trip screen with its own intent. The tests slide
 * through statuses 7, 8 and 11 and check the stored booking, the passenger messages and the
 * hand-off to the invoice. They also cover a missing network, refusals, an expired session, a
 * cancel with a reason, a drop change by channel and by push, and the text, call and navigation
 * links.
 */
package com.welvevia.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.fcm.FcmService;
import com.welvevia.utility.FloatingViewService;
import com.welvevia.utility.MyPubnub;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Slider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts HostGeocoder in place of Robolectric's geocoder shadow for every test in this class.
 */
@Config(shadows = ArrivedActivityShareTest.HostGeocoder.class)
public class ArrivedActivityShareTest extends AppTest {
    /** The phone's geocoder: Robolectric's keeps its answer per instance, and the app makes its own. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so a value set by a test reaches the Geocoder the app creates itself; empty
         * unless a test sets it.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private SessionManager session;
    private String bid;
    private ActivityController<ArrivedActivityShare> controller;

    @Before
    public void acceptedBooking() throws Exception {
        // Every media source reports a 500 ms duration with no preparation delay, so the app's
        // sounds can play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        session = signIn();
        // Fixes the driver at 40.7128,-74.0060; the map link start and the actual pickup point
        // checked below come from this.
        session.setDriverCurrentLat("40.7128");
        session.setDriverCurrentLng("-74.0060");
        // Pickup 40.71,-74.0 and drop 40.75,-73.98; the number 15550199 appears as +15550199 in
        // the contact test.
        bid = backend.book("driver@example.com", "1 Main St", 40.71, -74.0, "9 Elm St", 40.75, -73.98,
                "Pat Rider", "15550199", "1");
        // Set directly on the stored booking, so the trip starts at status 6 without going through
        // an accept flow.
        backend.booking(bid).addProperty("status", "6");
    }

    /** Home's status sync opens the trip screen; the host starts it with that intent. */
    private ArrivedActivityShare openTrip() throws Exception {
        // Only MainActivity's start is needed; the test waits for the activity it launches once
        // the backend reports the booking's status.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ArrivedActivityShare.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ArrivedActivityShare.class, intent).setup();
        ArrivedActivityShare trip = controller.get();
        // Clears the starts queued by the trip screen itself, so later checks see only what the
        // test's own actions start.
        shadowOf(app).clearNextStartedActivities(); // its permission requests
        return trip;
    }

    /** The driver slides the thumb past 75 and lets go; waits for the reply. */
    private void slide(ArrivedActivityShare trip) throws Exception {
        Slider seek = trip.findViewById(R.id.seek);
        // Setting the progress fires no release, and Slider reports only on release, so the
        // listener's onStopTrackingTouch is called by hand.
        seek.setProgress(90);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // The trip screen answers either by resetting the thumb to 0 or by starting another
        // activity; waiting for either covers mid-trip slides and the final one.
        waitFor(() -> seek.getProgress() == 0 || shadowOf(trip).peekNextStartedActivity() != null);
    }

    private String shown(ArrivedActivityShare trip, int id) {
        return ((TextView) trip.findViewById(id)).getText().toString();
    }

    private String status() {
        return backend.booking(bid).get("status").getAsString();
    }

    @Test
    public void slidesFromOnTheWayToCompleteThenHomeOpensTheInvoice() throws Exception {
        ArrivedActivityShare trip = openTrip();
        assertEquals(trip.getString(R.string.pickup), shown(trip, R.id.tv_job_status));

        slide(trip);
        // Each slide moves the booking one step, 6 to 7 and then 8; at 8 the shown address
        // switches to the drop.
        assertEquals("7", status());
        assertEquals(trip.getString(R.string.arrived), shown(trip, R.id.tv_job_status));

        slide(trip);
        assertEquals("8", status());
        assertEquals(trip.getString(R.string.begin), shown(trip, R.id.tv_job_status));
        assertEquals("9 Elm St", shown(trip, R.id.tv_passengerfulladdress));

        // Before the last slide, the session distance is 3.5 and the geocoder answers with a
        // two-line address; the checks expect both lines joined by a comma as the stored drop
        // address.
        session.setDistanceInDouble("3.5");
        Address drop = new Address(Locale.US);
        drop.setAddressLine(0, "12 Oak Ave");
        drop.setAddressLine(1, "Springfield");
        HostGeocoder.answer = Collections.singletonList(drop);
        slide(trip);

        JsonObject b = backend.booking(bid);
        // The third slide lands on 11, and the route points stored under 7, 8 and 9 each begin at
        // the driver's fixed latitude.
        assertEquals("11", status());
        assertEquals("12 Oak Ave, Springfield", b.get("DropAddress").getAsString());
        assertEquals(3.5, b.get("distance").getAsDouble(), 0);
        assertEquals("40.7128", b.get("actualPickupLat").getAsString());
        JsonObject routes = b.getAsJsonObject("routes");
        for (String s : new String[]{"7", "8", "9"}) {
            assertEquals(40.7128, routes.getAsJsonArray(s).get(0).getAsJsonObject().get("lat").getAsDouble(), 0);
        }
        // The invoice amount and pickup time the session keeps must equal what the server stored.
        assertEquals(b.getAsJsonObject("invoice").get("tripamount").getAsString(), session.getInvoice().getTripamount());
        assertEquals(b.getAsJsonObject("times").get("8").getAsString(), session.getpickuptime());

        Intent main = shadowOf(trip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Publishing is asynchronous, so the test waits; three slides yield two passenger
        // messages, the first with status 7.
        waitFor(() -> backend.messages("passenger_" + bid).size() == 2);
        assertEquals("7", backend.messages("passenger_" + bid).get(0).getAsJsonObject().get("status").getAsString());

        // Giving MainActivity the intent the trip screen started shows Home opening
        // InvoiceActivity1 for the completed trip.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(InvoiceActivity1.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBegunTripWithNoDropNavigatesKeepsOneTimerAndCompletesWithoutAnAddress() throws Exception {
        JsonObject b = backend.booking(bid);
        // Status 8 with empty drop fields makes a begun trip that never got a drop.
        b.addProperty("status", "8");
        b.addProperty("DropLat", "");
        b.addProperty("DropLong", "");
        b.addProperty("DropAddress", "");
        // With overlays allowed, the navigation click also starts the floating view, as the last
        // test checks.
        ShadowSettings.setCanDrawOverlays(true);
        ArrivedActivityShare trip = openTrip();
        trip.findViewById(R.id.rl_gmapnav).performClick();
        // With no drop, the map link still starts from the driver's fixed position, printed with
        // six decimals.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?saddr=40.712800,-74.006000&"));

        // One second first lets the timer show a value. Five more seconds must add exactly 5 to
        // minutes*60+seconds; e.g. 0:01 becomes 0:06. Two running timers would add 10.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] before = shown(trip, R.id.tv_timer).split(" : ");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        String[] after = shown(trip, R.id.tv_timer).split(" : ");
        assertEquals(Integer.parseInt(before[1]) * 60 + Integer.parseInt(before[2]) + 5, Integer.parseInt(after[1]) * 60 + Integer.parseInt(after[2]));

        // Neither the geocoder nor the web lookup finds an address, and completion must still
        // reach 11.
        HostGeocoder.answer = Collections.emptyList(); // and the web geocoding has no key
        slide(trip);
        assertEquals("11", status());
        assertEquals(MainActivity.class.getName(), shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStatusNotSentOrRefusedLeavesTheTripWhereItWas() throws Exception {
        ArrivedActivityShare trip = openTrip();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the slide stops at the no-internet alert; the old network is put
        // back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        slide(trip);
        assertEquals(trip.getString(R.string.alert_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(cm).setActiveNetworkInfo(network);

        // The server now holds 8, so the request for 7 is refused; the refusal text shows while
        // the label and the stored status stay put.
        backend.booking(bid).addProperty("status", "8");
        slide(trip);
        assertEquals("The booking can't move from status 8 to 7", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(trip.getString(R.string.pickup), shown(trip, R.id.tv_job_status));
        assertEquals("8", status());

        // A token the server doesn't hold brings the expired-session message, and no screen is
        // started.
        backend.driver("driver@example.com").addProperty("token", "expired");
        slide(trip);
        assertEquals("Your session has expired, please log in again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(trip).peekNextStartedActivity());

        backend.driver("driver@example.com").addProperty("token", session.getSessionToken());
        // With the token restored and the booking at 5, the status a cancel leaves, a slide sends
        // the driver back to MainActivity and no passenger message goes out.
        backend.booking(bid).addProperty("status", "5");
        slide(trip);
        assertEquals(MainActivity.class.getName(), shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backend.messages("passenger_" + bid).size());
    }

    @Test
    public void cancelsWithAReasonFromTheArrivedState() throws Exception {
        backend.booking(bid).addProperty("status", "7");
        ArrivedActivityShare trip = openTrip();
        // Cancel is offered in the arrived state, 7.
        assertEquals(View.VISIBLE, trip.findViewById(R.id.tv_cancel).getVisibility());
        trip.findViewById(R.id.tv_cancel).performClick();
        Intent intent = shadowOf(trip).getNextStartedActivity();
        assertEquals(bid, intent.getStringExtra("bid"));
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
        ListView reasons = cancel.findViewById(R.id.lv_cancel_reasons);
        waitFor(() -> reasons.getAdapter() != null);
        View button = cancel.findViewById(R.id.btn_cancel_booking);
        button.performClick();
        // Cancelling with no reason picked only shows the select-reason toast.
        assertEquals(cancel.getString(R.string.cancel_select_reason), ShadowToast.getTextOfLatestToast());

        // Picks the reason at position 1, whose text the stored booking is later checked for.
        reasons.performItemClick(null, 1, 1);
        // A booking that has moved to 8 meanwhile is refused with the toast and stays at 8.
        backend.booking(bid).addProperty("status", "8");
        button.performClick();
        waitFor(() -> "This booking can't be cancelled now".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8", status());

        backend.booking(bid).addProperty("status", "7");
        button.performClick();
        waitFor(cancel::isFinishing);
        assertEquals("5", status());
        assertEquals("Passenger asked to cancel", backend.booking(bid).get("cancelReason").getAsString());
        // After a successful cancel the session's appointment status is 4 and the app returns to
        // MainActivity.
        assertEquals(4, session.getAppointmentStatus());
        assertEquals(MainActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDropChangeOnTheDriversChannelOrByPushShowsTheAlertThatTakesTheNewAddress() throws Exception {
        backend.booking(bid).addProperty("status", "7");
        // The first trip screen is opened and destroyed while its listeners stay on the shared
        // PubNub client; the checks below require the alert to come from the live screen only.
        ArrivedActivityShare closed = openTrip();
        controller.pause().stop().destroy();
        ArrivedActivityShare trip = openTrip();
        // One slide moves the trip from 7 to 8 before the change arrives.
        slide(trip);
        Map<String, Object> change = new HashMap<>();
        // Action 16 with an address and a "lat,lng" pair is the drop change sent on the driver's
        // channel.
        change.put("a", 16);
        change.put("adr", "77 New Rd");
        change.put("ltg", "40.8,-73.9");
        // sync() publishes from the test thread; waitFor then pumps the looper until the
        // subscriber's alert appears.
        MyPubnub.getInstance(app).getPubnubInstance().publish().channel(session.getDriverChannel()).message(change).sync();
        waitFor(() -> { // the alert on this trip screen (earlier screens' listeners stay on the one client)
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && ((ContextWrapper) alert.getContext()).getBaseContext() == trip
                    && trip.getString(R.string.location_update_short_message).equals(shadowOf(alert).getMessage());
        });
        // No shown dialog may belong to the destroyed screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNotSame(closed, ((ContextWrapper) d.getContext()).getBaseContext());
        }
        // Accepting the alert replaces the shown drop address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("77 New Rd", shown(trip, R.id.tv_passengerfulladdress));

        // The same change as a push (action 22) while the trip screen is in front.
        Map<String, String> push = new HashMap<>();
        push.put("action", "22");
        push.put("adr", "5 Pine Rd");
        push.put("ltg", "40.9,-73.8");
        // Calls the push handler directly with a remote message built from the data map, as though
        // the push had arrived.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage("sender", push, null));
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5 Pine Rd", shown(trip, R.id.tv_passengerfulladdress));
    }

    @Test
    public void textsCallsAndNavigatesToThePickup() throws Exception {
        // With CALL_PHONE granted, confirming the call dialog starts an ACTION_CALL intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ShadowSettings.setCanDrawOverlays(true);
        ArrivedActivityShare trip = openTrip();
        // Clears the services started while opening the trip, so the navigation check sees
        // FloatingViewService first.
        shadowOf(app).clearStartedServices();
        trip.findViewById(R.id.iv_msg).performClick();
        // Before any SMS app is registered, the started intent carries the number in its address
        // extra; once only an smsto: handler exists, the text goes out as an smsto: link.
        assertEquals("+15550199", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
        trip.findViewById(R.id.iv_phn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+15550199", call.getAction() + " " + call.getDataString());

        trip.findViewById(R.id.rl_gmapnav).performClick();
        assertEquals(FloatingViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The map link runs from the driver's position to the pickup, both printed with six
        // decimals.
        assertEquals("http://maps.google.com/maps?saddr=40.712800,-74.006000&daddr=40.710000,-74.000000",
                shadowOf(app).getNextStartedActivity().getDataString());
        trip.findViewById(R.id.rl_wazenav).performClick();
        // The waze: link uses the pickup coordinates as stored, 40.71 and -74.0, not six-decimal
        // text.
        assertEquals("waze://?ll=40.71,-74.0&navigate=yes", shadowOf(app).getNextStartedActivity().getDataString());
        smsAppTakingOnlySmsto();
        trip.findViewById(R.id.iv_msg).performClick();
        assertEquals("smsto:+15550199", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
