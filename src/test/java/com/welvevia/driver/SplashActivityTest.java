/*
 * Checks how the splash screen routes on the two session flags. With neither flag set, it stays
 * and shows its sign-in and sign-up labels. Logged in without a vehicle, it sends the driver to
 * LoginActivity; with both flags set, it goes to MainActivity. A fresh activity is built after
 * each flag change because the routing happens during setup.
 */
package com.welvevia.driver;

import android.widget.TextView;

import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    /**
     * Reads from the activity's own shadow, which holds only what this splash instance started.
     */
    private String nextScreen(SplashActivity splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsSignInAndSignUpThenRoutesASignedInDriver() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Sign in", ((TextView) splash.findViewById(R.id.tv_sign_in)).getText().toString());
        assertEquals("Sign up", ((TextView) splash.findViewById(R.id.tv_sign_up)).getText().toString());

        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setIsDriverLoggedIn(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(splash));

        session.setIsDriverVehicleSet(true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }
}
