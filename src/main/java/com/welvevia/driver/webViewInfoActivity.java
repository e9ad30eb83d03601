/*
 * Shows the page named by the WEB_URL extra in a WebView, with the WEB_TITLE extra as its header,
 * as started by TermandCondtion.startWebActivity. A non-cancellable loading dialog covers the
 * screen until the WebViewClient's onPageFinished dismisses it and calls Utility.hideSoftKeyboard.
 */
package com.welvevia.driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.Utility;

public class webViewInfoActivity extends Activity {
	String url;
	String title;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_webview);
		mDialog = Utility.GetProcessDialog(this);
		mDialog.setMessage(getResources().getString(R.string.pd_loading));
		mDialog.setCancelable(false);
		mDialog.show();
		if (getActionBar() != null)
			getActionBar().hide();
		// A missing extra leaves url or title null; url is passed through OkHttp3Connection.url
		// before loading.
		if (getIntent().hasExtra("WEB_URL") && getIntent() != null) {
			url = getIntent().getStringExtra("WEB_URL");
		}
		if (getIntent().hasExtra("WEB_TITLE") && getIntent() != null) {
			title = getIntent().getStringExtra("WEB_TITLE");
		}

		TextView tv_id_text = (TextView) findViewById(R.id.tv_id_text);
		tv_id_text.setText(title);

		LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.ll_back_jobdtl);
		llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back row closes the screen with scale and translate animations.
				overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
				finish();
			}
		});

		WebView web = (WebView) findViewById(R.id.wv_resource_web_view);
		web.setWebViewClient(new WebViewClient() {

												 @Override
												 public void onPageFinished(WebView view, String url) {
													 if (mDialog != null) {
														 mDialog.dismiss();
														 mDialog.cancel();
														 Utility.hideSoftKeyboard(webViewInfoActivity.this);
													 }
												 }
											 });
		// JavaScript stays on for the loaded page, while file access in every form is off.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setAllowFileAccess(false);
		web.getSettings().setAllowFileAccessFromFileURLs(false);
		web.getSettings().setAllowUniversalAccessFromFileURLs(false);
		web.loadUrl(OkHttp3Connection.url(url));
	}
}
