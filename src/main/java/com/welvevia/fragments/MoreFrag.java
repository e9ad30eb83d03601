/*
 * Builds the driver's "more" menu screen, where most rows open another screen and two rows run
 * longer flows. The three web rows open the same web screen and differ only in the page address
 * and title passed as extras. Changing language applies the choice through Utility, stores it in
 * the session and restarts the main screen. Logout goes from a confirm dialog to a network check,
 * then a POST of session token, device id, user type and GMT time, then parsing of the reply; only
 * a success reply clears the session, stops services and returns to the splash screen. The session
 * manager and progress dialog made in onCreate are shared by all these steps.
 */
package com.welvevia.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.R;
import com.welvevia.driver.AboutActivity;
import com.welvevia.driver.BankListActivity;
import com.welvevia.driver.HelpActivity;
import com.welvevia.driver.InviteActivity;
import com.welvevia.driver.MainActivity;
import com.welvevia.driver.ProfileActivity;
import com.welvevia.driver.SplashActivity;
import com.welvevia.driver.WebviewRate_cardActivity;
import com.welvevia.driver.webViewInfoActivity;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.ApplicationController;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.LanguagePopup;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;
import com.welvevia.utility.VariableConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFrag extends Fragment {
    /**
     * Supplies the session token, device id and push topic used at logout, receives the saved
     * language preference, and is wiped by clearSharedPrefs at the end of a successful logout.
     */
    private SessionManager sessionMgr;
    /**
     * Progress dialog shown while the logout request is running; both the success and the error
     * callback close it.
     */
    private ProgressDialog mDialog;
    /**
     * Host activity captured in onCreate; the language callback uses it to apply the locale and to
     * start MainActivity after the host has been finished.
     */
    Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are built here from the host activity, so they exist before onCreateView
        // wires any click handler that uses them.
        sessionMgr = new SessionManager(getActivity());
        mDialog = Utility.GetProcessDialog(getActivity());
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is returned unattached and the fragment manager
        // adds it to the container.
        View view = inflater.inflate(R.layout.more_frag, null);
        initialization(view);
        return view;
    }

    /**
     * Looks up each menu row by id and attaches its click action; every id used here must exist in
     * more_frag, otherwise findViewById returns null and the setOnClickListener call throws.
     */
    private void initialization(View view) {
        TextView tv_ratecard = (TextView) view.findViewById(R.id.tv_ratecard);
        tv_ratecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), WebviewRate_cardActivity.class));
            }
        });
        TextView tv_profile = (TextView) view.findViewById(R.id.tv_profile);
        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
                // Only the profile, bank, about and invite rows apply this custom enter/leave
                // animation; the rate card, web page and help rows use the default transition.
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
        TextView tv_bankdetails = (TextView) view.findViewById(R.id.tv_bankdetails);
        tv_bankdetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BankListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
        TextView tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
        TextView tv_invite = (TextView) view.findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
        TextView tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only opens a confirmation dialog; nothing is sent to the server until the user
                // presses the logout button inside it.
                aD_LogoutUser(getResources().getString(R.string.logout), getResources().getString(R.string.are_you_sure_you_want_to_logout));
            }
        });
        TextView tv_privacy_policy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), webViewInfoActivity.class);
                // Privacy policy, terms and FAQ all start webViewInfoActivity and differ only in
                // the WEB_URL and WEB_TITLE extras they pass.
                intent.putExtra("WEB_URL", "http://203.0.113.10/privacy_policy_1.php");
                intent.putExtra("WEB_TITLE", getString(R.string.privacy_policy));
                startActivity(intent);
            }
        });
        TextView tv_terms_conditions = (TextView) view.findViewById(R.id.tv_terms_conditions);
        tv_terms_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), webViewInfoActivity.class);
                intent.putExtra("WEB_URL", "http://203.0.113.10/terms_of_use_1.php");
                intent.putExtra("WEB_TITLE", getString(R.string.terms));
                startActivity(intent);
            }
        });
        TextView tv_FAQ = (TextView) view.findViewById(R.id.tv_FAQ);
        tv_FAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), webViewInfoActivity.class);
                intent.putExtra("WEB_URL", "http://203.0.113.10/faq.php");
                intent.putExtra("WEB_TITLE", getString(R.string.faq));
                startActivity(intent);
            }
        });
        TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);
            }
        });

        TextView tv_change_language = (TextView) view.findViewById(R.id.tv_change_language);
        tv_change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LanguagePopup(getActivity(), getResources().getString(R.string.change_language),
                        new LanguagePopup.NotificationCallback() {
                            @Override
                            public void OkCallBack(String LANGUAGE) {
                                // The returned code is compared case-insensitively against the
                                // three language constants; any other value skips both the locale
                                // change and the saved preference, but the screen is still
                                // restarted below.
                                if (LANGUAGE.equalsIgnoreCase(AppConstants.En)) {
                                    Utility.changeAppLanguage(AppConstants.En, ctx);
                                    sessionMgr.setLanguagePreference(AppConstants.En);
                                } else if (LANGUAGE.equalsIgnoreCase(AppConstants.Ar)) {
                                    Utility.changeAppLanguage(AppConstants.Ar, ctx);
                                    sessionMgr.setLanguagePreference(AppConstants.Ar);
                                } else if (LANGUAGE.equalsIgnoreCase(AppConstants.Hi)) {
                                    Utility.changeAppLanguage(AppConstants.Hi, ctx);
                                    sessionMgr.setLanguagePreference(AppConstants.Hi);
                                }
                                // Restart the main screen so the new language takes effect
                                getActivity().finish();
                                // Because finish() runs first, the old screen is not left on the
                                // back stack under the new MainActivity.
                                startActivity(new Intent(ctx, MainActivity.class));
                            }

                            @Override
                            public void CancelCallBack() {

                            }
                        }
                ).showPopup();
            }
        });
    }

    private void aD_LogoutUser(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // Logout is placed on the negative button and cancel on the positive one, so the labels,
        // not the button roles, tell the user which action each button performs.
        builder.setNegativeButton(
                getResources().getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // With no network, a toast is shown and the dialog stays open, so the user
                        // can retry or cancel; the dialog is dismissed only on the path that sends
                        // the request.
                        if (Utility.isNetworkAvailable(getActivity())) {
                            dialog.dismiss();
                            logoutRequest();
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    getResources().getString(R.string.no_internet_connection_toast),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setPositiveButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // Not cancelable, so the back key or a tap outside cannot close it; the user must choose
        // one of the two buttons.
        alert.setCancelable(false);
        alert.show();
    }

    private void logoutRequest() {
        // The user cannot dismiss this dialog, so it blocks the screen until onSuccess or onError
        // closes it.
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.show();

        // The GMT time string is split on spaces, and only its first two tokens are joined again
        // for ent_date_time, so any trailing token is dropped; the string must contain at least
        // two tokens.
        String[] currentDate = Utility.getCurrentGmtTime().split(" ");

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ent_sess_token", sessionMgr.getSessionToken());
            jsonObj.put("ent_dev_id", sessionMgr.getDeviceId());
            // The user type value becomes a string through concatenation with the empty literal.
            jsonObj.put("ent_user_type", "" + AppConstants.getUserType.value);
            jsonObj.put("ent_date_time", currentDate[0] + " " + currentDate[1]);

            // A reply is passed on to logoutResponseHandler; on error only a log line is written,
            // so the session data stays intact and the user remains signed in.
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/logout",
                    OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("ProfileFragment Response = " + result);
                            logoutResponseHandler(result);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("ProfileFragment Error" + error);
                        }
                    });
        } catch (JSONException e) {
            // Only the put calls can throw here, and in that case no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Reads errNum, errMsg and errFlag from the reply; a missing key or malformed JSON throws,
     * which is only printed, and the user stays logged in. errFlag 0 with errNum 29 logs out,
     * errFlag 1 is handed to Utility.apiErrorResponseHandler, and any other pair only shows errMsg
     * in a short toast, for example errFlag 0 with errNum 30.
     */
    private void logoutResponseHandler(String rcvdJsonResponse) {
        Utility.printLog("ProfileFragment logoutResponseHandler: " + rcvdJsonResponse);
        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                String errMsg = jsnResponse.getString("errMsg");
                int errFlag = jsnResponse.getInt("errFlag");

                // errNum 29 with errFlag 0 means the logout succeeded
                if (errFlag == 0 && errNum == 29) {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();

                    // The global flag is set before the session is cleared and the splash screen
                    // is started.
                    VariableConstants.isLogout = true;
                    clearSharedPrefAndStartSplashAct();
                } else if (errFlag == 1) {
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                } else {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.printLog("ProfileFragment logoutResponseHandler rcvdJsonResponse == null " +
                    "or empty");
        }
    }

    /**
     * Removes the signed-in state in a fixed order: stop the foreground service if it is running,
     * keep the push topic, wipe the stored preferences, stop the location service, then start the
     * splash screen in a fresh task.
     */
    private void clearSharedPrefAndStartSplashAct() {
        if (Utility.isMyServiceRunning(ForegroundService.class, getActivity())) {
            Intent stopIntent = new Intent(getActivity(), ForegroundService.class);
            // The stop request reaches the running service as an intent action through
            // startService, so the service itself handles it.
            stopIntent.setAction("com.labaih.foregroundservice.action.stopforeground");
            getActivity().startService(stopIntent);
        }

        // Copies the push topic into a static field before clearSharedPrefs erases it; swapping
        // these two steps would copy the already-cleared value.
        VariableConstants.PushTopic = sessionMgr.getPushTopic();

        sessionMgr.clearSharedPrefs();
        getActivity().stopService(ApplicationController.getLocationServiceIntent());

        Intent LoginIntent = new Intent(getActivity(), SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so the back key
        // cannot return to signed-in screens.
        LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(LoginIntent);
        getActivity().finish();
        // Called after finish so the custom animation covers the switch to the splash screen.
        getActivity().overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
    }
}
