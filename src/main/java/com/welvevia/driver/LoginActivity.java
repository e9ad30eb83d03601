/*
 * Signs the driver in and then asks which vehicle to drive. The button checks both fields.
 * loginRequest posts the credentials, and on errFlag 0 storeLogin copies the reply into
 * SessionManager before showVehicleChooser lists the vehicles. A pick calls updateVehicleRequest,
 * whose success records the vehicle and opens MainActivity. The flags IsDriverLoggedIn and
 * IsDriverVehicleSet let a restart skip sign-in, because onCreate reopens the chooser when a
 * stored login exists but no vehicle was set.
 */
package com.welvevia.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.pojo.ChooserTagPojo;
import com.welvevia.pojo.LoginResponseDetails;
import com.welvevia.pojo.UpdateVehicleIDResponse;
import com.welvevia.pojo.Workpalce;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.ListChooserPopup;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sign in (driverLogin), then the choice of one of the driver's vehicles (updatevehicleid).
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity {
    private EditText et_email, et_password;
    private TextView tv_login_message;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);

        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_login_message = (TextView) findViewById(R.id.tv_login_message);
        Button btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        btn_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed both for this check and in the request. The password is not
                // trimmed, so spaces count as input.
                if (et_email.getText().toString().trim().isEmpty()) {
                    showMessage(getString(R.string.login_enter_email));
                } else if (et_password.getText().toString().isEmpty()) {
                    showMessage(getString(R.string.login_enter_password));
                } else {
                    loginRequest();
                }
            }
        });

        // This is the resume path for a driver who signed in earlier but never set a vehicle. It
        // needs the stored login detail to still be there.
        if (sessionManager.getIsDriverLoggedIn() && !sessionManager.getIsDriverVehicleSet()
                && sessionManager.getLoginDetail() != null) {
            showVehicleChooser(sessionManager.getLoginDetail().getWorkpalce());
        }
    }

    private void showMessage(String msg) {
        tv_login_message.setText(msg);
        tv_login_message.setVisibility(View.VISIBLE);
    }

    private void loginRequest() {
        // Hides the previous attempt's message before the new request starts.
        tv_login_message.setVisibility(View.GONE);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        // The device id is saved first, so the vehicle request and other screens read the same
        // value through getDeviceId.
        String deviceId = Utility.getDeviceId(this);
        sessionManager.setDeviceId(deviceId);

        JSONObject jsonObject = new JSONObject();
        try {
            // The token sent here is whatever was stored before. storeLogin replaces it with the
            // token from the reply.
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", deviceId);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_email", et_email.getText().toString().trim());
            jsonObject.put("ent_password", et_password.getText().toString());
            jsonObject.put("ent_device_type", AppConstants.getDeviceType.value);
            jsonObject.put("ent_push_token", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utility.printLog("driverLogin request = " + jsonObject);

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/driverLogin", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("driverLogin response = " + result);
                try {
                    JSONObject jsnResponse = new JSONObject(result);
                    // errFlag is checked on the raw JSON first. The full Gson parse only runs for
                    // a successful reply.
                    if (jsnResponse.getInt("errFlag") == 0) {
                        LoginResponseDetails login = new Gson().fromJson(result, LoginResponseDetails.class);
                        // storeLogin has to run before the chooser, so the vehicle request sends
                        // the new token.
                        storeLogin(login);
                        showVehicleChooser(login.getWorkpalce());
                    } else {
                        // optString gives an empty string when errMsg is missing, so the message
                        // line can show blank.
                        showMessage(jsnResponse.optString("errMsg"));
                    }
                } catch (Exception e) {
                    Utility.printLog("driverLogin exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("driverLogin Error " + error);
            }
        });
    }

    /**
     * Copies every field of the reply into SessionManager. The logged-in flag is set only after
     * these succeed, and the stored login detail is what the resume check in onCreate reads back.
     */
    private void storeLogin(LoginResponseDetails login) {
        sessionManager.setLoginDetail(login);
        sessionManager.setSessionToken(login.getToken());
        sessionManager.setDriverId(login.getDriverid());
        sessionManager.setDriverName(login.getFname() + " " + login.getLname());
        sessionManager.setDriverEmailId(login.getEmail());
        sessionManager.setDriverPhone(login.getPhone());
        sessionManager.setDriverProfilePic(login.getProfilePic());
        sessionManager.setPresenceChannel(login.getPresenseChn());
        sessionManager.setListenerChannel(login.getListner());
        sessionManager.setServerChannel(login.getChn());
        sessionManager.setDriverChannel(login.getSusbChn());
        sessionManager.setPUBKEY(login.getPub());
        sessionManager.setSUBKEY(login.getSub());
        // mid is parsed only when present. A non-numeric value throws, the exception reaches the
        // catch in onSuccess, and the fields already copied stay stored while the logged-in flag
        // and the chooser are skipped.
        if (login.getMid() != null && !login.getMid().isEmpty()) {
            sessionManager.setMID(Integer.parseInt(login.getMid()));
        }
        sessionManager.setPushTopic(login.getPushTopic());
        sessionManager.setDashBoardLink(login.getDashboardUrl());
        sessionManager.setBookingChannel(login.getBOOKING_CHANNEL());
        sessionManager.setIsDriverLoggedIn(true);
        // A topic is subscribed to only when non-empty, and it is prefixed with "/topics/".
        if (login.getPushTopic() != null && !login.getPushTopic().isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + login.getPushTopic());
        }
    }

    private void showVehicleChooser(final ArrayList<Workpalce> workpalce) {
        // With no vehicles the driver sees a message instead of a chooser. The login stays stored
        // with no vehicle set.
        if (workpalce == null || workpalce.isEmpty()) {
            showMessage(getString(R.string.login_no_vehicle));
            return;
        }
        ArrayList<ChooserTagPojo> vehicles = new ArrayList<>();
        for (int i = 0; i < workpalce.size(); i++) {
            ChooserTagPojo tagPojo = new ChooserTagPojo();
            // The label is brand, model and plate, e.g. brand "B", model "M", plate "P1" gives "B
            // M - P1".
            tagPojo.setName(workpalce.get(i).getBrand() + " " + workpalce.get(i).getVehModle() + " - " + workpalce.get(i).getLicPlateNum());
            tagPojo.setId(workpalce.get(i).getVehileId());
            // Storing the index lets the callback map the pick back to the same Workpalce entry.
            // The id is not used for that.
            tagPojo.setPosition(i);
            vehicles.add(tagPojo);
        }
        new ListChooserPopup(this, getString(R.string.login_select_vehicle), new ListChooserPopup.ListChooserCallback() {
            @Override
            public void chooserCallback(ChooserTagPojo tag) {
                updateVehicleRequest(workpalce.get(tag.getPosition()));
            }
        }, 666, vehicles).showPopup();
    }

    private void updateVehicleRequest(final Workpalce vehicle) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_vehicle_id", vehicle.getVehileId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utility.printLog("updatevehicleid request = " + jsonObject);

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/updatevehicleid", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("updatevehicleid response = " + result);
                try {
                    UpdateVehicleIDResponse response = new Gson().fromJson(result, UpdateVehicleIDResponse.class);
                    // errFlag is compared as a string here.
                    if ("0".equals(response.getErrFlag())) {
                        // The vehicle id and type image come from the picked entry, and the type
                        // id and city id from the reply. Setting IsDriverVehicleSet stops onCreate
                        // from reopening the chooser next time.
                        sessionManager.setVehicleID(vehicle.getVehileId());
                        sessionManager.setTypeImage(vehicle.getTypeImage());
                        sessionManager.setVehTypeId(response.getTp());
                        sessionManager.setCityId(response.getCityid());
                        sessionManager.setIsDriverVehicleSet(true);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.fade_in, R.anim.hold);
                        // finish removes this screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else {
                        // On a refused update the vehicle stays unset, so the next launch reaches
                        // the resume path again.
                        showMessage(getString(R.string.login_vehicle_not_set));
                    }
                } catch (Exception e) {
                    Utility.printLog("updatevehicleid exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("updatevehicleid Error " + error);
            }
        });
    }
}
