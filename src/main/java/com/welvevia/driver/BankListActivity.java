/*
 * Loads the driver's bank accounts from the server and shows them as a two-line list, or a
 * placeholder text when there are none. onCreate binds the views and calls getBankData, which
 * posts the session token, device id and GMT time. Its callback parses the reply with Gson and
 * passes the account list to showAccounts, which also saves one account in SessionManager as the
 * default. The progress dialog shown at the start is dismissed on both success and error.
 */
package com.welvevia.driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.pojo.BankDetailsResponse;
import com.welvevia.pojo.GetDriverBankData;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The driver's bank accounts (GetDriverBankData): holder, last four, routing number, default.
 */
@SuppressWarnings("deprecation")
public class BankListActivity extends AppCompatActivity {
    private ListView lv_bank_list;
    private TextView tv_no_bank_accounts;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        sessionManager = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);
        lv_bank_list = (ListView) findViewById(R.id.lv_bank_list);
        tv_no_bank_accounts = (TextView) findViewById(R.id.tv_no_bank_accounts);
        getBankData();
    }

    private void getBankData() {
        // The dialog is made non-cancelable, so the screen stays blocked until one of the
        // callbacks dismisses it.
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/GetDriverBankData", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Utility.printLog("GetDriverBankData response = " + result);
                try {
                    GetDriverBankData bankData = new Gson().fromJson(result, GetDriverBankData.class);
                    // A non-"0" errFlag only shows errMsg as a toast. The list is still passed on,
                    // so a reply without accounts ends in the empty placeholder.
                    if (!"0".equals(bankData.getErrFlag())) {
                        Toast.makeText(BankListActivity.this, bankData.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                    showAccounts(bankData.getBankDetailsResponse());
                } catch (Exception e) {
                    // A parse failure is only logged. The dialog is already gone, so the screen
                    // keeps its initial layout.
                    Utility.printLog("GetDriverBankData exception : " + e);
                }
            }

            @Override
            public void onError(String error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Network errors are only logged; the user sees no message.
                Utility.printLog("GetDriverBankData Error " + error);
            }
        });
    }

    private void showAccounts(ArrayList<BankDetailsResponse> accounts) {
        // For a null or empty list the placeholder is shown and the list hidden. No default
        // account is stored in this case.
        if (accounts == null || accounts.isEmpty()) {
            tv_no_bank_accounts.setVisibility(View.VISIBLE);
            lv_bank_list.setVisibility(View.GONE);
            return;
        }
        // Starting with the first account means something is always stored even when none is
        // marked "1". If several are marked, the last one wins. For example, flags "0","1","1"
        // store the third account, and flags "0","0" store the first.
        BankDetailsResponse defaultAccount = accounts.get(0);
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (BankDetailsResponse account : accounts) {
            boolean isDefault = "1".equals(account.getDefault_account());
            if (isDefault) {
                defaultAccount = account;
            }
            HashMap<String, String> row = new HashMap<>();
            // The default account's holder name gets the bank_default text appended after a space.
            row.put("holder", account.getAccount_holder_name() + (isDefault ? " " + getString(R.string.bank_default) : ""));
            row.put("details", getString(R.string.bank_account_details, account.getLast4(), account.getRouting_number()));
            rows.add(row);
        }
        sessionManager.setBankDetailsResponse(defaultAccount);
        // The map keys "holder" and "details" feed text1 and text2 of the built-in two-line row
        // layout.
        lv_bank_list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"holder", "details"}, new int[]{android.R.id.text1, android.R.id.text2}));
        tv_no_bank_accounts.setVisibility(View.GONE);
        lv_bank_list.setVisibility(View.VISIBLE);
    }
}
