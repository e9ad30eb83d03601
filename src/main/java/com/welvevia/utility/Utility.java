/*
 * Static helpers shared across the app, plus one instance method, showSettingsAlert.
 * getStringRequest reuses OkHttp3Connection's client and URL rewrite but runs synchronously on the
 * caller's thread. The dialog helpers build their dialogs and show them at once, except where a
 * dialog is returned unshown. The date helpers create a new SimpleDateFormat on each call, so no
 * formatter is shared between threads.
 */
package com.welvevia.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.welvevia.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers used across the app: logging, network state, language, dialogs, dates and device facts.
 */
public class Utility {

    private static final String TAG = "Welvevia";

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void printLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * False when there is no active network or it is not connected; being connected does not mean
     * the server answers.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void changeAppLanguage(String language, Context context) {
        // Sets the JVM default and updates both the given context's resources and the
        // application's, so strings loaded through either context use the new language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources resources, Locale locale) {
        // Copies the current configuration so that only the locale changes and every other setting
        // stays.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static ProgressDialog GetProcessDialog(Context context) {
        // Back can't dismiss it, so the caller must dismiss it when the work ends; it is returned
        // unshown.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Already on screen when returned, and OK only dismisses it; callers can still change it, as
     * MyAlertDialogs does with setCancelable.
     */
    public static AlertDialog showAlertDialog(String title, String message, Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a service matches by its full class
        // name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getCurrentGmtTime() {
        // The US locale keeps the digits and the pattern unlocalized whatever language the app is
        // set to.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static String getCurrentDateTimeStringGMT() {
        return getCurrentGmtTime();
    }

    public static String getCurrentTimeFormat() {
        // Same pattern as getCurrentGmtTime, but in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Parses value with fromPattern and writes it with toPattern. Only ParseException is caught,
     * and then the input comes back unchanged, so a failed conversion returns text in the old
     * format.
     */
    public static String changeDateTimeFormate(String value, String fromPattern, String toPattern) {
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.US).parse(value);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (ParseException e) {
            printLog("changeDateTimeFormate " + e);
            return value;
        }
    }

    /** Shows the server's refusal message. */
    public static void apiErrorResponseHandler(Context context, int errNum, String errMsg) {
        // errNum is only logged; the alert shows errMsg under the alert title string.
        printLog("apiErrorResponseHandler errNum: " + errNum + " errMsg: " + errMsg);
        showAlertDialog(context.getString(R.string.alert), errMsg, context);
    }

    public static void aDialogOnPermissionDenied(Activity activity) {
        AppPermissionsRunTime.aDialogOnPermissionDenied(activity);
    }

    public static String currentVersion(Context context) {
        try {
            // Returns an empty string when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static Dialog showPopupWithOneButton(Context context) {
        // An untitled dialog with the one-button layout, returned unshown so that the caller can
        // fill its views and call show().
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_one_button);
        return dialog;
    }

    public static String getDeviceId(Context context) {
        // AppTest writes a fixed value here before each test, so the id is predictable under test.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 8 KB chunks until end of stream; neither stream is flushed or closed here.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Without a focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** HTTP GET on the calling thread; the body, or null on failure. */
    public static String getStringRequest(String url) {
        // Blocks until the answer arrives, so it must not run on the main thread. A non-2xx
        // answer, a missing body or an I/O failure all give null, and try-with-resources closes
        // the response in every case.
        Request request = new Request.Builder().url(OkHttp3Connection.url(url)).build();
        try (Response response = OkHttp3Connection.client.newCall(request).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            printLog("getStringRequest " + e);
            return null;
        }
    }

    /**
     * The only instance method here: OK opens the system location settings and Cancel cancels the
     * dialog.
     */
    public void showSettingsAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_settings_title)
                .setMessage(R.string.location_settings_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
