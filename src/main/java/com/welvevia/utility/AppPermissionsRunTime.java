/*
 * Wraps the platform run-time permission API in two steps. checkPermission asks only for what is
 * not yet granted. aDialogOnPermissionDenied lets the user open the app's settings page after a
 * request was refused. The enum maps short names to Manifest permission strings, so callers pass a
 * typed list.
 */
package com.welvevia.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvevia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permission checks and the dialog that leads to the app's settings after a denial.
 */
public class AppPermissionsRunTime {

    /**
     * Each constant carries its Manifest permission string; checkPermission reads only that field.
     */
    public enum MyPermissionConstants {
        PERMISSION_READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        PERMISSION_CAMERA(Manifest.permission.CAMERA),
        PERMISSION_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PERMISSION_READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        PERMISSION_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PERMISSION_ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        PERMISSION_CALL(Manifest.permission.CALL_PHONE);

        public final String permission;

        MyPermissionConstants(String permission) {
            this.permission = permission;
        }
    }

    /** True when every listed permission is granted; otherwise asks for the missing ones. */
    public static boolean checkPermission(Activity activity, List<MyPermissionConstants> permissions, int requestCode) {
        // Collects only the ungranted permissions, so the system dialog never asks again for
        // granted ones; an empty input list leaves this empty and the method returns true.
        List<String> missing = new ArrayList<>();
        for (MyPermissionConstants constant : permissions) {
            if (ContextCompat.checkSelfPermission(activity, constant.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(constant.permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Asynchronous: the answer reaches the activity's onRequestPermissionsResult with the same
        // requestCode, so the caller must continue there when this returns false.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void aDialogOnPermissionDenied(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(R.string.permission_denied_message)
                .setPositiveButton(R.string.open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the user can
                        // grant what was denied; the package URI selects the app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes the dialog; nothing is retried.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
