/*
 * Shows a bottom-anchored dialog whose SeekBar picks the driver's booking radius in half-mile
 * steps. The starting position comes from the stored driver radius, clamped to the stored maximum,
 * or the maximum itself when nothing is stored. Each move of the bar reports the value through
 * RadiusInChange, and the "set" view reports the last value through RadiusSelectedCallBack and
 * dismisses the dialog.
 */
package com.welvevia.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvevia.R;

public class RadiusControllerPopup {
    Context ctx;
    Dialog dialog;
    SessionManager sessionManager;
    RadiusCallback callback;
    /**
     * Starts as the stored radius and is replaced on every seek change. If the bar is never moved,
     * "set" returns the stored string unchanged, even an empty one.
     */
    String progressValue;

    RelativeLayout radiusLay;
    TextView tv_seekValue, initialVal, endVal, set;
    SeekBar distanceBar;
    /**
     * Seek units per mile: progress 7 means 3.5 mi.
     */
    int stepsSize = 2;

    public RadiusControllerPopup(Context ctx, RadiusCallback callBack) {
        this.ctx = ctx;
        this.callback = callBack;
        sessionManager = new SessionManager(ctx);
        this.progressValue = sessionManager.getDriverSetRadius();
    }

    public void showPopup() {
        dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogHomeMenuAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(R.layout.radius_controller_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        radiusLay = (RelativeLayout) dialog.findViewById(R.id.radiusCntLay);
        tv_seekValue = (TextView) dialog.findViewById(R.id.myLocation);

        initialVal = (TextView) dialog.findViewById(R.id.startTime);
        endVal = (TextView) dialog.findViewById(R.id.endTime);

        set = (TextView) dialog.findViewById(R.id.select);
        distanceBar = (SeekBar) dialog.findViewById(R.id.seekBar);

        // The cast binds to the maximum before the multiplication, so a fractional maximum is
        // truncated first. A maximum of 10 gives a range of 20 steps.
        distanceBar.setMax((int) sessionManager.getMaxRadiusForBooking() * stepsSize);
        endVal.setText(String.valueOf(sessionManager.getMaxRadiusForBooking()) + " " + ctx.getString(R.string.mi));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setMin exists only on API 26 and up; older devices keep a minimum of 0, so 0 mi can
            // be chosen there.
            distanceBar.setMin(1);
        }

        // Three cases: nothing stored uses the maximum, a stored value above the maximum is
        // clamped to it, and otherwise the stored value is used. For example, "3.5" with a maximum
        // of 10 gives progress 7. A non-numeric stored value makes parseDouble throw.
        if (!sessionManager.getDriverSetRadius().equalsIgnoreCase("")) {
            if (Double.parseDouble(sessionManager.getDriverSetRadius()) > (int) sessionManager.getMaxRadiusForBooking()) {
                // Animated setProgress needs API 24, so older versions use the plain overload.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    distanceBar.setProgress((int) (sessionManager.getMaxRadiusForBooking() * stepsSize), true);
                } else {
                    distanceBar.setProgress((int) sessionManager.getMaxRadiusForBooking() * stepsSize);
                }

                tv_seekValue.setText(sessionManager.getMaxRadiusForBooking() + " " + ctx.getString(R.string.mi));
            } else {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    distanceBar.setProgress((int) (Double.parseDouble(sessionManager.getDriverSetRadius()) * stepsSize), true);
                } else {
                    distanceBar.setProgress((int) (Double.parseDouble(sessionManager.getDriverSetRadius()) * stepsSize));
                }
                tv_seekValue.setText(sessionManager.getDriverSetRadius() + " " + ctx.getString(R.string.mi));
            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                distanceBar.setProgress((int) sessionManager.getMaxRadiusForBooking() * stepsSize, true);
            } else {
                distanceBar.setProgress((int) sessionManager.getMaxRadiusForBooking() * stepsSize);
            }

            tv_seekValue.setText(sessionManager.getMaxRadiusForBooking() + " " + ctx.getString(R.string.mi));
        }

        // The listener is attached after the initial setProgress, so opening the dialog fires no
        // RadiusInChange.
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shown value is progress divided by stepsSize, e.g. 7 shows "3.5".
                tv_seekValue.setText((double) progress / stepsSize + " " + ctx.getString(R.string.mi));

                progressValue = String.valueOf((double) progress / stepsSize);
                callback.RadiusInChange(String.valueOf((double) progress / stepsSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.RadiusSelectedCallBack(progressValue);
                dialog.dismiss();
            }
        });



        dialog.show();
    }

    public interface RadiusCallback {
        void RadiusSelectedCallBack(String s);

        void RadiusInChange(String s);
    }
}
