/*
 * Base class for Robolectric tests that run the app against an in-process backend replacement. The
 * backend starts once, when the class loads. The static block then points welvevia.server at it
 * before any app code reads the property, so OkHttp3Connection, MyPubnub and UploadAmazonS3 all
 * talk to it. Each test begins with a reset backend and a fixed device id. Helpers sign in through
 * the real login screen, register a fake SMS app and pump the main looper until a condition holds.
 */
package com.welvevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvevia.driver.LoginActivity;
import com.welvevia.utility.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The host of every test: one backend replacement for the run, reset before each test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend backend = Backend.start(0);

    static {
        // Must run before any app class reads the property; MyPubnub in particular reads it only
        // when its single instance is built.
        System.setProperty("welvevia.server", "127.0.0.1:" + backend.port());
    }

    @Before
    public void resetBackend() throws Exception {
        backend.reset();
        // Fixes the device id to device-1, so Utility.getDeviceId returns the same value in every
        // test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /** Signs the seeded driver in through LoginActivity and picks the first vehicle; returns the session. */
    protected static SessionManager signIn() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("driver@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret123");
        login.findViewById(R.id.btn_sign_in).performClick();
        // The sign-in answer arrives on the main looper, so waitFor pumps it until the vehicle
        // chooser dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.chooser_lay) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((ViewGroup) chooser.findViewById(R.id.chooser_lay)).getChildAt(0).findViewById(R.id.list_tag_lay).performClick();
        waitFor(login::isFinishing);
        return new SessionManager(login);
    }

    /** From here on a start that no app answers fails, as on a phone, and the SMS app answers only smsto:. */
    protected static void smsAppTakingOnlySmsto() throws Exception {
        ComponentName sms = new ComponentName("org.example.sms", "org.example.sms.Compose");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(sms);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        pm.addIntentFilterForActivity(sms, filter);
        // checkActivities(true) makes startActivity throw for an intent that no registered
        // activity handles, so code that texts must offer an smsto: intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** No progress dialog is left on screen. */
    protected static void assertNoProgressShows() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    /** Runs the main looper, where the app's server answers arrive, until cond holds (30 s at most). */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        // Polls every 20 ms, running all due main-looper tasks before each check of the condition
        // on the test thread, and fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }
}
