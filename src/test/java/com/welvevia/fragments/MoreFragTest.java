/*
 * Runs MainActivity's More tab under Robolectric against the in-memory backend that AppTest
 * supplies. Each test signs in, opens More, clicks an item, checks that the started Intent names
 * the expected screen, then builds that screen from the Intent and checks what it shows or sends.
 * The application's queue of started activities is shared by all the helpers: moreTab empties it,
 * click reads the next entry, and chooseLanguage reads the restart. Tests change the backend's
 * driver record in place before opening a screen, so the next reply carries the change. english()
 * resets the locale after every test because the language test leaves it at Arabic.
 */
package com.welvevia.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.driver.AboutActivity;
import com.welvevia.driver.BankListActivity;
import com.welvevia.driver.HelpActivity;
import com.welvevia.driver.InviteActivity;
import com.welvevia.driver.MainActivity;
import com.welvevia.driver.ProfileActivity;
import com.welvevia.driver.SplashActivity;
import com.welvevia.driver.WebviewRate_cardActivity;
import com.welvevia.driver.webViewInfoActivity;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreFragTest extends AppTest {
    /**
     * The Robolectric application. Its shadow records every activity and service start, which is
     * what click and the language helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void english() {
        // The language test ends with the locale set to Arabic. Without this reset, later tests
        // that compare English strings would fail.
        Utility.changeAppLanguage("en", app);
    }

    /** Signs in and shows MainActivity's More tab. */
    private MainActivity moreTab() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_more).performClick();
        // Runs the work the tab click posted to the main looper, so any starts it causes are
        // queued before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns the oldest start not yet read, or null when the click started nothing. In that
        // case open fails with a NullPointerException at getComponent.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the view and starts the screen it asks for, which must be the given one. */
    private <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        Intent next = click(from, id);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume with the click's Intent, so the screen sees the
        // extras the item put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertPage(Activity page, String url, String title) {
        // The expected address goes through OkHttp3Connection.url before the comparison, and the
        // WebView shadow reports the last URL passed to loadUrl. Both sides therefore agree
        // whatever mapping that method applies.
        assertEquals(OkHttp3Connection.url(url), shadowOf((WebView) page.findViewById(R.id.wv_resource_web_view)).getLastLoadedUrl());
        assertEquals(title, text(page, R.id.tv_id_text));
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        MainActivity main = moreTab();
        // The rate card loads from the test backend's own port, and its title view stays empty.
        assertPage(open(main, R.id.tv_ratecard, WebviewRate_cardActivity.class), "http://127.0.0.1:" + backend.port() + "/rate-cart.php", "");
        assertPage(open(main, R.id.tv_privacy_policy, webViewInfoActivity.class),
                "http://203.0.113.10/privacy_policy_1.php", main.getString(R.string.privacy_policy));
        assertPage(open(main, R.id.tv_terms_conditions, webViewInfoActivity.class),
                "http://203.0.113.10/terms_of_use_1.php", main.getString(R.string.terms));
        assertPage(open(main, R.id.tv_FAQ, webViewInfoActivity.class), "http://203.0.113.10/faq.php", main.getString(R.string.faq));
        assertEquals("Version 1.0", text(open(main, R.id.tv_about, AboutActivity.class), R.id.tv_about_version));

        InviteActivity invite = open(main, R.id.tv_invite, InviteActivity.class);
        String share = main.getString(R.string.share_text);
        // The email button wraps an ACTION_SENDTO in a chooser. The inner Intent sits in
        // EXTRA_INTENT and carries the share text.
        Intent email = click(invite, R.id.email_Iv);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(share, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(share, click(invite, R.id.message_Iv).getStringExtra("sms_body"));
        // The two social buttons start Intents whose data is a fixed site address.
        assertEquals("https://www.facebook.com/", click(invite, R.id.facebook_Iv).getDataString());
        assertEquals("https://twitter.com/", click(invite, R.id.twitter_Iv).getDataString());
        // This AppTest helper changes which SMS handler the package manager offers. After it, the
        // message button puts the scheme in the data and the text in sms_body. Traced: a data
        // string of "smsto:" joined with a space to the body gives "smsto: " plus the share text.
        smsAppTakingOnlySmsto();
        Intent sms = click(invite, R.id.message_Iv);
        assertEquals("smsto: " + share, sms.getDataString() + " " + sms.getStringExtra("sms_body"));
    }

    @Test
    public void profileAndBankAccountsComeFromTheReplacement() throws Exception {
        // The photo is in the replacement's storage, where a sign-up puts it, under the sign-up's address.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 RGB image, PNG-encoded in memory, is what the stored photo will hold.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The backend drops the leading "/s3/", so the bytes are stored under the key
        // example-bucket/Driver/alex.png.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/s3/example-bucket/Driver/alex.png").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(png.toByteArray());
        assertEquals(200, put.getResponseCode());
        // driver() returns the backend's live record, so this value is what the profile call later
        // answers as pPic.
        backend.driver("driver@example.com").addProperty("profilePic", "https://example-bucket.s3.example/Driver/alex.png");

        MainActivity main = moreTab();
        ProfileActivity profile = open(main, R.id.tv_profile, ProfileActivity.class);
        ImageView pic = profile.findViewById(R.id.iv_profile_pic);
        // Picasso hands its results over in batches after 200 ms of the (host's) clock.
        waitFor(() -> {
            // Each poll moves the main looper 100 ms ahead so that delayed deliveries can run. The
            // condition then waits for a bitmap 30 pixels wide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pic.getDrawable() != null && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 30;
        });
        assertEquals("Alex Driver", text(profile, R.id.tv_profile_name));
        assertEquals("driver@example.com", text(profile, R.id.tv_profile_email));
        // The backend builds the mobile number by joining the record's countryCode and phone.
        assertEquals("+15550100", text(profile, R.id.tv_profile_phone));

        // A second account, which the driver made the default.
        JsonArray banks = backend.driver("driver@example.com").getAsJsonArray("banks");
        // The copy is taken before the first account's default_account is set to "0". It therefore
        // keeps the original flag, and the list below shows it as the default.
        JsonObject second = banks.get(0).getAsJsonObject().deepCopy();
        banks.get(0).getAsJsonObject().addProperty("default_account", "0");
        second.addProperty("account_holder_name", "Alex D");
        second.addProperty("last4", "1111");
        // The edits go into the live array, and the backend deep-copies it only when it answers
        // GetDriverBankData. The screen opened next sees two accounts.
        banks.add(second);
        BankListActivity bankList = open(main, R.id.tv_bankdetails, BankListActivity.class);
        ListView list = bankList.findViewById(R.id.lv_bank_list);
        // The list gets its adapter only after the bank reply arrives, so the count can't be read
        // before this.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("Alex Driver", first.get("holder"));
        assertEquals("Account ending 6789, routing number 110000000", first.get("details"));
        assertEquals("Alex D (Default)", ((Map<?, ?>) list.getAdapter().getItem(1)).get("holder"));
        // After loading, the session holds the default account: the copy with last4 1111, not the
        // first entry.
        assertEquals("1111", new SessionManager(app).getBankDetailsResponse().getLast4());

        while (banks.size() > 0) banks.remove(0);
        BankListActivity empty = open(main, R.id.tv_bankdetails, BankListActivity.class);
        // With no accounts, the screen shows the empty-state text and hides the list.
        waitFor(() -> empty.findViewById(R.id.tv_no_bank_accounts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.lv_bank_list).getVisibility());
    }

    @Test
    public void helpSendsTheMessageToSupportButNotAnEmptyOne() throws Exception {
        HelpActivity help = open(moreTab(), R.id.tv_help, HelpActivity.class);
        // Tapping send with an empty field gives the alert_help toast. The count of one support
        // message checked further down shows the empty attempt was not stored.
        help.findViewById(R.id.send_btn).performClick();
        assertEquals(help.getString(R.string.alert_help), ShadowToast.getTextOfLatestToast());

        EditText field = help.findViewById(R.id.help_txt);
        field.setText("The map does not load");
        help.findViewById(R.id.send_btn).performClick();
        // The field is cleared only after a send succeeds, which makes it usable as the completion
        // signal.
        waitFor(() -> field.getText().length() == 0);
        assertEquals(1, backend.supportMessages().size());
        JsonObject sent = backend.supportMessages().get(0).getAsJsonObject();
        assertEquals("The map does not load", sent.get("message").getAsString());
        assertEquals("Alex Driver", sent.get("name").getAsString());
        assertEquals("driver@example.com", sent.get("email").getAsString());

        // The contact line starts ACTION_DIAL. The number is the scheme-specific part of a
        // tel-style URI.
        Intent dial = click(help, R.id.contact_txt);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15555550100", dial.getData().getSchemeSpecificPart());
    }

    /** Chooses the language in More; gives the main screen that this restarts, on its More tab. */
    private MainActivity chooseLanguage(MainActivity main, int language) {
        main.findViewById(R.id.tv_change_language).performClick();
        // The language dialog is the latest one shown, and a click on the given row applies that
        // choice.
        ShadowDialog.getLatestDialog().findViewById(language).performClick();
        // A language change finishes the current MainActivity and starts a fresh one, so the new
        // resources take effect.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The rebuilt MainActivity opens on its default tab, so More is selected again before its
        // texts are read.
        next.findViewById(R.id.tv_tab_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    @Test
    public void aLanguageChoiceIsStoredAndApplied() throws Exception {
        // This SessionManager reads the same preferences the app writes, so it sees each stored
        // choice.
        SessionManager session = new SessionManager(app);
        MainActivity main = chooseLanguage(moreTab(), R.id.arabic_Language);
        assertEquals("ar", session.getLanguagePreference());
        assertEquals("ar", Utility.getCurrentLocale(app).getLanguage());
        // The Arabic label of the profile item proves the resources were reloaded, not just the
        // preference saved.
        assertEquals("الملف الشخصي", text(main, R.id.tv_profile));
        main = chooseLanguage(main, R.id.english_Language);
        assertEquals("en", session.getLanguagePreference());
        assertEquals("Profile", text(main, R.id.tv_profile));

        // Splash, signed out, offers the same choice and acts on English and Arabic only.
        session.clearSharedPrefs();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing stored, the preference reads "en" once Splash has started.
        assertEquals("en", session.getLanguagePreference());
        splash.findViewById(R.id.ll_select_language).performClick();
        // Choosing Hindi on Splash leaves the preference at "en", as the next line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.hindi_Language).performClick();
        assertEquals("en", session.getLanguagePreference());
        splash.findViewById(R.id.ll_select_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.arabic_Language).performClick();
        assertEquals("ar", session.getLanguagePreference());
        assertEquals("ar", Utility.getCurrentLocale(app).getLanguage());
    }
}
