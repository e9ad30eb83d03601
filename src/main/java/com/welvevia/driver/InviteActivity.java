/*
 * Shows invite options that pass a share text to other apps: a social page, an email composer, an
 * SMS app and a web link. Each option is an Intent started from a click listener set up in
 * initLayout. The screen sends nothing itself, since every invite leaves through startActivity.
 * Some options have a fallback Intent for when the first choice of handler is missing. The invite
 * wording comes from the share_text string resource.
 */
package com.welvevia.driver;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

@SuppressWarnings("deprecation")
public class InviteActivity extends Activity {
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        try {
            // getActionBar returns null when the theme has no action bar; catching the exception
            // lets the screen still load.
            getActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        sessionManager = new SessionManager(this);
        initLayout();
    }

    private void initLayout() {
        Typeface lato_regular_font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        TextView tv_header = (TextView) findViewById(R.id.activity_title_TV);
        tv_header.setTypeface(lato_regular_font);

        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.backBtnLayout);
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });

        ImageView iv_facebook = (ImageView) findViewById(R.id.facebook_Iv);
        iv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button checks connectivity first; without a network it shows an alert
                // and starts no Intent.
                if (Utility.isNetworkAvailable(InviteActivity.this)) {
                    String FACEBOOK_URL = "https://www.facebook.com/";
                    try {
                        // getPackageInfo throws when the app is not installed, which falls to the
                        // catch and opens the plain URL instead. Installed versions at or above
                        // this versionCode get the app's own URI scheme wrapping the web URL, and
                        // lower ones also get the plain URL.
                        if (getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) { //newer versions of fb app
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_URL);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else { //older versions of fb app
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(FACEBOOK_URL));
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(FACEBOOK_URL));
                        startActivity(i);
                    }
                } else {
                    Utility.showAlertDialog(getString(R.string.alert_title),
                            getString(R.string.internet_error), InviteActivity.this);
                }
            }
        });

        ImageView iv_email = (ImageView) findViewById(R.id.email_Iv);
        iv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: address and an empty recipient list leaves the user
                // to pick whom to invite.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                i.setType("message/rfc822");
                i.setData(Uri.parse("mailto:"));
                // The subject is built as the fixed "Invite:" prefix followed by the app's main
                // title string.
                i.putExtra(Intent.EXTRA_SUBJECT, "Invite:" + getResources().getString(R.string.main_title_txt));
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                startActivity(Intent.createChooser(i, "Send email"));
            }
        });

        ImageView iv_message = (ImageView) findViewById(R.id.message_Iv);
        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The SMS type with sms_body prefills the message text.
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("sms_body", getResources().getString(R.string.share_text));
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) { // an SMS app that takes only smsto:
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", getResources().getString(R.string.share_text)));
                }
            }
        });

        ImageView iv_twitter = (ImageView) findViewById(R.id.twitter_Iv);
        iv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                try {
                    // ACTION_VIEW on the web address lets the installed app or a browser handle
                    // it.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
                } catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"));
                }
                startActivity(intent);
            }
        });
    }

}
