/*
 * Tests the home tab inside MainActivity against the shared backend: the duty and share toggles,
 * the search radius, a manual trip, and the status sync that runs whenever Home resumes. Every
 * test signs in with coarse location granted, then open() builds MainActivity and waits for the
 * first sync. Service requests are read as short strings through services(). The ActivityManager
 * shadow is told ForegroundService runs before any step that expects it to be stopped. Dialog,
 * toast and map state are read through Robolectric's shadows and the map callback.
 */
package com.welvevia.fragments;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.driver.ArrivedActivityShare;
import com.welvevia.driver.InvoiceActivity1;
import com.welvevia.driver.MainActivity;
import com.welvevia.fcm.FcmService;
import com.welvevia.pojo.AppointmentDetailData;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragTest extends AppTest {
    private static final String EMAIL = "driver@example.com";
    /**
     * The service requests that going on duty and off duty produce, in services() form. Going off
     * duty is a start of ForegroundService carrying the stop action plus a stop of
     * LocationService.
     */
    private static final List<String> STARTED = Arrays.asList("+.utility.LocationService",
            "+.utility.ForegroundService com.labaih.foregroundservice.action.startforeground");
    private static final List<String> STOPPED = Arrays.asList(
            "+.utility.ForegroundService com.labaih.foregroundservice.action.stopforeground", "-.utility.LocationService");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The session that signIn returned, shared by all helpers and assertions of one test.
     */
    private SessionManager session;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signInAllowingLocation() throws Exception {
        // Granted before the sign-in so every test runs with location allowed from the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        session = signIn();
    }

    /** Opens MainActivity and waits for Home's status sync to end. */
    private void open() throws Exception {
        while (shadowOf(app).getNextStartedActivity() != null) ; // the sign-in's own start of MainActivity
        // Kept so sync can pause and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // tvLastTripTime is filled only when the sync reply has been applied; services() then
        // discards the requests from that first sync.
        waitFor(() -> text(R.id.tvLastTripTime).length() > 0);
        services();
    }

    /** Home resumes, which syncs the status again. */
    private void sync(Callable<Boolean> until) throws Exception {
        // Pausing and resuming Home triggers another sync; the condition tells when its reply has
        // been applied.
        controller.pause().resume();
        waitFor(until);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** What the app asked of the services since the last call: "+Name action" started, "-Name" stopped. */
    private List<String> services() {
        List<String> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // getShortClassName drops the app package, giving ".utility.LocationService"; an
            // action is appended only when present. Starts are listed before stops, whatever the
            // real order.
            list.add("+" + i.getComponent().getShortClassName() + (i.getAction() == null ? "" : " " + i.getAction()));
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            list.add("-" + i.getComponent().getShortClassName());
        }
        return list;
    }

    private void foregroundServiceRuns() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ForegroundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    private void driverAt(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GoogleMap map() throws Exception {
        HomeFrag home = (HomeFrag) main.getSupportFragmentManager().findFragmentByTag("HomeFrag");
        // A one-element array lets the callback lambda store the map it is handed.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapHomeFrag)).getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously, so this waits for the callback.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has shown or the latest one is dismissed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private Intent nextScreen() throws Exception {
        // Screen starts follow a network reply, so this waits for one to be queued before popping
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchBetweenHomeAndMoreKeepingTheMap() throws Exception {
        open();
        click(R.id.tv_tab_more);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching tabs hides Home instead of removing it, so its map is still there when map()
        // asks for it below.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HomeFrag").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("MoreFrag").isHidden());
        click(R.id.tv_tab_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("HomeFrag").isHidden());
        map();
    }

    @Test
    public void goesOnAndOffDuty() throws Exception {
        open();
        click(R.id.off_lay);
        waitFor(() -> shown(R.id.on_lay));
        // Going on duty sets the server's masStatus to 3, and going off duty sets it back to 4.
        assertEquals("3", backend.driver(EMAIL).get("masStatus").getAsString());
        assertTrue(session.getIsDriverOnJob());
        assertEquals("You are on duty", ShadowToast.getTextOfLatestToast());
        assertEquals(STARTED, services());

        // Without this the app would not see ForegroundService running for the off-duty step.
        foregroundServiceRuns();
        click(R.id.on_lay);
        waitFor(() -> shown(R.id.off_lay));
        assertEquals("4", backend.driver(EMAIL).get("masStatus").getAsString());
        assertFalse(session.getIsDriverOnJob());
        assertEquals(STOPPED, services());
    }

    @Test
    public void anEmptyWalletShowsTheRechargeAlertAndSendsNothing() throws Exception {
        open();
        // With a zero balance, tapping on duty shows the recharge alert instead.
        session.setWalletBalance("0");
        click(R.id.off_lay);
        assertEquals(main.getString(R.string.recharge_alert), alert());
        // The pause and idle give any request time to land, so the unchanged status 4 and the
        // still-shown off layout prove nothing was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", backend.driver(EMAIL).get("masStatus").getAsString());
        assertTrue(shown(R.id.off_lay));
    }

    @Test
    public void shareRidesNeedDutyThenTurnOnAndOff() throws Exception {
        open();
        click(R.id.share_off_lay);
        // Share rides cannot start before the driver is on duty; the tap only shows the toast.
        assertEquals(main.getString(R.string.toastPleaseTagToBeOnJob), ShadowToast.getTextOfLatestToast());

        click(R.id.off_lay);
        waitFor(() -> shown(R.id.on_lay));
        click(R.id.share_off_lay);
        waitFor(() -> shown(R.id.share_on_lay));
        // Turning share on sets "1" on the server and in the session and swaps the layouts;
        // turning it off sets "0".
        assertEquals("1", backend.driver(EMAIL).get("is_share").getAsString());
        assertEquals("1", session.getShareStatusPreference());
        assertFalse(shown(R.id.share_off_lay));

        click(R.id.share_on_lay);
        waitFor(() -> shown(R.id.share_off_lay));
        assertEquals("0", backend.driver(EMAIL).get("is_share").getAsString());
        assertEquals("0", session.getShareStatusPreference());
    }

    @Test
    public void theChosenRadiusReachesTheServerAndTheMap() throws Exception {
        open();
        driverAt(40.5, -74.25);
        click(R.id.iv_radius_update);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((SeekBar) popup.findViewById(R.id.seekBar)).setProgress(6);
        assertEquals("3.0 mi", ((TextView) popup.findViewById(R.id.myLocation)).getText().toString());
        GoogleMap map = map();
        assertEquals(3000, map.getCircles().get(map.getCircles().size() - 1).getRadius(), 0);

        popup.findViewById(R.id.select).performClick();
        waitFor(() -> "3.0".equals(session.getDriverSetRadius()));
        assertEquals("3.0", backend.driver(EMAIL).get("radius").getAsString());
        // After the choice only one circle remains, centred on the simulated fix.
        assertEquals(1, map.getCircles().size());
        Circle circle = map.getCircles().get(0);
        assertEquals(3000, circle.getRadius(), 0);
        assertEquals(40.5, circle.getCenter().latitude, 1e-9);
        assertEquals(-74.25, circle.getCenter().longitude, 1e-9);
    }

    @Test
    public void aManualTripStartsWithTheChosenPassengersAndOpensTheTripScreen() throws Exception {
        open();
        driverAt(40.5, -74.25);
        click(R.id.tv_manually_start_trip);
        // The first dialog confirms the manual start; its yes button opens the passenger dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        Dialog passengers = ShadowDialog.getLatestDialog();
        // Robolectric's spinner calls the listener again from the listener's own setSelection; the platform's does not.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            ((Spinner) passengers.findViewById(R.id.spin_select_seat)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        passengers.findViewById(R.id.tv_confirm).performClick();

        assertEquals(ArrivedActivityShare.class.getName(), nextScreen().getComponent().getClassName());
        // The backend gives the manual booking id 1001; it is flagged as manual, its latitude
        // comes from the fix, and the session keeps its id.
        JsonObject booking = backend.booking("1001");
        assertEquals("3", booking.get("riders").getAsString());
        assertEquals("1", booking.get("mannualBooking").getAsString());
        assertEquals(40.5, booking.get("lt").getAsDouble(), 1e-9);
        assertEquals("1001", session.getBid());
    }

    @Test
    public void statusSyncFollowsTheServer() throws Exception {
        open();
        // Idle, off duty as seeded: the session takes the server's numbers; last trip and car type show.
        assertTrue(shown(R.id.off_lay));
        assertEquals(10, session.getMaxRadiusForBooking());
        assertEquals(50, session.getMinRadiusForPubnubPublish());
        assertEquals("5", session.getDriverSetRadius());
        assertEquals(5000, session.getPubnubScheduleInterval(), 0);
        assertEquals(80, session.getspeedLimit(), 0);
        assertEquals("150.00", session.getWalletBalance());
        assertEquals("NA", text(R.id.tvLastTripTime));
        assertEquals("Economy", text(R.id.tvLastTripCarType));

        JsonObject driver = backend.driver(EMAIL);
        driver.addProperty("masStatus", "3");
        // A server status of 3 turns duty on during a sync, with the same service starts as the
        // toggle.
        sync(() -> shown(R.id.on_lay));
        assertTrue(session.getIsDriverOnJob());
        assertEquals(STARTED, services());

        foregroundServiceRuns();
        driver.addProperty("masStatus", "4");
        sync(() -> shown(R.id.off_lay));
        assertFalse(session.getIsDriverOnJob());
        assertEquals(STOPPED, services());

        // An open trip opens the trip screen with that booking.
        String bid = backend.book(EMAIL, "Main St 1", 40.5, -74.2, "Elm St 9", 40.6, -74.1, "Pat", "+15550111", "1");
        JsonObject booking = backend.booking(bid);
        // An open trip with status 7 starts the trip screen, passes the booking in the APPOINTMENT
        // list, and sets the passenger channel to "passenger_" plus the id.
        booking.addProperty("status", "7");
        controller.pause().resume();
        Intent trip = nextScreen();
        assertEquals(ArrivedActivityShare.class.getName(), trip.getComponent().getClassName());
        assertEquals(bid, ((ArrayList<AppointmentDetailData>) trip.getSerializableExtra("APPOINTMENT")).get(0).getBid());
        assertEquals("passenger_" + bid, session.getPassengerChannel());

        JsonObject invoice = new JsonObject();
        invoice.addProperty("tripamount", "12.50");
        booking.add("invoice", invoice);
        // Status 11 with an invoice starts InvoiceActivity1, and the session keeps both the status
        // and the invoice amount.
        booking.addProperty("status", "11");
        controller.pause().resume();
        assertEquals(InvoiceActivity1.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(11, session.getAppointmentStatus());
        assertEquals("12.50", session.getInvoice().getTripamount());

        // An empty wallet forces off duty with the recharge alert.
        booking.addProperty("status", "9");
        driver.addProperty("masStatus", "3");
        driver.addProperty("wallet", "0.00");
        // A zero wallet while the server says on duty makes the app set the server back to 4, show
        // off duty and the recharge alert, and start no screen.
        sync(() -> "4".equals(driver.get("masStatus").getAsString()) && shown(R.id.off_lay));
        assertEquals(main.getString(R.string.recharge_alert), alert());
        assertNull(shadowOf(app).getNextStartedActivity());

        // An app older than the server's version shows the mandatory update.
        driver.addProperty("wallet", "20.00");
        // Lowering the installed versionName makes the next sync show the mandatory update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        sync(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvBeginJourneyDialogMainText) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(main.getString(R.string.mandatory_update_field),
                ((TextView) update.findViewById(R.id.tvBeginJourneyDialogMainText)).getText().toString());
    }

    @Test
    public void pushesForHomeShowTheirAlerts() throws Exception {
        open();
        // With Home in front, pushes 111 and 420 both show their text as alerts.
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("action", "111");
        data.put("payload", "Your documents expire soon");
        fcm.onMessageReceived(new RemoteMessage("server", data, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your documents expire soon", alert());

        data.put("action", "420");
        data.put("payload", "Airport queue is open");
        fcm.onMessageReceived(new RemoteMessage("server", data, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Airport queue is open", alert());
        // A notice shown directly is not kept as the session's notification message, unlike when
        // the app is behind.
        assertEquals("", session.getNotificationMessage());
    }
}
