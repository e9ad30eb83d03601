/*
 * Checks the terms screen, which the app opens only through its manifest entry for a view intent.
 * Each of its two buttons starts webViewInfoActivity, which loads the page address built by
 * OkHttp3Connection.url and shows the matching title. With no active network, neither button
 * starts anything.
 */
package com.welvevia.driver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.utility.OkHttp3Connection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TermandCondtionTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Taps one button, builds the web page activity from the intent it started, then compares the
     * WebView's last loaded URL and the title text.
     */
    private void assertOpensPage(TermandCondtion terms, int button, String url, int title) {
        terms.findViewById(button).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(webViewInfoActivity.class.getName(), next.getComponent().getClassName());
        webViewInfoActivity page = Robolectric.buildActivity(webViewInfoActivity.class, next).setup().get();
        assertEquals(OkHttp3Connection.url(url), shadowOf((WebView) page.findViewById(R.id.wv_resource_web_view)).getLastLoadedUrl());
        assertEquals(app.getString(title), ((TextView) page.findViewById(R.id.tv_id_text)).getText().toString());
    }

    @Test
    public void itsButtonsOpenThePagesOnlyWithNetwork() {
        // Nothing in the app starts it: the phone opens it through its manifest entry.
        Intent view = new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName());
        // A view intent limited to the app's own package resolves to this activity, which proves
        // the manifest entry exists.
        assertEquals(TermandCondtion.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        TermandCondtion terms = Robolectric.buildActivity(TermandCondtion.class, view).setup().get();

        assertOpensPage(terms, R.id.termbutton, "http://203.0.113.10/terms_of_use_1.php", R.string.text_terms_and_condition);
        assertOpensPage(terms, R.id.policybutton, "http://203.0.113.10/privacy_policy_1.php", R.string.text_privacy_policy);

        // A null active network stands for no connection; both taps must then leave the start
        // queue empty.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        terms.findViewById(R.id.termbutton).performClick();
        terms.findViewById(R.id.policybutton).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
