/*
 * Screen that hides its action bar, applies the Lato and Oswald fonts and lets the back row close
 * it. The terms and privacy buttons share onClick, which checks for a network and then hands a
 * page address and a translated title to startWebActivity.
 */
package com.welvevia.driver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.utility.Utility;

/**
 * Offers two buttons that open the terms page and the privacy page in webViewInfoActivity.
 */
public class TermandCondtion extends FragmentActivity implements View.OnClickListener {

	ImageView ivBackBtn;
	private TextView termbutton;
	private TextView policybutton;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getActionBar().hide();
		// Called in onCreate, this applies the fade-in and hold animations to the opening of this
		// screen.
		overridePendingTransition(R.anim.fade_in, R.anim.hold);

		initLayout();
	}

	private void initLayout() {

		Typeface tfLatoReguler = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		Typeface tfOswalLight = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");

		TextView tv_id_text = (TextView) findViewById(R.id.tv_id_text);
		tv_id_text.setTypeface(tfLatoReguler);

		ivBackBtn = (ImageView) findViewById(R.id.iv_back_btn);

		TextView tvBackBtn = (TextView) findViewById(R.id.tv_text_back);
		tvBackBtn.setTypeface(tfOswalLight);

		LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.ll_back_jobdtl);
		llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes only this screen, returning to whatever opened it.
				finish();
			}
		});

		termbutton = (TextView) findViewById(R.id.termbutton);
		termbutton.setTypeface(tfLatoReguler);
		termbutton.setOnClickListener(this);

		policybutton = (TextView) findViewById(R.id.policybutton);
		policybutton.setTypeface(tfLatoReguler);
		policybutton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		// With no network this outer check fails and the click is ignored; the alert in each inner
		// else shows only if the second check fails.
		if (Utility.isNetworkAvailable(TermandCondtion.this)) {
			switch (view.getId()) {

				case R.id.termbutton:
					if (Utility.isNetworkAvailable(TermandCondtion.this)) {
						// Passes the terms page address, with the terms string resource as the
						// header.
						startWebActivity("http://203.0.113.10/terms_of_use_1.php", getResources().getString(R.string.text_terms_and_condition));
					} else {
						Utility.showAlertDialog(getResources().getString(R.string.txt_no_network), getResources().getString(R.string.txt_network_alert), TermandCondtion.this);
					}
					break;

				case R.id.policybutton:

					if (Utility.isNetworkAvailable(TermandCondtion.this)) {
						// Same hand-off for the privacy page, with the privacy string resource as
						// the header.
						startWebActivity("http://203.0.113.10/privacy_policy_1.php", getResources().getString(R.string.text_privacy_policy));
					} else {
						Utility.showAlertDialog(getResources().getString(R.string.txt_no_network), getResources().getString(R.string.txt_network_alert), TermandCondtion.this);
					}

					break;

			}
		}
	}

	/**
	 * The page address goes under "WEB_URL" and the header text under "WEB_TITLE". Extra keys are
	 * case-sensitive.
	 */
	private void startWebActivity(String url, String title) {
		Intent infoIntent = new Intent(TermandCondtion.this,
				webViewInfoActivity.class);
		infoIntent.putExtra("WEB_URL", url);
		infoIntent.putExtra("WEB_TITLE", title);
		startActivity(infoIntent);
		// Fades the web screen in over this one, which stays on the back stack, so going back
		// returns here.
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
