/*
 * Fetches the driver's profile once on create and fills in the name, email, phone and a circular
 * photo. getProfile posts the session fields and parses the reply with Gson into ProfileData. On
 * errFlag 0 with data present it writes the text fields and hands the picture path to Picasso;
 * otherwise it toasts errMsg. The progress dialog is dismissed on both outcomes.
 */
package com.welvevia.driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.welvevia.R;
import com.welvevia.pojo.ProfileData;
import com.welvevia.pojo.ProfileDetailsData;
import com.welvevia.utility.CircleTransformation;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The driver's profile (driverprofile): name, email, phone and photo.
 */
@SuppressWarnings("deprecation")
public class ProfileActivity extends AppCompatActivity {
    private TextView tv_profile_name, tv_profile_email, tv_profile_phone;
    private ImageView iv_profile_pic;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        sessionManager = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);
        tv_profile_name = (TextView) findViewById(R.id.tv_profile_name);
        tv_profile_email = (TextView) findViewById(R.id.tv_profile_email);
        tv_profile_phone = (TextView) findViewById(R.id.tv_profile_phone);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        getProfile();
    }

    private void getProfile() {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        // The dialog is made non-cancelable, so the screen stays blocked until one of the
        // callbacks dismisses it.
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/driverprofile", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("driverprofile response = " + result);
                try {
                    ProfileData profileData = new Gson().fromJson(result, ProfileData.class);
                    // errFlag is compared as a number here. A reply with errFlag 0 but no data
                    // goes to the toast branch.
                    if (profileData.getErrFlag() == 0 && profileData.getData() != null) {
                        ProfileDetailsData data = profileData.getData();
                        // String concatenation turns a missing first or last name into the text
                        // "null".
                        tv_profile_name.setText(data.getFName() + " " + data.getLName());
                        tv_profile_email.setText(data.getEmail());
                        tv_profile_phone.setText(data.getMobile());
                        // The photo is loaded only for a non-empty path. Otherwise the layout's
                        // image stays.
                        if (data.getPPic() != null && !data.getPPic().isEmpty()) {
                            // The stored path is turned into a full URL by OkHttp3Connection.url.
                            // CircleTransformation crops the bitmap before Picasso sets it on the
                            // view, and the load happens after this method returns.
                            Picasso.with(ProfileActivity.this).load(OkHttp3Connection.url(data.getPPic())).transform(new CircleTransformation()).into(iv_profile_pic);
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, profileData.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, leaving the fields as the layout had them.
                    Utility.printLog("driverprofile exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Network errors are only logged; the user sees no message.
                Utility.printLog("driverprofile Error " + error);
            }
        });
    }
}
