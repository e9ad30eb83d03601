/*
 * Screen that shows a blocking loading dialog, sets its header from the WEB_TITLE extra and loads
 * the rate card page in a WebView. The WebViewClient dismisses the dialog and calls
 * Utility.hideSoftKeyboard when the page finishes loading. The back row closes the screen with
 * scale and translate animations.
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

public class WebviewRate_cardActivity extends Activity {
    String url;
    String title;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_webview);
        mDialog = Utility.GetProcessDialog(this);
        mDialog.setMessage(getResources().getString(R.string.pd_loading));
        // Not cancellable, so the dialog stays up until onPageFinished dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // hasExtra guards each read; a missing extra leaves the field null.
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
            public void onClick(View view) {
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
                    Utility.hideSoftKeyboard(WebviewRate_cardActivity.this);
                }
            }
        });

        // JavaScript runs in the page, while every form of file access, including from file URLs,
        // is turned off.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setAllowFileAccessFromFileURLs(false);
        web.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The rate card always loads a fixed page, not the passed URL
        web.loadUrl(OkHttp3Connection.url("http://ratecard.example/rate-cart.php"));
    }
}
