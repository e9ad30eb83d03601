/*
 * Lets the driver cancel the booking whose id arrives as the "bid" intent extra. onCreate calls
 * getReasons, which fills a single-choice list with reason strings from the server. The button
 * sends the checked reason and the booking id through cancelRequest. That reply is routed to the
 * CancellationCallback methods this activity implements: success resets the trip state in
 * SessionManager and returns to MainActivity, and failure shows a toast. Both requests start with
 * the session fields added by putSession.
 */
package com.welvevia.driver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.pojo.CancellationReasons;
import com.welvevia.utility.CancellationCallback;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels the booking "bid" with a reason from GetDriverReasons (cancelAppointment).
 */
@SuppressWarnings("deprecation")
public class CancelActivity extends AppCompatActivity implements CancellationCallback {
    private ListView lv_cancel_reasons;
    private String bid;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel);
        sessionManager = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);
        // The id is read once and used both in the cancel request and in the success callback.
        bid = getIntent().getStringExtra("bid");

        lv_cancel_reasons = (ListView) findViewById(R.id.lv_cancel_reasons);
        // Single choice mode is what makes getCheckedItemPosition report a row. In other modes it
        // returns INVALID_POSITION.
        lv_cancel_reasons.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        Button btn_cancel_booking = (Button) findViewById(R.id.btn_cancel_booking);
        btn_cancel_booking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = lv_cancel_reasons.getCheckedItemPosition();
                // Before the reasons have loaded, or while no row is checked, the button only
                // shows a prompt.
                if (position == ListView.INVALID_POSITION) {
                    Toast.makeText(CancelActivity.this, getString(R.string.cancel_select_reason), Toast.LENGTH_SHORT).show();
                } else {
                    // The cast relies on the adapter's items being the reason strings set in
                    // getReasons.
                    cancelRequest((String) lv_cancel_reasons.getItemAtPosition(position));
                }
            }
        });
        getReasons();
    }

    /**
     * Adds the token, device id and GMT time that every request here carries. A JSONException is
     * left to the caller.
     */
    private void putSession(JSONObject jsonObject) throws JSONException {
        jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
        jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
        jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
    }

    private void getReasons() {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            putSession(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/GetDriverReasons", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("GetDriverReasons response = " + result);
                try {
                    CancellationReasons reasons = new Gson().fromJson(result, CancellationReasons.class);
                    // The list is filled only when errFlag is "0" and data is present. Otherwise
                    // it stays empty and the button keeps prompting for a reason.
                    if ("0".equals(reasons.getErrFlag()) && reasons.getGetdata() != null) {
                        lv_cancel_reasons.setAdapter(new ArrayAdapter<>(CancelActivity.this,
                                android.R.layout.simple_list_item_single_choice, reasons.getGetdata()));
                    }
                } catch (Exception e) {
                    Utility.printLog("GetDriverReasons exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("GetDriverReasons Error " + error);
            }
        });
    }

    private void cancelRequest(String reason) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            putSession(jsonObject);
            jsonObject.put("ent_bid", bid);
            jsonObject.put("ent_reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utility.printLog("cancelAppointment request = " + jsonObject);

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/cancelAppointment", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("cancelAppointment response = " + result);
                try {
                    JSONObject jsnResponse = new JSONObject(result);
                    // getInt also accepts a numeric string such as "0". A missing errFlag throws,
                    // and the catch below only logs it, so nothing is shown.
                    if (jsnResponse.getInt("errFlag") == 0) {
                        onSuccessResult(bid, jsnResponse.optString("errMsg"));
                    } else {
                        onErrorResult(jsnResponse.optString("errMsg"));
                    }
                } catch (Exception e) {
                    Utility.printLog("cancelAppointment exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("cancelAppointment Error " + error);
                // Unlike the reasons request, a network failure here is shown to the driver
                // through onErrorResult.
                onErrorResult(getString(R.string.no_internet_connection_toast));
            }
        });
    }

    @Override
    public void onSuccessResult(String id, String res) {
        Utility.printLog("booking cancelled " + id + " " + res);
        sessionManager.setSpeedTimer(false);
        sessionManager.setSpeedTime("0");
        sessionManager.setIsOrderStarted(false);
        sessionManager.setPassengerChannel("");
        sessionManager.setAppointmentStatus(4);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity and brings it forward.
        // finish removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorResult(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
