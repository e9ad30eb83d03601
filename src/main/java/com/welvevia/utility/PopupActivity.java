/*
 * Shows a full-screen booking alert over the lock screen, loops an alert sound, counts down the
 * booking's expiry and sends the driver's accept or reject to the server. onCreate reads the
 * pending booking from SessionManager and goes straight to MainActivity when there is none or its
 * expiry is not positive. Accept, a tap anywhere on the popup, and reject all go through
 * updateAptRequest, whose success reply stores radius and interval settings and, on accept, the
 * drop point and status 6, then opens MainActivity. Every exit path ends in closeTimerAndActivity,
 * which cancels the timer, stops the sound, clears the stored booking and finishes. The static
 * mediaPlayer and isVisible are shared by every instance.
 */
package com.welvevia.utility;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.welvevia.R;
import com.welvevia.driver.MainActivity;
import com.welvevia.pojo.PubnubResponse;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupActivity extends AppCompatActivity {

    /**
     * Static so that the next popup's initLayout can release the player an earlier popup left
     * behind before it creates its own.
     */
    public static MediaPlayer mediaPlayer;
    private TextView tv_date, tv_time, tv_bid, tvPick_up_address, tvDrop_address, timer;
    private Gson gson;
    private ProgressBar circularProgressBar;
    private ImageView iv_map;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;
    private PubnubResponse pubnubResponse;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kgl;
    /**
     * Static flag that onResume sets to true.
     */
    public static boolean isVisible = false;
    private CountDownTimer countDownTimer = null;
    private String bid = "", addr = "", dt = " ";
    String lat = "", lng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_activity);
        // These four flags let the popup appear over the lock screen, switch the screen on and
        // keep it on while the alert is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        gson = new Gson();

        initLayout();
        sessionManager = new SessionManager(this);
        // Stored route arrays are reset every time a booking alert opens, before the booking
        // itself is read.
        sessionManager.setArrivedRouteArray("");
        sessionManager.setPickUpRouteArray("");
        sessionManager.setRouteArray("");
        mDialog = Utility.GetProcessDialog(this);

        // The booking is whatever was last saved with setBookingDetail; closeTimerAndActivity sets
        // it to null, so reopening after a close takes the MainActivity branch.
        pubnubResponse = sessionManager.getBookingDetail();

        Utility.printLog("PopUpActivity  pubnubResponse = " + pubnubResponse);

        if (pubnubResponse == null || "".equals(pubnubResponse)) {
            Intent homeIntent = new Intent(this, MainActivity.class);
            startActivity(homeIntent);
            closeTimerAndActivity();
        } else {
            addr = pubnubResponse.getAdr2();
            bid = pubnubResponse.getBid();
            dt = pubnubResponse.getDt();

            lat = String.valueOf(pubnubResponse.getLt());
            lng = String.valueOf(pubnubResponse.getLg());

            tvPick_up_address.setText(addr);
            tv_bid.setText(bid);
            tvDrop_address.setText(pubnubResponse.getDropAddress());

            // dt has the form "yyyy-MM-dd HH:mm:ss", so the part before the space is the date,
            // while the time is reformatted to 12-hour form, e.g. "14:30:00" becomes "02:30 PM".
            String[] aptDate = dt.split(" ");
            tv_date.setText(aptDate[0]);
            tv_time.setText(Utility.changeDateTimeFormate(pubnubResponse.getDt(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

            // Expiry is in seconds. A zero or negative value means the offer has already lapsed,
            // so no countdown starts and the driver is sent home.
            long time = pubnubResponse.getExpirySecond();
            if (time > 0)
                startTimer(time);
            else {
                Intent homeIntent = new Intent(this, MainActivity.class);
                startActivity(homeIntent);
                closeTimerAndActivity();
            }
        }
        // Map is centred on the booking's pickup lat/lng. On the no-booking path these are still
        // the initial empty strings.
        String url = "http://maps.google.com/maps/api/staticmap?center=" + lat
                + "," + lng + "&zoom=18&size=384x384&sensor=true";

        Utility.printLog("pubnub response lat="+lat+" lng"+lng);
        Picasso.with(this).load(url).transform(new CircleTransformation()).into(iv_map);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Bright wake lock keeps the screen lit for the alert. It is acquired below and released
        // in onDestroy only if still held.
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ZIRIDE");
        KeyguardManager kgm = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardUp = kgm.inKeyguardRestrictedInputMode();
        kgl = kgm.newKeyguardLock("ZIRIDE");
        // Keyguard is disabled only when it was actually showing; onDestroy re-enables it.
        if (isKeyguardUp) {
            kgl.disableKeyguard();
        }
        wl.acquire();
    }

    private void initLayout() {

        if (mediaPlayer != null) { // the last popup's player
            mediaPlayer.release();
        }
        // Looping makes the alert repeat until closeTimerAndActivity stops it or onPause pauses
        // it.
        mediaPlayer = MediaPlayer.create(this, R.raw.job_alert);
        mediaPlayer.setLooping(true);
        timer = (TextView) findViewById(R.id.timer);
        tv_date = (TextView) findViewById(R.id.date);
        tv_time = (TextView) findViewById(R.id.time);
        tv_bid = (TextView) findViewById(R.id.bid);
        tvPick_up_address = (TextView) findViewById(R.id.pickup_address);
        tvDrop_address = (TextView) findViewById(R.id.drop_address);
        iv_map = (ImageView) findViewById(R.id.map);

        Button btnAccept = (Button) findViewById(R.id.acceptFBtn);
        RelativeLayout entire_view = (RelativeLayout) findViewById(R.id.entire_view);

        // Tapping anywhere on the popup counts as accepting, exactly like the accept button.
        entire_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network the tap is ignored, and the popup stays until the countdown
                // ends.
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_OnTheWay.value);
                }
            }
        });


        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_OnTheWay.value);
                }
            }
        });

        Button btnReject = (Button) findViewById(R.id.rejectFBtn);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_Rejected.value);
                }

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // A paused player resumes from here after onPause, so the alert keeps sounding whenever
        // the popup is back in front.
        mediaPlayer.start();
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
        isVisible = true;
    }

    /**
     * Shows a non-cancellable progress dialog and posts the driver's response for the current
     * booking. A JSONException is only printed, so the request still goes out with whichever
     * fields were already put.
     */
    private void updateAptRequest(String aptStatus) {
        mDialog.setMessage(getResources().getString(R.string.sending_));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_response", aptStatus);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());

            jsonObject.put("ent_booking_id", pubnubResponse.getBid());

            jsonObject.put("ent_pass_chn", pubnubResponse.getChn());
            jsonObject.put("ent_appnt_dt", pubnubResponse.getDt());
            jsonObject.put("ent_book_type", "1");

            // is_share is "1" only when the stored share preference equals SHARE_ON (ignoring
            // case); any other value sends "0".
            if (sessionManager.getShareStatusPreference().equalsIgnoreCase(AppConstants.SHARE_ON))
                jsonObject.put("is_share", "1");
            else jsonObject.put("is_share", "0");

            // the request carries the session token, so only non-secret fields are logged
            Utility.printLog("PopupActivity getAppointmentDetails request =  booking " + pubnubResponse.getBid()
                    + " response " + aptStatus);

        } catch (JsonIOException | JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks end in closeTimerAndActivity, so the popup closes whether the server
        // accepts the response or fails.
        OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/respondToAppointment", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is read as radius_interval. The interval is multiplied by 1000,
                    // e.g. "5" is stored as 5000. A missing or non-numeric field throws inside
                    // this try and is swallowed, and neither setting below it is changed.
                    radius_interval ri = gson.fromJson(result, radius_interval.class);
                    sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(ri.getRadius()));
                    sessionManager.setPubnubScheduleInterval(Float.parseFloat(ri.getPubnubInterval()) * 1000);
                } catch (Exception e) {
                }
                Utility.printLog("PopupActivity getAppointmentDetails result =  " + result);


                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Only an accept stores status 6, the drop coordinates and the arrived flag; a
                // reject goes straight on to MainActivity.
                if (AppConstants.getAptStatus_OnTheWay.value.equals(aptStatus)) {
                    Utility.printLog("BABY STATUS :6");
                    sessionManager.setAppointmentStatus(6);
                    Utility.printLog("setPickUpRouteArray is cleared");

                    sessionManager.setDropLatPub(String.valueOf(pubnubResponse.getDropLat()));
                    sessionManager.setDropLongPub(String.valueOf(pubnubResponse.getDropLong()));

                    Utility.printLog("aaaaaaaa pub " + pubnubResponse.getDropLat() + " " + pubnubResponse.getDropLong());


                    Utility.printLog("aaaaaaaa  " + Double.parseDouble(sessionManager.getDropLatPub()) + " " + sessionManager.getDropLongPub());

                    sessionManager.setIhavarrived(true);
                }

                Intent homeIntent = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(homeIntent);
                closeTimerAndActivity();


            }

            @Override
            public void onError(String error) {
                // On error the popup closes without opening MainActivity and without storing
                // anything.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                Utility.printLog("PopupActivity Error" + error);
                closeTimerAndActivity();
            }
        });

    }


    /**
     * Runs from timer expiry, server replies and early exits in onCreate. Nulling the timer and
     * checking isPlaying mean a second call neither cancels nor stops twice.
     */
    private void closeTimerAndActivity() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // All UI resets and finish share this try, so if one step throws, the steps after it,
        // finish included, are skipped and only the trace is printed.
        try {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();

            // the progress bar only exists once the timer has been started
            if (circularProgressBar != null)
                circularProgressBar.setProgress(0);
            timer.setText("00:00");
            // Clearing the stored booking means no later popup can show this offer again.
            sessionManager.setBookingDetail(null);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // counts down the booking expiry on the circular progress bar
    private void startTimer(long time) {
        // The bar's maximum is the whole expiry in seconds, and each tick sets it to the seconds
        // left. time must fit in an int, or parseInt throws.
        circularProgressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
        circularProgressBar.setMax(Integer.parseInt(String.valueOf(time)));

        // Ticks every second. For example, 95000 ms left gives 95 seconds, bar value 95 and the
        // text "01:35".
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished / 1000);

                Log.i("PopUpActivity", "leftTimeInMilliseconds: " + millisUntilFinished);
                int barValue = (int) seconds;


                circularProgressBar.setProgress(barValue);
                timer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                Utility.printLog("time is running timer=" + String.format("%02d", seconds % 60)
                        + " seconds= " + seconds + " barvalue=" +barValue );
            }

            // On expiry the popup closes without sending any response to the server.
            public void onFinish() {
                closeTimerAndActivity();
            }
        }.start();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound pauses while the popup is hidden; onResume starts it again.
        if(mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wl.isHeld()) {
            wl.release();
        }
        kgl.reenableKeyguard();
    }

}
