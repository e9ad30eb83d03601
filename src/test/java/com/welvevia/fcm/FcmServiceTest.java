/*
 * Exercises FcmService's push handling end to end. Each push feeds a data-only RemoteMessage to a
 * freshly created service and drains the main looper. Each test then reads which screens or
 * services were started, which alerts show, and what the backend and session hold. Booking pushes
 * open PopupActivity, whose accept, reject and 30-second expiry set the booking's status on the
 * server. Other pushes show alerts, route by whether the app is in front and who is signed in, or
 * publish the driver's location. The static PopupActivity.mediaPlayer and the wake lock are
 * checked across the popup's lifecycle.
 */
package com.welvevia.fcm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.driver.ArrivedActivityShare;
import com.welvevia.driver.MainActivity;
import com.welvevia.driver.SplashActivity;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.PopupActivity;
import com.welvevia.utility.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FcmServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can drive the popup through pause, resume and destroy after popupFor returns.
     */
    private ActivityController<PopupActivity> popupController;

    /** The host knows the alert sounds: longer than the 30 s countdown, as a short looping one keeps idleFor from ending. */
    @Before
    public void host() {
        // The two arguments are a 60000 ms duration and a 0 ms preparation delay, so playback is
        // ready at once and is still running when the countdown ends.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The host delivers a push with these data pairs. */
    private static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Reads the pairs two at a time: ("action","7","bid","b1") gives {action=7, bid=b1}; an
        // odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service per push, so no service instance state carries from one push to the next.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage("sender", data, null));
        // Runs whatever the service posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens started since the last look, oldest first. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity hands back the newest start first, so inserting each at the front
        // rebuilds the order: Main then Popup is popped as Popup, Main and returned as [Main,
        // Popup]. The loop also empties the queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) names.add(0, i.getComponent().getClassName());
        return names;
    }

    private void assertStarted(Class<?>... screens) {
        List<String> names = new ArrayList<>();
        for (Class<?> screen : screens) names.add(screen.getName());
        // With no arguments this asserts that nothing was started since the last look.
        assertEquals(names, started());
    }

    /** Waits for the app to start a screen, checks that it is the only one started, and gives its Intent. */
    private Intent awaitStarted(Class<?> screen) throws Exception {
        // Peeks rather than pops, so the intent stays queued for assertStarted, which then proves
        // it was the only start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertStarted(screen);
        return intent;
    }

    private String book() {
        return backend.book("driver@example.com", "1 Pickup St", 40.0, -74.0, "9 Drop Ave", 40.1, -74.1, "Pat", "5550199", "1");
    }

    private PopupActivity popupFor(String bid) throws Exception {
        // The ping id differs between offers; building the popup from the started intent gives it
        // the pushed booking extras.
        push("action", "7", "bid", bid, "PingId", "p1");
        popupController = Robolectric.buildActivity(PopupActivity.class, awaitStarted(PopupActivity.class)).setup();
        return popupController.get();
    }

    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing AlertDialogs count; String.valueOf turns a missing message into "null"
            // instead of throwing.
            if (d instanceof AlertDialog && d.isShowing()) messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        return messages;
    }

    /** The app's process drops from the foreground: the task list holds only its own tasks. */
    private void otherAppInFront() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        // Cached importance is below foreground, so the app counts as not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void bookingPushShowsPopupAcceptedOnServerTripOpensAndPassengerCancels() throws Exception {
        SessionManager session = signIn();
        // Drops the sign-in's MainActivity start so later checks see only what the pushes start.
        shadowOf(app).clearNextStartedActivities();
        String bid = book();

        PopupActivity popup = popupFor(bid);
        JsonObject booking = backend.booking(bid);
        assertEquals("1 Pickup St", ((TextView) popup.findViewById(R.id.pickup_address)).getText().toString());
        assertEquals("9 Drop Ave", ((TextView) popup.findViewById(R.id.drop_address)).getText().toString());
        assertEquals(bid, ((TextView) popup.findViewById(R.id.bid)).getText().toString());
        // The popup shows only the first ten characters of the booking's dt, the date part.
        assertEquals(booking.get("dt").getAsString().substring(0, 10), ((TextView) popup.findViewById(R.id.date)).getText().toString());
        assertTrue(PopupActivity.mediaPlayer.isPlaying());
        // From here on the player behaves as the platform one does on calls made in the wrong
        // state, so the pause and resume below must leave it in a valid state.
        shadowOf(PopupActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as on a phone
        popupController.pause().resume(); // e.g. the screen goes off and on
        assertTrue(PopupActivity.mediaPlayer.isPlaying());
        push("action", "7", "bid", bid, "PingId", "p2"); // the same booking pushed again while it is still offered
        // A repeat offer for a booking already on screen starts nothing.
        assertStarted();

        popup.findViewById(R.id.acceptFBtn).performClick();
        waitFor(popup::isFinishing);
        // Accepting sets the server status to 6, stops the alert sound and starts MainActivity.
        assertEquals("6", backend.booking(bid).get("status").getAsString());
        assertFalse(PopupActivity.mediaPlayer.isPlaying());
        Intent main = awaitStarted(MainActivity.class);

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // MainActivity built from that intent goes on to open the trip screen for the accepted
        // booking.
        ArrivedActivityShare trip = Robolectric.buildActivity(ArrivedActivityShare.class, awaitStarted(ArrivedActivityShare.class)).setup().get();
        shadowOf(app).clearNextStartedActivities(); // the trip screen's ask for the phone and fine location permissions
        push("action", "10", "payload", "The passenger cancelled");
        // The cancellation push sets the appointment status to 4 before the driver taps anything.
        assertEquals(4, session.getAppointmentStatus());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The passenger cancelled", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert closes the trip screen and starts MainActivity.
        assertTrue(trip.isFinishing());
        assertStarted(MainActivity.class);
    }

    @Test
    public void popupRejectsExpiresAndClosesWithoutBooking() throws Exception {
        signIn();
        shadowOf(app).clearNextStartedActivities();
        String rejected = book();
        PopupActivity popup = popupFor(rejected);
        popup.findViewById(R.id.rejectFBtn).performClick();
        waitFor(popup::isFinishing);
        // Rejecting sets status 3 and starts MainActivity.
        assertEquals("3", backend.booking(rejected).get("status").getAsString());
        assertStarted(MainActivity.class);
        // The wake lock stays held while the popup exists and is released only when it is
        // destroyed.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        popupController.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        String expired = book();
        popup = popupFor(expired);
        // At 29 s the popup is still open, and by 31 s it has closed, so the countdown ends
        // between the two; the booking keeps status 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(popup.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(popup.isFinishing());
        assertEquals("1", backend.booking(expired).get("status").getAsString());

        // A popup started without a booking intent finishes during setup and starts MainActivity.
        popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
        assertTrue(popup.isFinishing());
        // Exactly one MainActivity start is queued since the last check.
        assertStarted(MainActivity.class);
    }

    @Test
    public void pushesRouteByWhatIsInFrontAndWhoIsSignedIn() throws Exception {
        SessionManager session = new SessionManager(app);
        // Not signed in, with the splash screen in front: a notice push shows its text as an
        // alert.
        Robolectric.buildActivity(SplashActivity.class).setup();
        push("action", "420", "payload", "Road closed downtown");
        assertEquals(Collections.singletonList("Road closed downtown"), shownMessages());
        // The notice is also broadcast, addressed to the app's own package.
        assertEquals(app.getPackageName(), shadowOf(app).getBroadcastIntents().get(0).getPackage());

        // With the app behind, the notice is kept in the session for later and the splash screen
        // is opened.
        otherAppInFront();
        push("action", "420", "payload", "Fuel prices");
        assertEquals("Fuel prices", session.getNotificationMessage());
        assertStarted(SplashActivity.class);

        // Once signed in, the same notice opens MainActivity instead.
        signIn();
        shadowOf(app).clearNextStartedActivities();
        push("action", "420", "payload", "Fuel prices");
        assertStarted(MainActivity.class);
        push("action", "111", "payload", "Documents expire soon");
        assertStarted(MainActivity.class);

        push("action", "7", "bid", book(), "PingId", "p1");
        // The popup start is queued after a MainActivity start, so the wait is for the newest
        // start to be the popup.
        waitFor(() -> PopupActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        assertStarted(MainActivity.class, PopupActivity.class);

        // With no trip screen open, the cancellation sets status 4 and starts MainActivity.
        push("action", "10", "payload", "The passenger cancelled");
        assertEquals(4, session.getAppointmentStatus());
        Intent main = awaitStarted(MainActivity.class);
        // Resetting the dialog record means the alert found below can only come from the
        // MainActivity built next.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(shownMessages().contains("The passenger cancelled"));
    }

    @Test
    public void locationPushPublishesNowAndStartsTrackingOnce() throws Exception {
        SessionManager session = signIn();
        session.setDriverCurrentLat("40.5");
        session.setDriverCurrentLng("-74.25");
        // The location push publishes the session's latitude and longitude at once on the
        // "dispatcher" channel.
        push("action", "506");
        waitFor(() -> !backend.messages("dispatcher").isEmpty());
        JsonObject sent = backend.messages("dispatcher").get(0).getAsJsonObject();
        assertEquals(40.5, sent.get("lt").getAsDouble(), 0);
        assertEquals(-74.25, sent.get("lg").getAsDouble(), 0);
        // Tracking starts through ForegroundService with the start action.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.labaih.foregroundservice.action.startforeground", started.getAction());

        // Once ForegroundService is reported running, a second push still publishes but starts no
        // service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        push("action", "506");
        waitFor(() -> backend.messages("dispatcher").size() == 2);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
