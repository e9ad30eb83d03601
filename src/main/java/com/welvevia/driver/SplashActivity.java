/*
 * Entry screen for the driver app. It applies a language, drops any push topic left set in
 * VariableConstants and saves a notification payload from the launch intent. It then either
 * forwards a logged-in driver or leaves the sign-in and sign-up buttons for the driver to use.
 * onCreate runs languageConfig before setContentView, so any locale change is in place when the
 * layout is inflated. initLayout registers a broadcast receiver that onDestroy unregisters, and
 * onCreate and the receiver share the notification message through SessionManager.
 */
package com.welvevia.driver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvevia.R;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.LanguagePopup;
import com.welvevia.utility.MyAlertDialogs;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;
import com.welvevia.utility.VariableConstants;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity implements View.OnClickListener {

	/**
	 * Views
	 */
	private TextView tvSignIn, tvSignUp;
	private LinearLayout llSignInSignUp;

	/**
	 * Splash timing
	 */
	protected int _splashTime = 1000;
	protected boolean _active = true;

	/*
	 * Session Manager
	 */
	private SessionManager sessionManager;

	/**
	 * BroadCast
	 */
	private IntentFilter filter;
	/**
	 * Built and registered in initLayout, and held here so onDestroy can unregister the same
	 * instance.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		sessionManager = new SessionManager(this);

		languageConfig();
		setContentView(R.layout.activity_splash);
		initLayout();

		Utility.printLog("unsbsribedddd"+"  "+VariableConstants.PushTopic);
		// matches("") is true only for an empty string, so the unsubscribe runs only when a topic
		// name is held; clearing it afterwards keeps a later start from unsubscribing again.
		if(!VariableConstants.PushTopic.matches("")){
			Utility.printLog("unsbsribedddd"+"  "+VariableConstants.PushTopic);
			FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/"+VariableConstants.PushTopic);
			VariableConstants.PushTopic="";
			Utility.printLog("unsbsribeddddddd"+"  "+VariableConstants.PushTopic);
		}

		// When extras exist, the "payload" entry is stored for the receiver to show later;
		// getString gives null if that key is absent.
		Bundle bundle= getIntent().getExtras();
		if(bundle!=null){
			String msg = bundle.getString("payload");
			Utility.printLog("PKkkkkkk payload "+msg);
			sessionManager.setNotificationMessage(msg);
		}

	}

	private void initLayout() {

		Typeface tfLatoReguler = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		llSignInSignUp = (LinearLayout) findViewById(R.id.ll_signin_signup);
		findViewById(R.id.ll_select_language).setOnClickListener(this);

		tvSignIn = (TextView) findViewById(R.id.tv_sign_in);
		tvSignIn.setTypeface(tfLatoReguler);
		tvSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent loginIntent = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
			}
		});

		tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
		tvSignUp.setTypeface(tfLatoReguler);
		tvSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent registrationIntent = new Intent(SplashActivity.this,
						DriverRegistrationActivity.class);
				startActivity(registrationIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
			}
		});

		/**
		 * Register BroadCast receiver
		 */

		filter = new IntentFilter();
		// Only broadcasts with this action reach the receiver below.
		filter.addAction("com.driver.push");

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					// An intent with no extras throws here; the catch below absorbs it and the
					// broadcast is ignored.
					String action = intent.getExtras().getString("action");

					// For action "420", all shown notifications are cancelled and the stored
					// message is shown in a dialog over this screen. The message is then emptied
					// so it is not shown twice.
					if ("420".equals(action)) {
						NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						nMgr.cancelAll();
						MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
						myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), SplashActivity.this);
						sessionManager.setNotificationMessage("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (receiver != null) {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check if service running then stop it
		if (Utility.isMyServiceRunning(ForegroundService.class, this)) {

			// The service is told to stop by an intent carrying the stop action sent through
			// startService.
			Intent stopintent = new Intent(this, ForegroundService.class);
			stopintent.setAction("com.labaih.foregroundservice.action.stopforeground");
			startService(stopintent);

		}

		// Runs on every resume, so the check repeats whenever this screen comes back to the front.
		// A driver with a vehicle set goes to MainActivity, one without goes to LoginActivity, and
		// finish() removes this screen in both cases.
		if (sessionManager.getIsDriverLoggedIn()) {
			if (sessionManager.getIsDriverVehicleSet()) {
				Intent HomeIntent = new Intent(this, MainActivity.class);
				startActivity(HomeIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
				finish();
			} else {
				Intent VehicleIntent = new Intent(this, LoginActivity.class);
				startActivity(VehicleIntent);
				overridePendingTransition(R.anim.fade_in, R.anim.hold);
				finish();
			}

		} else {
			try {
				// A background thread sleeps 100 ms per pass and adds 100 to waited while _active
				// holds, so with 1000 it ends after ten passes. An interrupt ends the wait early,
				// and the finally block still posts its runnable to the UI thread.
				Thread splashTread = new Thread() {
					@Override
					public void run() {
						try {
							int waited = 0;
							try {
								while (_active && (waited < _splashTime)) {
									sleep(100);
									if (_active) {
										waited += 100;
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} finally {
							try {
								runOnUiThread(new Runnable() {
									public void run() {

									}
								});
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}

				};

				splashTread.start();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in initLayout.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_language:
			// The OK callback applies and saves only English or Arabic; any other code changes
			// nothing, and Cancel does nothing.
			new LanguagePopup(SplashActivity.this, getResources().getString(R.string.text_change_language),
					new LanguagePopup.NotificationCallback() {

						@Override
						public void OkCallBack(String LANGUAGE) {

							if (LANGUAGE.equalsIgnoreCase(AppConstants.En)) {
								Utility.changeAppLanguage(AppConstants.En,SplashActivity.this);
								sessionManager.setLanguagePreference(AppConstants.En);
							}else if (LANGUAGE.equalsIgnoreCase(AppConstants.Ar)) {
								Utility.changeAppLanguage(AppConstants.Ar,SplashActivity.this);
								sessionManager.setLanguagePreference(AppConstants.Ar);
							}
						}

						@Override
						public void CancelCallBack() {
						}
					}).showPopup();
			break;
		default:
			break;
		}
	}

	/**
	 * With no saved preference, the device locale's language picks En, Ar or Hi, falling back to
	 * En; for example, an empty preference on a French device stores En. A saved preference is
	 * reapplied on each start, and a saved value matching none of the three is left unapplied.
	 */
	private void languageConfig() {

		if (sessionManager.getLanguagePreference().equalsIgnoreCase("")) {
			if (Utility.getCurrentLocale(this).getLanguage().equalsIgnoreCase(AppConstants.En)) {
				Utility.changeAppLanguage(AppConstants.En, this);
				sessionManager.setLanguagePreference(AppConstants.En);
			} else if (Utility.getCurrentLocale(this).getLanguage().equalsIgnoreCase(AppConstants.Ar)) {
				Utility.changeAppLanguage(AppConstants.Ar, this);
				sessionManager.setLanguagePreference(AppConstants.Ar);
			}else if (Utility.getCurrentLocale(this).getLanguage().equalsIgnoreCase(AppConstants.Hi)) {
				Utility.changeAppLanguage(AppConstants.Hi, this);
				sessionManager.setLanguagePreference(AppConstants.Hi);
			} else {
				Utility.changeAppLanguage(AppConstants.En, this);
				sessionManager.setLanguagePreference(AppConstants.En);
			}
		} else{
			if (sessionManager.getLanguagePreference().equalsIgnoreCase(AppConstants.En))
			{
				Utility.changeAppLanguage(AppConstants.En,this);
				sessionManager.setLanguagePreference(AppConstants.En);
			}else if (sessionManager.getLanguagePreference().equalsIgnoreCase(AppConstants.Ar))
			{
				Utility.changeAppLanguage(AppConstants.Ar,this);
				sessionManager.setLanguagePreference(AppConstants.Ar);
			}else if (sessionManager.getLanguagePreference().equalsIgnoreCase(AppConstants.Hi))
			{
				Utility.changeAppLanguage(AppConstants.Hi,this);
				sessionManager.setLanguagePreference(AppConstants.Hi);
			}
		}
	}
}
