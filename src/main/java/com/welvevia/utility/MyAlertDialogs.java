/*
 * Wraps the app's alert dialogs. Plain messages go through Utility.showAlertDialog. The
 * MainActivity alert builds its own dialog that can't be cancelled, whose OK starts MainActivity
 * and may also close the caller.
 */
package com.welvevia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvevia.R;
import com.welvevia.driver.MainActivity;

/**
 * The app's alert dialogs for pushes and server messages.
 */
public class MyAlertDialogs {

    /**
     * Shows the message under the push title string; the dialog is shown at once and not returned,
     * so callers can't change it afterwards.
     */
    public void mShowNotification(String message, Context context) {
        Utility.showAlertDialog(context.getString(R.string.str_push_title), message, context);
    }

    /** An alert with an OK button; cancelable says whether back or a tap outside closes it too. */
    public void adNotificationAlert(Context context, String title, String message, boolean cancelable) {
        // showAlertDialog has already put the dialog on screen, so the flag is applied to a
        // showing dialog and governs only later back presses and outside taps.
        Utility.showAlertDialog(title, message, context).setCancelable(cancelable);
    }

    /** An alert whose OK opens MainActivity; with finishFlag 0 the calling Activity closes too. */
    public void adMoveToMainActivity(final Context context, String title, String message, final int finishFlag) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and drops the
                        // activities above it; NEW_TASK lets the start work when context is not an
                        // Activity, such as a service.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        // The instanceof check keeps finish() away from application or service
                        // contexts; any finishFlag other than 0 leaves the caller open.
                        if (finishFlag == 0 && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .show();
    }
}
