/*
 * Lets a driver type a support message and send it as a JSON POST, along with the name and email
 * held by SessionManager, or open the dialer on a support number. onCreate builds the
 * SessionManager before initLayout wires the views, so requestHelp can read it whenever the send
 * button is tapped. initLayout creates one progress dialog. requestHelp shows it, and whichever
 * callback answers the request, onSuccess or onError, dismisses it. The text box is cleared only
 * when the server reports errFlag 0.
 */
package com.welvevia.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.R;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HelpActivity extends AppCompatActivity {
    TextView submitHelp, callSupport_txt;
    EditText help_texts;
    private SessionManager sessionManager;
    /**
     * Created once in initLayout and reused for every send request.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        if (getActionBar() != null)
            getActionBar().hide();
        // Must exist before initLayout runs, because requestHelp reads the driver's email and name
        // from it.
        sessionManager = new SessionManager(this);
        initLayout();
    }

    private void initLayout() {
        mDialog = Utility.GetProcessDialog(this);
        Typeface hind_regular_font = Typeface.createFromAsset(getAssets(), "fonts/Hind-Regular_0.ttf");

        TextView tv_header = (TextView) findViewById(R.id.activity_title_TV);
        tv_header.setTypeface(hind_regular_font);

        callSupport_txt = (TextView) findViewById(R.id.contact_txt);
        callSupport_txt.setTypeface(hind_regular_font);

        callSupport_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with this number filled in and does not place
                // the call itself.
                String phone = "+15555550100";
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(intent);
            }
        });

        help_texts = (EditText) findViewById(R.id.help_txt);

        submitHelp = (TextView) findViewById(R.id.send_btn);
        submitHelp.setTypeface(hind_regular_font);

        submitHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A message of only spaces is not empty and is still sent; only a blank box shows
                // the alert toast instead of a request.
                if (!help_texts.getText().toString().isEmpty() && !help_texts.getText().toString().equalsIgnoreCase("")) {
                    requestHelp();
                } else {
                    Toast.makeText(HelpActivity.this, getString(R.string.alert_help), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.backBtnLayout);
        llBackBtnJobDtl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The slide-back animation is set before finish so the closing screen slides out
                // to the right.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        });
    }

    private void requestHelp() {
        mDialog.setMessage(getResources().getString(R.string.action_loading));
        // Not cancelable, so the back button cannot dismiss it while the request is pending.
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            // The message is sent exactly as typed, without trimming; user_type is fixed to Driver
            // for every request from this screen.
            jsonObject.put("message", help_texts.getText().toString());
            jsonObject.put("email", sessionManager.getDriverEmailId());
            jsonObject.put("user_type", "Driver");
            jsonObject.put("name", sessionManager.getDriverName());

            Utility.printLog("Help_Request = " + jsonObject);

            // The call is asynchronous: requestHelp returns at once, and the dialog stays up until
            // onSuccess or onError runs.
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/support_text_application", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    // The dialog is closed before the body is parsed, so it goes away even when
                    // the response is empty or not JSON.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("Help_Request Response = " + result);
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);
                            // getInt and getString throw if errFlag or errMsg is missing, and the
                            // catch below only logs, so the driver sees nothing in that case.
                            int errorFlag = jsnResponse.getInt("errFlag");
                            String errorMsg = jsnResponse.getString("errMsg");
                            Utility.printLog("HomeFrag updateMasterStatusHandler  errorFlag:" + errorFlag + "  errorMsg: " + errorMsg);
                            // For example, errFlag 0 clears the box for the next message, while
                            // errFlag 1 keeps the typed text and shows errMsg in a toast.
                            if (errorFlag == 0) {
                                help_texts.setText("");
                            } else {
                                Toast.makeText(HelpActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);
                        }
                    } else {
                        Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
                    }
                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("Help_Request Error" + error);
                    // Every transport failure shows the same generic internet error, whatever the
                    // error text holds.
                    Toast.makeText(HelpActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
