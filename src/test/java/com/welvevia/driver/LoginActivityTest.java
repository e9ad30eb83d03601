/*
 * Drives the driver sign-in, vehicle choice and sign-out flows through the real activities under
 * Robolectric, against the shared backend and session that AppTest supplies. Each test acts on a
 * screen and then checks three things together: the next screen the application was asked to
 * start, the driver record the backend now holds, and what SessionManager persisted. Push-topic
 * subscription is read from FirebaseMessaging's topic set. That set and the static PushTopic
 * outlive a single test, so both are emptied before every test.
 */
package com.welvevia.driver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.LocationService;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.VariableConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {
    /**
     * The seeded driver's push topic ("driver_1", as the session reports it) with the "/topics/"
     * prefix it is subscribed under.
     */
    private static final String TOPIC = "/topics/driver_1";
    /**
     * The single Robolectric application; its shadow queues every activity and service start the
     * code under test requests, and the helpers read from that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearTopics() {
        // Without this reset, a topic left by an earlier test would make the subscribe and
        // unsubscribe checks pass or fail for the wrong reason.
        FirebaseMessaging.getInstance().getTopics().clear();
        VariableConstants.PushTopic = "";
    }

    private String nextScreen() {
        // Pops a queued activity start and gives its class name; if nothing was started, the null
        // component throws and the test fails.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a fresh LoginActivity for every attempt, so no error text or field value carries over
     * from a previous call.
     */
    private String signInWith(String email, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        TextView message = login.findViewById(R.id.tv_login_message);
        // The reply arrives off the main thread, so the message is read only once it becomes
        // visible.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        return message.getText().toString();
    }

    @Test
    public void signsInChoosesTheVehicleAndOpensMain() throws Exception {
        SessionManager session = signIn();
        // The sign-in itself queued MainActivity, because the seeded driver ends it with a vehicle
        // chosen.
        assertEquals(MainActivity.class.getName(), nextScreen());

        // The server side of the same sign-in: vehicle 7 was chosen, the device id was sent, and
        // the token the server stored is the one the session keeps.
        JsonObject driver = backend.driver("driver@example.com");
        assertEquals("7", driver.get("vehicleId").getAsString());
        assertEquals("device-1", driver.get("devId").getAsString());
        assertEquals(driver.get("token").getAsString(), session.getSessionToken());
        assertEquals("device-1", session.getDeviceId());
        // Joining all the fields into one string lets a single failure show every value at once.
        assertEquals("1 Alex Driver +15550100 driver_1 dispatcher pub-c-local 101 driver_1",
                session.getDriverId() + " " + session.getDriverName() + " " + session.getDriverPhone() + " "
                        + session.getDriverChannel() + " " + session.getServerChannel() + " " + session.getPUBKEY() + " "
                        + session.getMID() + " " + session.getPushTopic());
        assertEquals("7 1 1", session.getVehicleID() + " " + session.getVehTypeId() + " " + session.getCityId());
        assertEquals("https://example-bucket.s3.example/types/economy.png", session.getTypeImage());
        assertTrue(session.getIsDriverLoggedIn() && session.getIsDriverVehicleSet());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(TOPIC));
    }

    @Test
    public void aDriverSignedInWithoutAVehicleGoesStraightToTheChoice() throws Exception {
        SessionManager session = signIn();
        // Discards the first sign-in's MainActivity start so the later nextScreen reads only what
        // the second LoginActivity starts.
        shadowOf(app).clearNextStartedActivities();
        // Clearing both the session flag and the server's vehicleId recreates a driver who is
        // logged in but has no vehicle; opening LoginActivity then shows the chooser at once
        // instead of the form.
        session.setIsDriverVehicleSet(false);
        backend.driver("driver@example.com").addProperty("vehicleId", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        ViewGroup list = chooser.findViewById(R.id.chooser_lay);
        assertEquals("Toyota Corolla - ABC-1234", ((TextView) list.getChildAt(0).findViewById(R.id.list_item)).getText().toString());
        // Tapping the row's tag layout picks that vehicle; the activity finishes only after the
        // choice is stored, so waiting for isFinishing also waits for the server update.
        list.getChildAt(0).findViewById(R.id.list_tag_lay).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertEquals("7", backend.driver("driver@example.com").get("vehicleId").getAsString());
        assertTrue(session.getIsDriverVehicleSet());
    }

    @Test
    public void refusedOrIncompleteSignInKeepsNoSession() throws Exception {
        // Three refusals, each on its own activity: a wrong password, an email of a single space
        // (treated as no email) and an empty password.
        assertEquals("Wrong email, phone or password", signInWith("driver@example.com", "wrong"));
        assertEquals("Please enter your email or phone", signInWith(" ", "secret123"));
        assertEquals("Please enter your password", signInWith("driver@example.com", ""));

        // After all three refusals there is still no token, no logged-in session, no subscribed
        // topic and no vehicle chooser.
        assertFalse(backend.driver("driver@example.com").has("token"));
        SessionManager session = new SessionManager(app);
        assertFalse(session.getIsDriverLoggedIn());
        assertEquals("", session.getSessionToken());
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.chooser_lay) == null);
    }

    @Test
    public void logOutClearsTheSessionStopsServicesAndDropsTheTopicOnce() throws Exception {
        SessionManager session = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening MainActivity syncs the status; the seeded driver is off duty, so a service stop
        // follows, and the test waits for it before clearing the queue.
        waitFor(() -> shadowOf(app).getNextStoppedService() != null); // Home's status sync: off duty
        shadowOf(app).clearStartedServices();
        // Reports ForegroundService as running, so the logout sees it and sends it the stop
        // action.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ForegroundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.tv_tab_more).performClick();
        main.findViewById(R.id.tv_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        // The confirm dialog's negative button is the one that logs out.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(main::isFinishing);

        assertFalse(backend.driver("driver@example.com").has("token"));
        // The server stamps logoutTime in the form yyyy-MM-dd HH:mm:ss.
        assertTrue(backend.driver("driver@example.com").get("logoutTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertFalse(session.getIsDriverLoggedIn());
        assertEquals("", session.getSessionToken());
        // ForegroundService is stopped by a start call that carries the stop action, while
        // LocationService is stopped directly.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.labaih.foregroundservice.action.stopforeground", stop.getAction());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash screen started by the logout drops the topic; a second splash launch without
        // that intent leaves a re-added subscription alone, so the topic is dropped once, only on
        // the logout path.
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(TOPIC));
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(TOPIC));
    }
}
