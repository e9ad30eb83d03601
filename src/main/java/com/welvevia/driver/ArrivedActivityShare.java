/*
 * Runs the driver's screen for one or more shared-ride bookings, from acceptance through
 * completion. A slider moves the selected booking's status one step per slide. Each step posts to
 * the status endpoint and, on success, updates session state, labels and timers and publishes the
 * status over PubNub; completion first reverse-geocodes the drop address and then hands off to
 * MainActivity. Drop-address changes and cancellations arrive through a broadcast receiver, a
 * PubNub listener and a global flag checked in onResume, and all of them lead to the same alert
 * dialog. Location fixes move an animated car marker and drive a speed timer, while a job timer
 * counts trip seconds and keeps them across pauses through SessionManager.
 */
package com.welvevia.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.welvevia.R;
import com.welvevia.pojo.AppointmentDetailData;
import com.welvevia.pojo.GeocodingResponse;
import com.welvevia.pojo.ShareRideNearestLocData;
import com.welvevia.pojo.UpdateStatusPojo;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.AppPermissionsRunTime;
import com.welvevia.utility.FloatingViewService;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.LocationUtil;
import com.welvevia.utility.MyAlertDialogs;
import com.welvevia.utility.MyPubnub;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.PicassoMarker;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.SharePopup;
import com.welvevia.utility.Slider;
import com.welvevia.utility.Utility;
import com.welvevia.utility.VariableConstants;
import com.welvevia.utility.radius_interval;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for every tappable view, the map-ready callback that stores the
 * map, and the LocationUtil listener whose updateLocation feeds the car marker, the speed timer
 * and the distance label.
 */
public class ArrivedActivityShare extends FragmentActivity implements
        View.OnClickListener, OnMapReadyCallback,
        LocationUtil.GetLocationListener {
    private int tag = 0;
    private TextView tv_status, tv_status_text, tv_pay_type, tv_passenger_name, tv_passengerfulladdress,
            tv_service_loc, tv_cancel;
    private SessionManager sessionManager;
    /**
     * Seconds counted by SpeedTimer while the speed is at or below the session limit. It is
     * static, so every SpeedTimer runnable shares one count. onCreate restores it from the session
     * and the completion request sends it as speedlimitTime.
     */
    public static int timerspeedcheck = 0;
    /**
     * Read by each SpeedTimer tick; setting it false stops the tick from rescheduling, so the
     * counter freezes until SpeedTimer is called again.
     */
    public static boolean runSpeedTimer = true;
    private TextView tv_timer;
    private ImageView iv_phone;
    /**
     * Every booking passed in the APPOINTMENT extra. The popup and nearestDestinationValue choose
     * among these, and the first entry is the initial selection.
     */
    private ArrayList<AppointmentDetailData> appointmentDetailData;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    /**
     * Booking whose status drives the slider, labels and navigation targets. The popup or the
     * nearest-destination lookup replaces it, and its status field is advanced locally after each
     * successful server update.
     */
    private AppointmentDetailData selectedAppointmentData;
    private MyAlertDialogs myAlertDialogs;
    private TextView tv_distance, tv_job_id;
    private GoogleMap googleMapJobDtlAct;
    private ProgressDialog mDialog;
    private SupportMapFragment mapFragment;
    private PicassoMarker marker;
    private LocationUtil locationUtil;
    /**
     * Results of the latest permission callback: whether the first permission was denied, and
     * whether the system would still show a rationale. Together they decide between asking again
     * and showing the denied dialog.
     */
    private boolean isDeninedRTPs = true;
    private boolean showRationaleRTPs = false;

    /**
     * Built when the driver confirms a call and started only after the CALL permission check
     * passes, so it must be set before onPermissionsCheck(100) runs.
     */
    private Intent dialIntent;
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    private MyPubnub myPubnub;
    private Gson gson;
    private Slider seekBar;
    /**
     * Trip seconds shown by the job timer. onResume restores it as the stored elapsed time plus
     * the paused interval, and the timer saves it back when it stops.
     */
    private int timecunsumedsecond = 0;
    /**
     * Checked by each jobTimer tick; false makes the next tick save the count and the pause time
     * instead of rescheduling.
     */
    private boolean runTimer = true;
    private LinearLayout bookingsLay;
    ImageView pickup_drop_img, expandBookings;
    ArrayList<View> bookingsView;
    /**
     * Drop address resolved by the geocoding tasks just before completion and sent as
     * ent_dropAddress; it is empty when both lookups fail.
     */
    private String dropAdrs = "";
    private LocationManager lm;
    /**
     * Latest and previous fixes; their bearing rotates the car marker, and the previous one is
     * where the slide animation starts.
     */
    private Location mCurrentLoc;
    private Location mPreviousLoc;
    private float speed;
    private GpsStatus.Listener gpsListner;
    private LinearLayout ll_address;
    private RelativeLayout rl_timer;
    private ImageView iv_location_update;
    private MediaPlayer mediaPlayer;
    /**
     * A single handler for the job timer, so jobTimer can drop an earlier tick runnable before
     * posting a new one.
     */
    private final Handler timerHandler = new Handler();

    /**
     * True while a drop-location dialog is on screen. The receiver skips further location updates
     * until OK resets it, so repeated pushes do not stack dialogs.
     */
    private boolean dialogOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrived_share);
        // Keeps the screen on for the whole trip so the timer and map stay visible while driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // Sound played for cancellation and drop-location alerts; released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.accept_auto_sound);
        sessionManager = new SessionManager(this);
        // Restores the speed counter from the session; the stored value must be an integer string
        // or parseInt throws here.
        timerspeedcheck = Integer.parseInt(sessionManager.getSpeedTime());
        try {
            // getActionBar returns null when the theme has no action bar, and the catch lets that
            // case pass.
            getActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            appointmentDetailData = (ArrayList<AppointmentDetailData>) bundle.getSerializable("APPOINTMENT");
        }
        // The list must hold at least one booking, because its first element becomes the selection
        // before any view is filled.
        selectedAppointmentData = appointmentDetailData.get(0);

        // Views must be bound before the header text below is set and before any location fix
        // reaches updateLocation.
        initLayout();
        locationUtil = new LocationUtil(this, this);
        myPubnub = MyPubnub.getInstance(this);
        // Added here and removed in onDestroy, so PubNub messages reach this screen for its whole
        // lifetime, including while it is paused.
        myPubnub.getPubnubInstance().addListener(subscribeCallback);
        gson = new Gson();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ordermap);
        // The map arrives later through onMapReady; googleMapJobDtlAct stays null until then.
        mapFragment.getMapAsync(this);
        myAlertDialogs = new MyAlertDialogs();
        mDialog = Utility.GetProcessDialog(this);
        // Session distance is formatted to two decimals and followed by its unit; for example
        // 3.456 with km gives " 3.46 km".
        tv_distance.setText(" " + String.format("%.2f", sessionManager.getDistance())
                + " " + sessionManager.getDistanceType());

        tv_job_id.setText(getResources().getString(R.string.job_id_first)
                + " " + selectedAppointmentData.getBid());

        // A payment type of "1" shows the cash label; any other value shows the card label.
        if (selectedAppointmentData.getPayMentType().equals("1")) {
            tv_pay_type.setText(this.getResources().getString(R.string.pay_cash));
        } else {
            tv_pay_type.setText(this.getResources().getString(R.string.pay_card));
        }
        tv_passenger_name.setText(selectedAppointmentData.getCustomerName());
        // From Android 6 on, the phone-state and location permissions are checked at runtime with
        // request code 123, and a LocationUtil is created only when they are already granted.
        // Older versions always create one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);

            int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
            if (AppPermissionsRunTime.checkPermission(this,
                    myPermissionConstantsArrayList,
                    REQUEST_CODE_PERMISSION_MULTIPLE)) {
                new LocationUtil(this, this);
            }
        } else {
            new LocationUtil(this, this);
        }

        // The receiver is built here but registered in onResume and unregistered in onPause, so
        // broadcasts with these actions arrive only while the screen is in the foreground.
        filter = new IntentFilter();
        filter.addAction("com.driver.push");
        filter.addAction("com.dropoff.location");
        filter.addAction("com.driver.ziride.intent.action.PUBNUB_MESSAGE");
        filter.addAction("com.driver.intent.action.PUBNUB_MESSAGE1");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    Bundle bucket = intent.getExtras();
                    String action = bucket.getString("action");
                    String payload = bucket.getString("payload");
                    Utility.printLog("booking cancelled from cus 11");

                    // Action 10 plays the sound, stores appointment status 4 in the session and
                    // shows the payload in a dialog that leads back to the main activity.
                    if("10".equals(action))
                    {
                        mediaPlayer.start();
                        Utility.printLog("booking cancelled from cus 1");
                        sessionManager.setAppointmentStatus(4);
                        myAlertDialogs
                                .adMoveToMainActivity(
                                        ArrivedActivityShare.this,
                                        getResources()
                                                .getString(
                                                        R.string.alert),
                                        payload, 0);

                    }
                    // Actions 16 and 22 carry a new drop address in adr and a "lat,lng" pair in
                    // ltg. The pair is split on the comma, so "12.5,77.1" gives 12.5 and 77.1, and
                    // both parts go to the confirmation dialog.
                    if ("16".equals(action) || "22".equals(action))
                    {
                        if(!dialogOpen) {
                            dialogOpen = true;
                            mediaPlayer.start();
                            String dropAdrress = bucket.getString("adr");
                            String latlng = bucket.getString("ltg");
                            assert latlng != null;
                            String[] latlong = latlng.split(",");
                            showAlertLocationUpdate(latlong[0], latlong[1], dropAdrress);

                        }
                    }
                    //show any alert push notification while in current activity
                    if ("420".equals(action)) {
                        // The message text is read from the session and cleared once shown, so the
                        // same notification does not appear twice.
                        myAlertDialogs
                                .mShowNotification(
                                        sessionManager.getNotificationMessage(),
                                        ArrivedActivityShare.this);
                        sessionManager
                                .setNotificationMessage("");
                    }
                }
                catch (ArithmeticException e){
                    e.printStackTrace();

                }
                // A second path: PubNub relays arrive as a JSON string under MESSAGE_PUBNUB, and
                // its key a selects the reaction.
                String message = intent.getStringExtra("MESSAGE_PUBNUB");
                Utility.printLog("420 420 : " + message);
                if (message != null) {
                    Utility.printLog("420 420 : " + message);
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        // Code 10 shows the booking-cancelled-by-passenger alert, which returns to
                        // the main activity.
                        if (jsonObject.getInt("a") == 10 || jsonObject.getString("a").matches("10")) {
                            Utility.printLog("passenger cancelled booking  " + message);
                            mediaPlayer.start();
                            myAlertDialogs
                                    .adMoveToMainActivity(
                                            ArrivedActivityShare.this,
                                            getResources()
                                                    .getString(
                                                            R.string.alert),
                                            getResources()
                                                    .getString(
                                                            R.string.alert_booking_cancelled_by_passenger),
                                            0);

                        } else if (jsonObject.getInt("a") == 16) {
                            // For code 16 the new drop comes from values already stored in the
                            // session, not from the broadcast.
                            if(!dialogOpen) {
                                dialogOpen = true;
                                mediaPlayer.start();
                                showAlertLocationUpdate(sessionManager.getDropLat(), sessionManager.getDropLong(), sessionManager.getDropAdr());

                            }
                        }
                        else if(jsonObject.getInt("a")==14)
                        {
                            // Code 14 shows the nearby-location-change alert, which also returns
                            // to the main activity.
                            myAlertDialogs
                                    .adMoveToMainActivity(
                                            ArrivedActivityShare.this,
                                            getResources()
                                                    .getString(
                                                            R.string.alert),
                                            getResources()
                                                    .getString(
                                                            R.string.alert_nearby_loc_change),
                                            0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

    }


    //intialize the ui components
    private void initLayout() {
        // One typeface is loaded from assets and applied to every label below.
        Typeface latoRegular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");


        tv_service_loc = (TextView) findViewById(R.id.tv_service_loc);
        tv_service_loc.setTypeface(latoRegular);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        pickup_drop_img = (ImageView) findViewById(R.id.pick_drop_img);
        tv_job_id = (TextView) findViewById(R.id.tv_job_id);
        tv_job_id.setTypeface(latoRegular);
        tv_status = (TextView) findViewById(R.id.tv_job_status);
        tv_status.setTypeface(latoRegular);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_mode);
        tv_pay_type.setTypeface(latoRegular);
        tv_passenger_name = (TextView) findViewById(R.id.tv_passenger_name);
        tv_passenger_name.setTypeface(latoRegular);
        tv_passengerfulladdress = (TextView) findViewById(R.id.tv_passengerfulladdress);
        tv_passengerfulladdress.setTypeface(latoRegular);
        iv_location_update=(ImageView)findViewById(R.id.iv_location_update);
        iv_location_update.setOnClickListener(this);

        // Only manual bookings make the address row tappable, opening the place picker, and hide
        // the passenger-name row. For other bookings ll_address stays null and has no listener.
        if(selectedAppointmentData.getMannualBooking().equals("1"))
        {
            ll_address = (LinearLayout) findViewById(R.id.ll_address);
            ll_address.setOnClickListener(this);


            RelativeLayout ll_name = (RelativeLayout) findViewById(R.id.ll_name);
            ll_name.setVisibility(View.GONE);

        }

        tv_status_text = (TextView) findViewById(R.id.tv_status_text);
        tv_status_text.setTypeface(latoRegular);

        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_timer.setTypeface(latoRegular);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setTypeface(latoRegular);

        tv_cancel.setOnClickListener(this);
        RelativeLayout rl_navGMap = (RelativeLayout) findViewById(R.id.rl_gmapnav);
        rl_navGMap.setOnClickListener(this);
        RelativeLayout rl_navWaze = (RelativeLayout) findViewById(R.id.rl_wazenav);
        rl_navWaze.setOnClickListener(this);
        iv_phone = (ImageView) findViewById(R.id.iv_phn);
        iv_phone.setOnClickListener(this);
        ImageView iv_textmsg = (ImageView) findViewById(R.id.iv_msg);
        iv_textmsg.setOnClickListener(this);
        rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
        rl_timer.setVisibility(View.GONE);
        seekBar = (Slider) findViewById(R.id.seek);
        // Each slider change ends one of two ways: progress at or past 75 snaps to 100 and commits
        // the next status step, and anything lower snaps back to 0. For example, releasing at 80
        // while Arrived sends the Begin update, and releasing at 60 sends nothing.
        seekBar.setSliderProgressCallback(new Slider.SliderProgressCallback() {
            @Override
            public void onSliderProgressChanged(int progress) {
                if (seekBar.getProgress() >= 75) {

                    tv_status_text.setVisibility(View.VISIBLE);
                    seekBar.setProgress(100);
                    // Without a network the slider returns to 0 and an alert asks for a
                    // connection, so no status step is taken.
                    if (Utility.isNetworkAvailable(ArrivedActivityShare.this)) {
                        // Status advances strictly one step at a time: Accepted to OnTheWay,
                        // OnTheWay to Arrived, Arrived to Begin. Begin completes the trip only
                        // after the drop address has been looked up.
                        if (AppConstants.getAptStatus_Accepted.value.equals(selectedAppointmentData.getStatus())) {
                            updateAptStatus(AppConstants.getAptStatus_OnTheWay.value);
                        } else if (AppConstants.getAptStatus_OnTheWay.value.equals(selectedAppointmentData.getStatus())) {
                            updateAptStatus(AppConstants.getAptStatus_Arrived.value);
                        } else if (AppConstants.getAptStatus_Arrived.value.equals(selectedAppointmentData.getStatus())) {
                            updateAptStatus(AppConstants.getAptStatus_Begin.value);
                        } else if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {

                            // The progress dialog is shown here, not in updateAptStatus, because
                            // the address lookups run before the completion request is sent.
                            mDialog.setMessage(getResources().getString(
                                    R.string.please_wait));
                            mDialog.setCancelable(false);
                            mDialog.show();
                            //fetch the drop address before completing the trip

                            String[] params = new String[2];
                            // Coordinates are passed as strings, and BackgroundGetAddress parses
                            // them back to doubles for the Geocoder.
                            params[0] = "" + sessionManager.getDriverCurrentLat();
                            params[1] = "" + sessionManager.getDriverCurrentLng();
                            new BackgroundGetAddress().execute(params);

                        }
                    } else {
                        seekBar.setProgress(0);
                        Utility.showAlertDialog(
                                getResources().getString(
                                        R.string.alert_no_internet),
                                getResources().getString(
                                        R.string.please_connect_to_a_network),
                                ArrivedActivityShare.this);
                    }
                } else {
                    seekBar.setProgress(0);
                    tv_status_text.setVisibility(View.VISIBLE);
                }
            }
        });
        // bookingsView starts empty; the expand icon opens SharePopup for switching between the
        // shared bookings.
        bookingsLay = (LinearLayout) findViewById(R.id.ll_bookings);
        bookingsView = new ArrayList<>();
        expandBookings = (ImageView) findViewById(R.id.iv_expand);
        expandBookings.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes sure the foreground tracking service is running each time the screen comes back.
        startFService();
        // A drop-location update that arrived while this screen was not in front is flagged
        // globally. It is replayed here with the saved address and "lat,lng" string, and the flag
        // is cleared first so it shows only once.
        if(VariableConstants.booleanLocationUpdated)
        {
            mediaPlayer.start();
            VariableConstants.booleanLocationUpdated=false;
            String dropAdrress = VariableConstants.bundle.getString("adr");
            String latlng = VariableConstants.ltng;
            assert latlng != null;
            String[] latlong = latlng.split(",");
            showAlertLocationUpdate(latlong[0], latlong[1], dropAdrress);
        }

        // Registered on every resume and unregistered in onPause. onBookingChanged also
        // unregisters before calling onResume, so registrations stay paired.
        if (receiver != null) {
            registerReceiver(receiver, filter);
        }
        // Location updates are stopped in onPause and restarted here.
        locationUtil.restart_location_update();
        // Each status branch sets the address heading, the shown address, the slider hint, the
        // cancel button's visibility and the dot icon. Only the Arrived state shows the cancel
        // button.
        if (AppConstants.getAptStatus_Accepted.value.equals(selectedAppointmentData.getStatus())) {
            tv_service_loc.setText(getResources().getString(
                    R.string.servicelocation));
            tv_passengerfulladdress
                    .setText(selectedAppointmentData.getAdr2());
            tv_status_text.setText(getResources().getString(
                    R.string.slide_arriving_up_to_begin));
            tv_cancel.setVisibility(View.GONE);
            pickup_drop_img.setImageDrawable(getResources().getDrawable(R.drawable.arrived_green_dot_icon));
        } else if (AppConstants.getAptStatus_OnTheWay.value.equals(selectedAppointmentData.getStatus())) {
            tv_service_loc.setText(getResources().getString(
                    R.string.servicelocation));
            tv_passengerfulladdress
                    .setText(selectedAppointmentData.getAdr2());
            tv_status_text.setText(getResources().getString(
                    R.string.slide_arrived_up_to_begin));
            tv_cancel.setVisibility(View.GONE);
            tv_status.setText(getResources().getString(
                    R.string.pickup));
            pickup_drop_img.setImageDrawable(getResources().getDrawable(R.drawable.arrived_green_dot_icon));
        } else if (AppConstants.getAptStatus_Arrived.value.equals(selectedAppointmentData.getStatus())) {
            tv_service_loc.setText(getResources().getString(
                    R.string.servicelocation));
            tv_passengerfulladdress
                    .setText(selectedAppointmentData.getAdr2());
            tv_status_text.setText(getResources().getString(
                    R.string.slide_up_to_begin_journey));
            tv_cancel.setVisibility(View.VISIBLE);
            tv_status.setText(getResources().getString(
                    R.string.arrived));
            pickup_drop_img.setImageDrawable(getResources().getDrawable(R.drawable.arrived_green_dot_icon));
        } else if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus()))
        {
            // A manual booking reaching Begin for the first time stores session status 8, marks
            // the journey begun, and resets elapsed time to -1, the pause stamp, and the drop
            // fields to a placeholder. The != 8 check keeps later resumes from wiping a trip in
            // progress.
            if(selectedAppointmentData.getMannualBooking().equals("1"))
            {
                iv_phone.setVisibility(View.GONE);
                startFService();
                Utility.printLog("the status for ManualBooking :"+sessionManager.getAppointmentStatus());


                if(sessionManager.getAppointmentStatus()!=8) {
                    sessionManager.setAppointmentStatus(8);
                    Utility.printLog("the status for ManualBooking afer assigned:" + sessionManager.getAppointmentStatus());
                    sessionManager.setBeginJourney(true);

                    sessionManager.setElapsedTime(-1);
                    sessionManager.setTimeWhile_Paused("");
                    sessionManager.setDropLoc("-Not Set-");
                    sessionManager.setDropLat("");
                    sessionManager.setDropLong("");
                }

            }

            tv_cancel.setVisibility(View.GONE);
            tv_status.setText(getResources().getString(
                    R.string.begin));
            tv_service_loc.setText(getResources().getString(
                    R.string.droplocation));
            // A drop address on the booking wins; otherwise the session's drop label is shown,
            // which is "-Not Set-" for a fresh manual booking.
            if (selectedAppointmentData.getDropAddress() != null && !"".equals(selectedAppointmentData.getDropAddress())) {
                tv_passengerfulladdress.setText(selectedAppointmentData.getDropAddress());
            } else {
                tv_passengerfulladdress.setText(sessionManager.getDropLoc());
            }
            pickup_drop_img.setImageDrawable(getResources().getDrawable(R.drawable.history_dropoff_icon));
            // The trip clock resumes from the stored seconds plus the time since the pause stamp.
            // For example, 120 stored seconds and a pause 30000 ms ago give 120 + round(30.0) =
            // 150. A negative stored time, as set for a fresh manual booking, starts the count at
            // 0.
            if (sessionManager.getElapsedTime() >= 0) {

                String timeWhile_Paused = sessionManager.getTimeWhile_Paused();
                // A pause stamp of "-1" also restarts the count at 0.
                if (!"-1".equals(timeWhile_Paused)) {
                    long timePaused = Long.parseLong(timeWhile_Paused);
                    long currentTime = System.currentTimeMillis();
                    currentTime = currentTime - timePaused;
                    Utility.printLog("TIME ELAPSED EQUALS" + currentTime);
                    timecunsumedsecond = sessionManager.getElapsedTime();
                    timecunsumedsecond += Math.round((float) currentTime / 1000.0f);

                } else {
                    timecunsumedsecond = 0;
                }
            } else {
                timecunsumedsecond = 0;
            }
            runTimer = true;
            Utility.printLog("the timer running...11onresume : " + sessionManager.getSpeedTimer());

            // The session flag keeps only one SpeedTimer chain alive across resumes. It is set
            // true once a chain starts and cleared when a status update succeeds.
            if (!sessionManager.getSpeedTimer()){
                runSpeedTimer = true;
                SpeedTimer();
                sessionManager.setSpeedTimer(true);
            }
            // jobTimer clears any earlier tick first, so calling it on every resume does not make
            // the clock run faster.
            jobTimer();

            Utility.printLog("mapstatus1=" + sessionManager.getMapType() + "  " + sessionManager.getDropLatPub() + "  " + sessionManager.getDropLongPub());

            // Published drop coordinates still waiting in the session are cleared once the trip
            // has begun.
            if (!sessionManager.getDropLatPub().equals("") || !sessionManager.getDropLongPub().equals("")) {
                sessionManager.setDropLatPub("");
                sessionManager.setDropLongPub("");
            }
            tv_status_text.setText(getResources().getString(R.string.slide_end_up_to_complete));
        }

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS status listener needs fine location. When GPS stops mid-trip it opens the
        // settings alert, and other events only log. It is removed in onPause and in
        // onBookingChanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsListner = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {

                    switch (event) {

                        case GpsStatus.GPS_EVENT_STARTED:
                            Log.d("GPS STATUS", "On");

                            break;

                        case GpsStatus.GPS_EVENT_STOPPED:
                            new Utility().showSettingsAlert(ArrivedActivityShare.this);
                            Log.d("GPS STATUS", "Off");

                            break;

                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            Log.d("GPS STATUS", "On");
                            break;

                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            Log.d("GPS STATUS", "On");
                            break;

                    }
                }

            };
            lm.addGpsStatusListener(gpsListner);
        }
    }

    // update the apt status
    private void updateAptStatus(final String status) {
        // Sends one status change to the server. The response goes to updateAptStatusHandler,
        // while a network error closes the dialog and resets the slider so the driver can slide
        // again.
        tv_status_text.setVisibility(View.VISIBLE);
        mDialog.setMessage(getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);
        // The completion path has already shown the dialog, so it is shown here only when not yet
        // visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sess_token",
                    sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id",
                    sessionManager.getDeviceId());
            jsonObject.put("ent_response", status);
            jsonObject.put("ent_date_time",
                    Utility.getCurrentGmtTime());
            jsonObject.put("ent_appnt_dt",
                    selectedAppointmentData.getDt());
            jsonObject.put("ent_cityid",
                    sessionManager.getCityId());

            jsonObject.put("ent_booking_id", selectedAppointmentData.getBid());
            // The booking id and sid are saved to the session with every request, so later reads
            // see the booking being updated.
            sessionManager.setBid(selectedAppointmentData.getBid());
            sessionManager.setSID(selectedAppointmentData.getSid());
            // Arrived, Begin and Completed each send their own route array. When the stored array
            // is empty, EmptyRoute first writes a one-point route at the current position, so
            // app_route is never an empty string.
            if (AppConstants.getAptStatus_Arrived.value.equals(status)) {
                Utility.printLog("aaa the rout array is 7 : " + sessionManager.getPickUpRouteArray());

                if ("".equals(sessionManager.getPickUpRouteArray()))
                {
                    EmptyRoute(7);
                }
                jsonObject.put("app_route", sessionManager.getPickUpRouteArray());
            }
            if (AppConstants.getAptStatus_Begin.value.equals(status)) {
                Utility.printLog("aaa the rout array is 8 : " + sessionManager.getArrivedRouteArray());

                if ("".equals(sessionManager.getArrivedRouteArray()))
                {
                    EmptyRoute(8);
                }
                // Begin records where the pickup really happened, taken from the driver's current
                // session position.
                jsonObject.put("ent_actual_pickup_lat", sessionManager.getDriverCurrentLat());
                jsonObject.put("ent_actual_pickup_lng", sessionManager.getDriverCurrentLng());
                jsonObject.put("app_route", sessionManager.getArrivedRouteArray());

            }
            if (AppConstants.getAptStatus_Completed.value.equals(status)) {
                Utility.printLog("aaa the rout array is 9 : " + sessionManager.getRouteArray());
                if ("".equals(sessionManager.getRouteArray()))
                {
                    EmptyRoute(9);
                }
                // Completion sends the resolved drop address, the current position as the drop
                // point, the accumulated distance, and the seconds counted by the speed timer.
                jsonObject.put("ent_dropAddress", dropAdrs);
                jsonObject.put("ent_drop_lat", sessionManager.getDriverCurrentLat());
                jsonObject.put("ent_dropLong", sessionManager.getDriverCurrentLng());
                jsonObject.put("ent_dist", sessionManager.getDistanceInDouble());
                jsonObject.put("app_route", sessionManager.getRouteArray());
                jsonObject.put("speedlimitTime", timerspeedcheck);

            }

            // is_share is "1" when the session's share preference equals SHARE_ON, compared
            // without regard to case; otherwise it is "0".
            if (sessionManager.getShareStatusPreference().equalsIgnoreCase(
                    AppConstants.SHARE_ON)) {
                jsonObject.put("is_share", "1");
            } else {
                jsonObject.put("is_share", "0");
            }
            Utility.printLog("JobDetailActivity request status =  " + status);
        } catch (JsonIOException | JSONException e1) {
            e1.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection(
                "https://203.0.113.10/services/services_test.php/updateApptStatus",
                OkHttp3Connection.Request_type.POST, jsonObject,
                new OkHttp3Connection.OkHttp3RequestCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Utility.printLog("JobDetailActivity Response = "
                                + result);
                        try
                        {
                            // The response may also carry a publish radius and an interval in
                            // seconds, and the interval is stored in milliseconds: "2.5" becomes
                            // 2500. If these fields are missing or cannot be parsed, the exception
                            // is caught and status handling still runs.
                            radius_interval radius_interval=gson.fromJson(result,
                                    radius_interval.class);

                            sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(radius_interval.getRadius()));
                            sessionManager.setPubnubScheduleInterval(1000*Float.parseFloat(radius_interval.getPubnubInterval()));
                            Utility.printLog("setMinRadiusForPubnubPublish... "+" :"+
                                    sessionManager.getMinRadiusForPubnubPublish()+"   "+
                                    sessionManager.getPubnubScheduleInterval());

                        }
                        catch (Exception e)
                        {

                        }

                        updateAptStatusHandler(result, status);
                    }

                    @Override
                    public void onError(String error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        tv_status_text.setTextColor(getResources().getColor(
                                R.color.gray_color));
                        seekBar.setProgress(0);
                        tv_status_text.setVisibility(View.VISIBLE);
                        Utility.printLog("JobDetailActivity Error" + error);
                    }
                });

    }

    private void EmptyRoute(int i)
    {

        // Builds an array holding one point: the current position, distance 0, the session bid and
        // the current epoch milliseconds. Code 7 stores it as the pickup route, 8 as the arrived
        // route and 9 as the trip route; any other code stores nothing.
        JSONArray jsonArray = new JSONArray();
        Double prevLat = sessionManager.getDriverCurrentLat();
        Double prevLng = sessionManager.getDriverCurrentLng();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lat", prevLat);
            jsonObject.put("long", prevLng);
            jsonObject.put("dist", 0);
            jsonObject.put("bid", sessionManager.getBid());
            jsonObject.put("timestamp", new Date().getTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(i==7) {
            jsonArray.put(jsonObject);
            sessionManager.setPickUpRouteArray(jsonArray.toString());
            Utility.printLog("aaa  PickUpRouteArray:" + sessionManager.getPickUpRouteArray());

        }
        else if(i==8)
        {
            jsonArray.put(jsonObject);
            sessionManager.setArrivedRouteArray(jsonArray.toString());
            Utility.printLog("aaa ArrivedRouteArray:" + sessionManager.getArrivedRouteArray());

        }
        else if(i==9)
        {
            jsonArray.put(jsonObject);

            sessionManager.setRouteArray(jsonArray.toString());
            Utility.printLog("aaa :RouteArray" + sessionManager.getRouteArray());

        }
    }

    // update apt handler
    private void updateAptStatusHandler(String result, String status) {
        // The dialog is closed before the response is parsed, so it does not stay up on any
        // branch.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        UpdateStatusPojo updateStatusPojo = gson.fromJson(result,
                UpdateStatusPojo.class);
        int errFlag = Integer.parseInt(updateStatusPojo.getErrFlag());
        int errNum = Integer.parseInt(updateStatusPojo.getErrNum());
        String errMsg = updateStatusPojo.getErrMsg();

        // errFlag 0 means success. The trip route and speed counter are reset first, then the
        // branch for the requested status updates session state and the UI.
        if (errFlag == 0) {

            sessionManager.setRouteArray("");
            sessionManager.setSpeedTimer(false);
            sessionManager.setSpeedTime("0");
            timerspeedcheck = 0;
            runSpeedTimer = false;


            if (AppConstants.getAptStatus_OnTheWay.value.equals(status)) {
                // OnTheWay resets the distance, marks the order started and stores appointment
                // status 6.
                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("");
                sessionManager.setIsOrderStarted(true);
                seekBar.setProgress(0);
                Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_OnTheWay.value);
                sessionManager.setAppointmentStatus(6);
                sessionManager.setBeginJourney(false);
                tv_status.setText(getResources().getString(
                        R.string.pickup));
                tv_status_text.setText(getResources().getString(
                        R.string.slide_arrived_up_to_begin));
                selectedAppointmentData.setStatus(AppConstants.getAptStatus_OnTheWay.value);
                tv_service_loc.setText(getResources().getString(
                        R.string.servicelocation));
                tv_passengerfulladdress
                        .setText(selectedAppointmentData.getAdr2());
                tv_cancel.setVisibility(View.GONE);
            } else if (AppConstants.getAptStatus_Arrived.value
                    .equals(status)) {
                // Arrived resets the distance, stores status 7, shows the cancel button and turns
                // on distance calculation.
                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("");
                seekBar.setProgress(0);
                Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Arrived.value);
                sessionManager.setAppointmentStatus(7);
                sessionManager.setBeginJourney(false);
                tv_status_text.setText(getResources().getString(
                        R.string.slide_up_to_begin_journey));
                selectedAppointmentData.setStatus(AppConstants.getAptStatus_Arrived.value);
                tv_service_loc
                        .setText(getResources().getString(
                                R.string.servicelocation));
                tv_passengerfulladdress
                        .setText(selectedAppointmentData.getAdr2());
                tv_status.setText(getResources().getString(
                        R.string.arrived));
                tv_cancel.setVisibility(View.VISIBLE);
                sessionManager.setStartCalDistance(true);
            } else if (AppConstants.getAptStatus_Begin.value.equals(status)) {
                // Begin clears the foreground service's shared route buffer and distance so the
                // trip is measured from here. It stores status 8, stamps the begin time, and
                // starts the trip clock and, if not already running, the speed timer.
                Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Begin.value);
                sessionManager.setSpeedTimer(false);
                sessionManager.setSpeedTime("0");
                timerspeedcheck = 0;
                runSpeedTimer = false;

                ForegroundService.jsonArray = new JSONArray();
                ForegroundService.distancespd = 0;
                Utility.printLog("the BABYBABY:1....jsonArray2 .." + ForegroundService.jsonArray.length());
                sessionManager.setRouteArray("");

                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("");
                sessionManager.setAppointmentStatus(8);
                sessionManager.setBeginJourney(true);
                sessionManager.setIsPassengerDropped(false);
                Utility.printLog("mapstatus1=" + sessionManager.getMapType() + "  " + sessionManager.getDropLatPub() + "  " + sessionManager.getDropLongPub());

                if (!sessionManager.getDropLatPub().equals("") || !sessionManager.getDropLongPub().equals("")) {
                    sessionManager.setDropLatPub("");
                    sessionManager.setDropLongPub("");
                }
                tv_status.setText(getResources().getString(
                        R.string.begin));
                seekBar.setProgress(0);
                sessionManager.setBeginTime(Utility
                        .getCurrentTimeFormat());
                selectedAppointmentData.setStatus(AppConstants.getAptStatus_Begin.value);


                tv_status_text.setText(getResources().getString(
                        R.string.slide_end_up_to_complete));
                tv_service_loc.setText(getResources().getString(
                        R.string.droplocation));
                tv_cancel.setVisibility(View.GONE);
                runTimer = true;

                jobTimer();

                Utility.printLog("the timer running...updateAptStatusHandler : " + sessionManager.getSpeedTimer());

                if (!sessionManager.getSpeedTimer()){
                    sessionManager.setSpeedTimer(true);
                    runSpeedTimer = true;
                    SpeedTimer();
                }

                // Shows the booking's drop address, or "-Not Set-" when it is empty.
                if (!("").equals(selectedAppointmentData.getDropAddress())) {
                    tv_passengerfulladdress
                            .setText(selectedAppointmentData.getDropAddress());

                } else {
                    tv_passengerfulladdress.setText("-Not Set-");
                }
            } else if (AppConstants.getAptStatus_Completed.value
                    .equals(status)) {
                // Completion saves the pickup and drop times, the invoice and the booking details
                // from the response into the session, turns distance calculation off, then opens
                // MainActivity and finishes this screen.
                Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Completed.value);
                sessionManager.setSpeedTimer(false);
                sessionManager.setSpeedTime("0");
                timerspeedcheck = 0;
                runSpeedTimer = false;
                sessionManager.setpickuptime(updateStatusPojo.getAppointment_dt());
                sessionManager.setdropuptime(updateStatusPojo.getDrop_dt());
                sessionManager.setBeginJourney(false);
                sessionManager.setIsPassengerDropped(true);
                sessionManager.setBeginJourney(false);
                sessionManager.setIsPassengerDropped(true);
                ForegroundService.distancespd = 0;
                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("0.0");
                Intent intent = new Intent(this,
                        MainActivity.class);
                sessionManager.setSid(selectedAppointmentData.getSid());
                sessionManager.setBid(selectedAppointmentData.getBid());
                sessionManager.setBookingDetails(selectedAppointmentData);
                sessionManager.setInvoice(updateStatusPojo.getInvoice());
                sessionManager.setStartCalDistance(false);
                startActivity(intent);
                finish();
            }

            // The driver status is recorded globally. Every successful step except completion is
            // also published through MyPubnub with the booking id, channel, date and status.
            VariableConstants.DRIVER_STATUS = status;
            Utility.printLog("getchannel publish ="
                    + selectedAppointmentData.getChn());
            if (!status.equals(AppConstants.getAptStatus_Completed.value)) {
                Utility.printLog("babyyyyyyyyyyyyyyyyyyyyyy ");
                MyPubnub.getInstance(ArrivedActivityShare.this)
                        .publishOrderStatus(
                                selectedAppointmentData.getBid(),
                                selectedAppointmentData.getChn(),
                                selectedAppointmentData.getDt(), status);
            }

        } else if (errFlag == 1 && errNum == 75) {
            // errFlag 1 with errNum 75 shows the server's message in a notification alert and
            // resets the slider.
            seekBar.setProgress(0);
            myAlertDialogs.adNotificationAlert(ArrivedActivityShare.this,
                    getString(R.string.alert_oops),
                    errMsg, true);
        } else if (errFlag == 1 && errNum == 56) {
            // errNum 56 returns to MainActivity with the activities above it cleared.
            Intent intent = new Intent(
                    ArrivedActivityShare.this,
                    MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (errFlag == 1) {
            // Other errFlag 1 codes go to the shared API error handler; any other flag shows the
            // message as a toast.
            seekBar.setProgress(0);
            Utility.apiErrorResponseHandler(
                    ArrivedActivityShare.this, errNum,
                    errMsg);
        } else {
            seekBar.setProgress(0);
            Toast.makeText(ArrivedActivityShare.this, errMsg,
                    Toast.LENGTH_SHORT).show();
        }
        // Runs for every outcome, so the tracking service is running afterwards.
        startFService();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        initMap(googleMap);

    }

    @SuppressLint("MissingPermission")
    private void initMap(GoogleMap googleMap) {
        // Stores the map for all later marker and camera calls, allows gestures, hides the compass
        // and toolbar, and opens at zoom 16 on the driver's last session position.
        googleMapJobDtlAct = googleMap;
        googleMapJobDtlAct.getUiSettings().setAllGesturesEnabled(true);
        googleMapJobDtlAct.getUiSettings().setScrollGesturesEnabled(true);
        googleMapJobDtlAct.getUiSettings().setCompassEnabled(false);
        googleMapJobDtlAct.getUiSettings().setMapToolbarEnabled(false);
        googleMapJobDtlAct.setMyLocationEnabled(false);
        googleMapJobDtlAct.getUiSettings()
                .setMyLocationButtonEnabled(true);
        LatLng latLng = new LatLng(
                sessionManager.getDriverCurrentLat(),
                sessionManager.getDriverCurrentLng());
        googleMapJobDtlAct.moveCamera(CameraUpdateFactory
                .newLatLngZoom(latLng, 16));
        googleMapJobDtlAct.getUiSettings()
                .setZoomControlsEnabled(false);

        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                ) {

            // After any pan the camera snaps back when its centre is under 600 m from the driver.
            // A 400 m drag returns to the driver, while a 1 km drag stays put.
            googleMapJobDtlAct.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    //get latlng at the center of the camera
                    double lat = googleMapJobDtlAct.getCameraPosition().target.latitude;
                    double lng = googleMapJobDtlAct.getCameraPosition().target.longitude;
                    double distance = ForegroundService.distance(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng(), lat, lng, "meters");

                    //if the camera center is within 600m of the current location,
                    //animate the camera back to the current location
                    if (distance < 600) {
                        LatLng latLng = new LatLng(
                                sessionManager.getDriverCurrentLat(),
                                sessionManager.getDriverCurrentLng());
                        googleMapJobDtlAct.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(latLng, 16));
                        googleMapJobDtlAct.getUiSettings()
                                .setZoomControlsEnabled(false);

                    }
                }
            });

            // Marker drawing waits on the location permission check; with code 12345 a granted
            // result clears the map and goes on to onPermissionGranted.
            onPermissionsCheck(12345);

        }

    }

    /**
     * Method to check the runtime permission for the given request and proceed when it is granted
     *
     * @param requestPermissionCode to check the particular permission
     */
    private void onPermissionsCheck(int requestPermissionCode) {
        // On Android 6 and later the permission helper checks or requests the set for the code. If
        // it is already granted the action runs at once; otherwise the flow resumes from
        // onRequestPermissionsResult. Older versions go straight to the action.
        myPermissionConstantsArrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestPermissionCode) {
                case 12345: {
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
                    if (AppPermissionsRunTime.checkPermission(this,
                            myPermissionConstantsArrayList,
                            12345)) {
                        if (googleMapJobDtlAct != null) {
                            googleMapJobDtlAct.clear();
                            googleMapJobDtlAct.setMyLocationEnabled(false);
                        }
                        onPermissionGranted(12345);
                    }
                }
                break;

                case 100: {
                    myPermissionConstantsArrayList = new ArrayList<>();
                    myPermissionConstantsArrayList
                            .add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CALL);
                    if (AppPermissionsRunTime.checkPermission(this,
                            myPermissionConstantsArrayList,
                            100)) {
                        onPermissionGranted(100);
                    }
                }
                break;
            }
        } else {
            switch (requestPermissionCode) {
                case 12345: {
                    if (googleMapJobDtlAct != null) {
                        googleMapJobDtlAct.clear();
                        googleMapJobDtlAct.setMyLocationEnabled(false);
                    }
                    onPermissionGranted(12345);
                }
                break;

                case 100: {
                    startActivity(dialIntent);
                }
                break;
            }
        }
    }

    /**
     * Method to handle operations when the permission is granted
     *
     * @param requestPermissionCode to check the particular permission
     */
    private void onPermissionGranted(int requestPermissionCode) {
        // Code 100 places the call held in dialIntent; code 12345 picks the two points to mark on
        // the map.
        switch (requestPermissionCode) {
            case 100:
                startActivity(dialIntent);
                break;

            case 12345: {
                // All four values start at 0, and a drop left at 0 makes addMarkers draw only the
                // driver's point.
                double pic_lat = 0, pick_long = 0, drop_lat = 0, drop_long = 0;
                // Before pickup, the second point is the passenger pickup in Lt and Lg. Once
                // Arrived or Begun, it is the booking's drop point, when the booking has one.
                if (AppConstants.getAptStatus_Accepted.value.equals(selectedAppointmentData.getStatus())) {
                    pic_lat = sessionManager.getDriverCurrentLat();
                    pick_long = sessionManager.getDriverCurrentLng();
                    drop_lat = Double.parseDouble(selectedAppointmentData.getLt());
                    drop_long = Double.parseDouble(selectedAppointmentData.getLg());

                } else if (AppConstants.getAptStatus_OnTheWay.value.equals(selectedAppointmentData.getStatus())) {
                    pic_lat = sessionManager.getDriverCurrentLat();
                    pick_long = sessionManager.getDriverCurrentLng();
                    drop_lat = Double.parseDouble(selectedAppointmentData.getLt());
                    drop_long = Double.parseDouble(selectedAppointmentData.getLg());

                } else if (AppConstants.getAptStatus_Arrived.value.equals(selectedAppointmentData.getStatus())) {
                    pic_lat = sessionManager.getDriverCurrentLat();
                    pick_long = sessionManager.getDriverCurrentLng();
                    if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                        drop_lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                        drop_long = Double.parseDouble(selectedAppointmentData.getDropLong());

                    }

                } else if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {
                    pic_lat = sessionManager.getDriverCurrentLat();
                    pick_long = sessionManager.getDriverCurrentLng();
                    if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                        drop_lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                        drop_long = Double.parseDouble(selectedAppointmentData.getDropLong());

                    }
                }
                addMarkers(pic_lat, pick_long, drop_lat, drop_long);
            }

            break;

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 100 and 12345 are evaluated the same way: denial sets the flags read by
        // onPermissionResult. Any other code goes to the superclass.
        switch (requestCode) {

            case 100: {
                if (grantResults.length > 0) {
                    isDeninedRTPs = false;
                    // only the first requested permission is evaluated
                    if (permissions.length > 0) {
                        String permission = permissions[0];

                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            isDeninedRTPs = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                            }
                        }
                    }
                    onPermissionResult(100);
                }
            }
            break;

            case 12345: {
                if (grantResults.length > 0) {
                    isDeninedRTPs = false;
                    // only the first requested permission is evaluated
                    if (permissions.length > 0) {
                        String permission = permissions[0];

                        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            isDeninedRTPs = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                            }
                        }
                    }
                    onPermissionResult(12345);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Method to check Result of permissions granted and whether to navigate to
     * Settings after multiple denial.
     *
     * @param requestPermissionCode to check for the particular permission
     */
    private void onPermissionResult(int requestPermissionCode) {
        // Denied with no rationale allowed shows AppPermissionsRunTime's denied dialog. Denied
        // with a rationale allowed asks again, using the list last built by onPermissionsCheck.
        // Granted runs the action.
        if (isDeninedRTPs) {
            if (!showRationaleRTPs) {
                AppPermissionsRunTime.aDialogOnPermissionDenied(this);
            } else {
                AppPermissionsRunTime.checkPermission(this,
                        myPermissionConstantsArrayList,
                        requestPermissionCode);
            }
        } else {
            onPermissionGranted(requestPermissionCode);
        }
    }

    private void addMarkers(final double pick_latitude,
                            final double pick_longitude,
                            final double drop_latitude,
                            final double drop_longitude) {

        // Markers and camera moves wait for the next global layout so they run once the map view
        // has its size. The listener removes itself after one run, so markers are not added again
        // on later layouts.
        View mapView = mapFragment.getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            LatLngBounds.Builder bld = new LatLngBounds.Builder();
                            LatLng pickupLatlng = new LatLng(pick_latitude,
                                    pick_longitude);
                            bld.include(pickupLatlng);
                            addPickUpMarkers(pickupLatlng);

                            // A drop of exactly 0, 0 counts as absent and gets no marker. The
                            // bounds builder collects both points, but the camera centres on the
                            // pickup point at zoom 16.
                            if (drop_latitude != 0 && drop_longitude != 0) {
                                LatLng dropLatlng = new LatLng(drop_latitude,
                                        drop_longitude);
                                bld.include(dropLatlng);
                                addDropMarkers(dropLatlng);
                            }
                            Utility.printLog("ArrivedActivityShare pickupLatlng = " + pickupLatlng);
                            googleMapJobDtlAct
                                    .moveCamera(CameraUpdateFactory
                                            .newLatLngZoom(pickupLatlng, 16));
                            mapView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                    });
        }
    }

    // add pickup marker
    private void addPickUpMarkers(LatLng pickupLatLng) {
        try {
            // The car marker is wrapped in PicassoMarker so a vehicle image from the session URL
            // can be loaded into it at 40 by 80. An empty URL keeps the default pin.
            marker = new PicassoMarker(googleMapJobDtlAct.addMarker(new MarkerOptions()
                    .position(pickupLatLng)));
            Utility.printLog("Picasso : " + sessionManager.getTypeImage());
            if (!"".equals(sessionManager.getTypeImage())) {
                String url = sessionManager.getTypeImage();
                Picasso.with(this).load(url).resize(40, 80).into(marker);
            }
            setCarMarker(pickupLatLng);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // animate marker
    public void setCarMarker(final LatLng latLng) {
        // Recentres at zoom 16 and moves the car marker straight to the point; setCarMarker1 calls
        // this after posting its slide animation.
        googleMapJobDtlAct.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        googleMapJobDtlAct.getUiSettings().setZoomControlsEnabled(false);
        if (marker != null) {
            marker.getmMarker().setPosition(latLng);
        }
    }

    public void setCarMarker1(final Location location) {
        mCurrentLoc = location;
        // On the first fix the previous location equals the current one, so the bearing is 0 and
        // the marker does not slide.
        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        // The bearing from the previous fix to the new one becomes the marker's rotation. The
        // marker is flat and anchored at its centre, so it turns about its middle.
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);
        if (marker != null) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            Projection proj = googleMapJobDtlAct.getProjection();
            // The slide starts at the previous fix, passed through the map's screen projection and
            // back.
            final Point startPoint = proj.toScreenLocation(new LatLng(mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            // A 500 ms linear slide redrawn every 20 ms, about 25 frames. t is elapsed divided by
            // 500, so at 250 ms the marker sits halfway between the start and the new fix. Once t
            // reaches 1 the runnable is not posted again.
            final long duration = 500;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed
                            / duration);
                    double lng = t * mCurrentLoc.getLongitude() + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * mCurrentLoc.getLatitude() + (1 - t)
                            * startLatLng.latitude;
                    marker.getmMarker().setPosition(new LatLng(lat, lng));
                    marker.getmMarker().setAnchor(0.5f, 0.5f);
                    marker.getmMarker().setRotation(bearing);
                    marker.getmMarker().setFlat(true);
                    if (t < 1.0) {
                        // Post again 20ms later.
                        handler.postDelayed(this, 20);
                    }
                }
            });
        }
        // The previous location moves on at once; the running animation already holds its own
        // start point.
        mPreviousLoc = mCurrentLoc;
        setCarMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    // add drop marker
    private void addDropMarkers(LatLng dropLatLngs) {

        // The drop point uses the fixed on-the-way icon, and no reference to this marker is kept.
        googleMapJobDtlAct.addMarker(new MarkerOptions().position(
                dropLatLngs).icon(
                BitmapDescriptorFactory
                        .fromResource(R.drawable.on_the_way_marker_icon)));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the job timer makes its next tick save the elapsed seconds and the pause time,
        // which onResume adds back. The receiver, location updates and GPS listener are released
        // to mirror onResume.
        runTimer = false;
        unregisterReceiver(receiver);
        locationUtil.destroy_Location_Update();
        if (gpsListner != null) {
            lm.removeGpsStatusListener(gpsListner);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_expand:
                // The popup lists every booking; picking one replaces the selection, and
                // onBookingChanged rebuilds the screen for it.
                SharePopup sharePopup = new SharePopup(this, appointmentDetailData, new SharePopup.ShareBookingCallback() {
                    @Override
                    public void BookingSelectedCallBack(AppointmentDetailData selectedBooking) {
                        selectedAppointmentData = selectedBooking;
                        onBookingChanged();
                    }
                });
                sharePopup.showPopup();
                break;
            case R.id.iv_phn:
                // A plus sign is added when the stored number has none, so "123" becomes "+123".
                // The call goes through a confirmation dialog.
                if (selectedAppointmentData.getCustomerPone().contains("+")) {
                    showAlertDialogForCall(selectedAppointmentData.getCustomerPone());
                } else {
                    showAlertDialogForCall("+" + selectedAppointmentData.getCustomerPone());
                }
                break;
            case R.id.iv_msg:
                String mob;
                if (selectedAppointmentData.getCustomerPone().contains("+")) {
                    mob = selectedAppointmentData.getCustomerPone();
                } else {
                    mob = "+" + selectedAppointmentData.getCustomerPone();
                }

                // The MIME-typed composer intent is tried first, with the number passed as the
                // address extra.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", mob);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { // an SMS app that takes only smsto:
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mob)));
                }
                break;
            case R.id.tv_cancel:
                // Cancellation is handed to CancelActivity with the booking id and sid.
                tag = 0;
                Intent intent1 = new Intent(ArrivedActivityShare.this,
                        CancelActivity.class);
                intent1.putExtra("bid", selectedAppointmentData.getBid());
                intent1.putExtra("sid", selectedAppointmentData.getSid());
                startActivity(intent1);
                break;
            case R.id.rl_gmapnav: {

                // Before leaving for navigation, the floating overlay service is started, or the
                // overlay permission is requested first.
                initializefloatingWidget();
                double lat = 0,
                        longi = 0;
                // The target is the pickup before arrival and the drop after it. A manual booking
                // in Begin uses the drop picked into the session, and other bookings use their own
                // drop. Targets without coordinates stay at 0, 0, and startGoogleMap may still
                // replace them with the nearest booking.
                if (AppConstants.getAptStatus_Accepted.value.equals(selectedAppointmentData.getStatus())) {
                    lat = Double.parseDouble(selectedAppointmentData.getLt());
                    longi = Double.parseDouble(selectedAppointmentData.getLg());
                } else if (AppConstants.getAptStatus_OnTheWay.value.equals(selectedAppointmentData.getStatus())) {
                    lat = Double.parseDouble(selectedAppointmentData.getLt());
                    longi = Double.parseDouble(selectedAppointmentData.getLg());
                } else if (AppConstants.getAptStatus_Arrived.value.equals(selectedAppointmentData.getStatus())) {
                    if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                        lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                        longi = Double.parseDouble(selectedAppointmentData.getDropLong());
                    }

                } else if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {
                    if(selectedAppointmentData.getMannualBooking().equals("1")) {


                        if (sessionManager.getDropLat() != null && !"".equals(sessionManager.getDropLat())) {
                            lat = Double.parseDouble(sessionManager.getDropLat());
                            longi = Double.parseDouble(sessionManager.getDropLong());

                        }
                    }
                    else {

                        if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                            lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                            longi = Double.parseDouble(selectedAppointmentData.getDropLong());

                        }
                    }

                }
                startGoogleMap(lat, longi);
                break;
            }
            case R.id.rl_wazenav: {
                // Uses the same target rules as the map button but without the overlay service,
                // and startWazeMap uses the coordinates as given.
                double lat = 0, longi = 0;
                if (AppConstants.getAptStatus_Accepted.value.equals(selectedAppointmentData.getStatus())) {
                    lat = Double.parseDouble(selectedAppointmentData.getLt());
                    longi = Double.parseDouble(selectedAppointmentData.getLg());
                } else if (AppConstants.getAptStatus_OnTheWay.value.equals(selectedAppointmentData.getStatus())) {
                    lat = Double.parseDouble(selectedAppointmentData.getLt());
                    longi = Double.parseDouble(selectedAppointmentData.getLg());
                } else if (AppConstants.getAptStatus_Arrived.value.equals(selectedAppointmentData.getStatus())) {
                    if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                        lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                        longi = Double.parseDouble(selectedAppointmentData.getDropLong());
                    }

                } else if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {
                    if(selectedAppointmentData.getMannualBooking().equals("1")) {


                        if (sessionManager.getDropLat() != null && !"".equals(sessionManager.getDropLat())) {
                            lat = Double.parseDouble(sessionManager.getDropLat());
                            longi = Double.parseDouble(sessionManager.getDropLong());

                        }
                    }
                    else {

                        if (selectedAppointmentData.getDropLat() != null && !"".equals(selectedAppointmentData.getDropLat())) {
                            lat = Double.parseDouble(selectedAppointmentData.getDropLat());
                            longi = Double.parseDouble(selectedAppointmentData.getDropLong());

                        }
                    }

                }
                startWazeMap(lat, longi);
                break;
            }


            case R.id.ll_address: {
                // Reachable only for manual bookings, the one case where the address row gets this
                // listener.
                findPlace();

            }
            break;
            case R.id.iv_location_update: {
                // Recentres on the driver's last session position at zoom 16.
                LatLng latLng = new LatLng(
                        sessionManager.getDriverCurrentLat(),
                        sessionManager.getDriverCurrentLng());
                googleMapJobDtlAct.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(latLng, 16));
                googleMapJobDtlAct.getUiSettings()
                        .setZoomControlsEnabled(false);
            }
            break;

        }
    }

    private void findPlace() {
        try {
            // Opens the full-screen place picker with request code 111, handled in
            // onActivityResult. If Play services are missing or need repair, nothing opens.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, 111);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {

                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                // The picked address and coordinates go into the session drop fields, which the
                // Begin-state navigation buttons read for manual bookings.
                String fullName = (String) place.getAddress();
                Utility.printLog("the selected address is : " + fullName);
                sessionManager.setDropLoc(fullName);
                sessionManager.setDropLat(String.valueOf(place.getLatLng().latitude));
                sessionManager.setDropLong(String.valueOf(place.getLatLng().longitude));
                tv_passengerfulladdress.setText(place.getAddress());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {

                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("TAG123", status.getStatusMessage());

            }
        }
    }


    private void startGoogleMap(double latitude, double longitude) {
        // The nearest booking target overrides the passed coordinates and becomes the selection,
        // so navigation heads to the closest pending pickup or drop. With no candidates the passed
        // values are kept.
        ShareRideNearestLocData toGoLocattion = nearestDestinationValue();
        if (toGoLocattion.getAppointment() != null) {
            selectedAppointmentData = toGoLocattion.getAppointment();
            latitude = toGoLocattion.getSelectedLocation().getLatitude();
            longitude = toGoLocattion.getSelectedLocation().getLongitude();
        }
        // Called in both cases, so the screen is rebuilt for whichever booking is now selected.
        onBookingChanged();
        // Locale.ENGLISH keeps a dot as the decimal separator, since a comma from another locale
        // would break the saddr and daddr pairs.
        String uri = String.format(Locale.ENGLISH,
                "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                sessionManager.getDriverCurrentLat(),
                sessionManager.getDriverCurrentLng(),
                latitude,
                longitude);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        // Names the maps app's activity explicitly, so the intent opens that app instead of a
        // chooser.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void startWazeMap(double latitude, double longitude) {

        try
        {
            // Opens the navigation app's URI with navigate=yes; if no app handles it, the store
            // listing for that app opens instead.
            String url ="waze://?ll="+latitude+","+longitude+"&navigate=yes";
            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
            startActivity( intent );

        }catch ( ActivityNotFoundException ex  )
        {
            Intent intent =
                    new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
            startActivity(intent);
        }
    }

    private void jobTimer() {
        // Posts a one-second tick that reschedules itself while runTimer is true. Each tick also
        // moves any drop address waiting in the session onto the booking and then clears the
        // session copy.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (runTimer) {
                    timecunsumedsecond++;
                    tv_timer.setText(getDurationString(timecunsumedsecond));
                    timerHandler.postDelayed(this, 1000);
                    if (!"".equals(sessionManager.getDropAdr())) {
                        selectedAppointmentData.setDropAddress(sessionManager.getDropAdr());
                        selectedAppointmentData.setDropLat(sessionManager.getDropLat());
                        selectedAppointmentData.setDropLong(sessionManager.getDropLong());
                        if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {
                            if (selectedAppointmentData.getDropAddress() != null && !"".equals(selectedAppointmentData.getDropAddress())) {
                                tv_passengerfulladdress.setText(selectedAppointmentData.getDropAddress());
                            } else {
                                tv_passengerfulladdress.setText("-Not Set-");
                            }
                        }

                        sessionManager.setDropAdr("");
                        sessionManager.setDropLat("");
                        sessionManager.setDropLong("");
                    }
                } else {// add the consumed time in prefrence and then off it
                    // Once runTimer is false, the tick saves the current epoch milliseconds and
                    // the count and does not reschedule; onResume later adds the gap back.
                    sessionManager.setTimeWhile_Paused(String.valueOf(System.currentTimeMillis()));
                    sessionManager.setElapsedTime(timecunsumedsecond);
                }

            }
        }, 1000);
    }

    private String getDurationString(int seconds) {

        // Splits seconds into hours, minutes and seconds; 3725 gives 1, 2 and 5, shown as "01 : 02
        // : 05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
    }

    private String twoDigitString(int number) {

        // Pads single digits with a leading zero: 0 gives "00", 7 gives "07" and 42 stays "42".
        // Values of 100 or more come back unpadded, for example 123 hours.
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    private void showAlertDialogForCall(final String phoneNo) {
        // The title shows the number. Call stores a tel: intent in dialIntent and goes through the
        // CALL permission check, which starts the intent once granted. Only the buttons can close
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(phoneNo);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.call),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
                        onPermissionsCheck(100);

                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Do the background task, get geocoding code
     */
    private class BackgroundGeocodingTask extends
            AsyncTask<String, Void, String> {
        GeocodingResponse response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings({"ConstantConditions"})
        @Override
        protected String doInBackground(String... params) {
            String tempStr = "";
            // Second fallback for the drop address: it asks the geocoding web service about the
            // driver's session position, ignoring params, and returns the first formatted address
            // when the status is OK, else an empty string.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + sessionManager.getDriverCurrentLat() + "," + sessionManager.getDriverCurrentLng() + "&sensor=false&key=YOUR_GOOGLE_API_KEY";

            String stringResponse = Utility.getStringRequest(url);
            if (stringResponse != null) {
                response = gson.fromJson(stringResponse,
                        GeocodingResponse.class);
            }
            if (response != null) {
                if (response.getStatus().equals("OK")) {
                    tempStr += response.getResults().get(0).getFormatted_address();
                }
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both branches send the completion request and differ only in the drop address, so
            // completion never waits on a successful lookup.
            if (result != null && !"".equals(result)) {
                dropAdrs = result;
                updateAptStatus(AppConstants.getAptStatus_Completed.value);
            } else {
                dropAdrs = "";
                updateAptStatus(AppConstants.getAptStatus_Completed.value);
            }
        }
    }


    //this asynctask is used to get the place address
    private class BackgroundGetAddress extends
            AsyncTask<String, Void, String> {

        String lat, lng;

        List<Address> address;

        @Override
        protected String doInBackground(String... params) {
            // Reverse-geocodes with the platform Geocoder, asking for one result and joining its
            // first two address lines with a comma when the second exists. An IOException leaves
            // the result empty.
            String tempStr = "";
            try {
                Log.i("SignatureAct", "GeoCoder LatLong test lat "
                        + params[0]);
                Log.i("SignatureAct", "GeoCoder LatLong test lon "
                        + params[1]);
                lat = params[0];
                lng = params[1];
                if (lat != null && lng != null) {
                    Geocoder geocoder = new Geocoder(ArrivedActivityShare.this);
                    address = geocoder.getFromLocation(
                            Double.parseDouble(params[0]),
                            Double.parseDouble(params[1]), 1);

                    if (address != null && address.size() > 0) {
                        tempStr += address.get(0).getAddressLine(0) + (address.get(0).getAddressLine(1) != null ? ", " + address.get(0).getAddressLine(1) : "");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return tempStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A found address completes the trip; an empty one falls back to the web geocoding
            // task, which completes the trip either way.
            if (result != null && !"".equals(result)) {
                dropAdrs = result;
                updateAptStatus(AppConstants.getAptStatus_Completed.value);
            } else {
                dropAdrs = "";
                new BackgroundGeocodingTask().execute();

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the PubNub listener added in onCreate and frees the media player.
        myPubnub.getPubnubInstance().removeListener(subscribeCallback);
        mediaPlayer.release();

        finish();

    }

    public void showAlertLocationUpdate(final String lt,final String lg,String dropAdrress) {
        // A dialog that cannot be cancelled. On OK the booking takes the new drop address and
        // coordinates, the shown address changes only when the session status is 8, all
        // notifications are cleared, and dialogOpen is reset so later updates can show.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.alert));

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.location_update_short_message))
                .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialogOpen=false;
                        Utility.printLog("drop location before : "+selectedAppointmentData.getDropAddress());
                        Utility.printLog("drop location before :dropAdrress : "+ VariableConstants.address);
                        selectedAppointmentData.setDropAddress(dropAdrress);
                        Utility.printLog("drop location updated : "+selectedAppointmentData.getDropAddress());
                        selectedAppointmentData.setDropLat(lt);
                        selectedAppointmentData.setDropLong(lg);

                        if (sessionManager.getAppointmentStatus() == 8) {

                            tv_passengerfulladdress.setText(selectedAppointmentData.getDropAddress());
                            tv_service_loc.setText(getResources().getString(R.string.droplocation));
                        }

                        NotificationManager nMgr = (NotificationManager) ArrivedActivityShare.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        nMgr.cancelAll();

                        dialog.dismiss();
                    }

                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        // show it
        alertDialog.show();
    }


    /**
     * Status and presence events only log. A message whose a is 16, as a string or a number,
     * carries the new drop address in adr and a "lat,lng" string in ltg.
     */
    SubscribeCallback subscribeCallback = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus pnStatus) {
            if (pnStatus.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
                Log.i("HomeFrag", "PubNub subscribe addListener PNUnexpectedDisconnectCategory :");
            } else if (pnStatus.getCategory() == PNStatusCategory.PNConnectedCategory) {
                Utility.printLog("HomeFrag", "PubNub subscribe addListener PNConnectedCategory :");
            } else if (pnStatus.getCategory() == PNStatusCategory.PNReconnectedCategory) {
                Utility.printLog("HomeFrag", "PubNub subscribe addListener PNReconnectedCategory :");
            } else if (pnStatus.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
                Utility.printLog("HomeFrag", "PubNub subscribe addListener PNDecryptionErrorCategory :");
            }
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {
            try {
                JSONObject jsonObject = new JSONObject(String.valueOf(message.getMessage()));
                if ("16".equals(jsonObject.get("a")) || jsonObject.get("a").equals(16)) {
                    final String dropAdrress = (String) jsonObject.get("adr");
                    final String[] latlong = ((String) jsonObject.get("ltg")).split(",");
                    // PubNub delivers messages on its own threads, so the dialog is built on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlertLocationUpdate(latlong[0], latlong[1], dropAdrress);
                        }
                    });
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult pnPresenceEventResult) {
            Utility.printLog("HomeFrag", "Pubnub subscribe presence " + pnPresenceEventResult);
        }
    };

    @Override
    public void updateLocation(Location location) {
        // Speed logic runs only with session status 8. The km/h value is only logged, and the
        // limit check uses the raw metres-per-second reading. At or under the limit the speed
        // timer runs; above it the timer stops and TimerCal is set, so the next slow fix starts a
        // new SpeedTimer chain after the old one has ended.
        if (sessionManager.getAppointmentStatus() == 8)
        {
            speed = location.getSpeed();
            speed=(float)(speed*3.6);
            Utility.printLog("the speed is : "+ speed);
            Utility.printLog("the speed is : "+ sessionManager.getSpeedTimer());
            Utility.printLog("the speed is : "+ sessionManager.getSpeedTime());
            if (location.getSpeed() <= sessionManager.getspeedLimit()) {
                runSpeedTimer = true;
                if (VariableConstants.TimerCal) {
                    VariableConstants.TimerCal = false;
                    runSpeedTimer = true;
                    SpeedTimer();

                }
            } else {
                VariableConstants.TimerCal = true;
                runSpeedTimer = false;
            }
        }
        if (location != null) {
            Utility.printLog("ArrivedActivityShare location  = "
                    + new LatLng(location.getLatitude(), location
                    .getLongitude()));
            setCarMarker1(location);
        }
        try
        {
            // The distance label is refreshed from the session on every fix.
            double distMile = sessionManager.getDistance();
            Utility.printLog("distance is : "+sessionManager.getDistance());
            Utility.printLog("distance is : "+sessionManager.getDistanceInDouble());
            tv_distance.setText(" " + String.format("%.2f", distMile) + " " + sessionManager.getDistanceType());

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The same hand-off as in jobTimer: a drop waiting in the session moves onto the booking,
        // is shown while Begin, and the session copy is cleared.
        if (!"".equals(sessionManager.getDropAdr())) {
            selectedAppointmentData.setDropAddress(sessionManager.getDropAdr());
            selectedAppointmentData.setDropLat(sessionManager.getDropLat());
            selectedAppointmentData.setDropLong(sessionManager.getDropLong());
            if (AppConstants.getAptStatus_Begin.value.equals(selectedAppointmentData.getStatus())) {
                if (selectedAppointmentData.getDropAddress() != null && !"".equals(selectedAppointmentData.getDropAddress())) {
                    tv_passengerfulladdress.setText(selectedAppointmentData.getDropAddress());
                } else {
                    tv_passengerfulladdress.setText("-Not Set-");
                }
            }
            sessionManager.setDropAdr("");
            sessionManager.setDropLat("");
            sessionManager.setDropLong("");
        }

    }



    @Override
    public void location_Error(String error) {

    }

    public void startFService()
    {
        // The service is started with its start action only when it is not already running, so
        // repeated calls start it once.
        if (!Utility.isMyServiceRunning(ForegroundService.class,this)) {
            Intent startIntent = new Intent(this, ForegroundService.class);
            startIntent.setAction("com.labaih.foregroundservice.action.startforeground");
            startService(startIntent);
        }
    }



    private void SpeedTimer() {
        // Each call creates a new handler chain that ticks once a second while runSpeedTimer
        // holds, adding one to the shared counter and saving it to the session. When the flag is
        // false the tick only logs and stops. Callers guard with the session flag or TimerCal so
        // that only one chain runs.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Utility.printLog("the timer running .." + runSpeedTimer);
                    if (runSpeedTimer) {

                        timerspeedcheck++;

                        Utility.printLog("the timer running .." + timerspeedcheck);
                        handler.postDelayed(this, 1000);

                        sessionManager.setSpeedTime(String.valueOf(timerspeedcheck));
                    }else {
                        Utility.printLog("the timer running .." + timerspeedcheck);
                    }

                }
        }, 1000);
    }

    //update Booking Details if changed from popup
    private void onBookingChanged()
    {
        // Copies the chosen booking's id, channel, drop point, date, currency and distance
        // settings into the session and the global driver status, then refreshes the header
        // labels.
        VariableConstants.DRIVER_STATUS = selectedAppointmentData.getStatus();
        sessionManager.setjobId(selectedAppointmentData.getBid());
        sessionManager.setIsOrderStarted(true);
        sessionManager.setPassengerChannel(selectedAppointmentData.getChn());
        sessionManager.setDropLongPub(selectedAppointmentData.getDropLong());
        sessionManager.setDropLatPub(selectedAppointmentData.getDropLat());
        sessionManager.setBid1(selectedAppointmentData.getBid());
        sessionManager.setBid(selectedAppointmentData.getBid());
        sessionManager.setChn(selectedAppointmentData.getChn());
        sessionManager.setDt(selectedAppointmentData.getDt());
        sessionManager.setCurrencySymbol(selectedAppointmentData.getCurrencySymbol());
        sessionManager.setCurrencyType(selectedAppointmentData.getCurrencyType());
        sessionManager.setDistanceType(selectedAppointmentData.getDistanceParameter());
        // The distance divider is parsed as a float from the booking's distance matrix string.
        sessionManager.setDistanceDivider(Float.parseFloat(selectedAppointmentData.getDistanceMatrix()));
        tv_distance.setText(" " + String.format("%.2f", sessionManager.getDistance())
                + " " + sessionManager.getDistanceType());
        tv_job_id.setText(getResources().getString(R.string.job_id_first)
                + " " + selectedAppointmentData.getBid());
        if (selectedAppointmentData.getPayMentType().equals("1")) {
            tv_pay_type.setText(this.getResources().getString(R.string.pay_cash));
        } else {
            tv_pay_type.setText(this.getResources().getString(R.string.pay_card));
        }
        tv_passenger_name.setText(selectedAppointmentData.getCustomerName());
        // The receiver and GPS listener are removed before onResume runs again, because onResume
        // registers both afresh. The receiver must be registered at this point.
        unregisterReceiver(receiver);
        if (gpsListner != null) {
            lm.removeGpsStatusListener(gpsListner);
        }
        // Re-running onResume applies the status-based layout, timers and location updates for the
        // new booking.
        onResume();
    }

    private ShareRideNearestLocData nearestDestinationValue() {
        // A distance of 0 means no target has been chosen yet.
        float distance = 0;
        ShareRideNearestLocData selectedAppointment = new ShareRideNearestLocData();
        Location locationA = new Location("point A");
        locationA.setLatitude(sessionManager.getDriverCurrentLat());
        locationA.setLongitude(sessionManager.getDriverCurrentLng());
        for (int i = 0; i < appointmentDetailData.size(); i++) {
            Location locationB = new Location("point B");
            // The pickup is the target for Accepted and OnTheWay bookings and the drop otherwise;
            // bookings past pickup with no drop are skipped.
            if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.get(i).getStatus()) || AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.get(i).getStatus())) {
                locationB.setLatitude(Double.parseDouble(appointmentDetailData.get(i).getLt()));
                locationB.setLongitude(Double.parseDouble(appointmentDetailData.get(i).getLg()));
            } else if (appointmentDetailData.get(i).getDropLat() == null || "".equals(appointmentDetailData.get(i).getDropLat())) {
                continue;
            } else {
                locationB.setLatitude(Double.parseDouble(appointmentDetailData.get(i).getDropLat()));
                locationB.setLongitude(Double.parseDouble(appointmentDetailData.get(i).getDropLong()));
            }
            // Keeps the closest target; 800 m followed by 300 m picks the 300 m one. A target
            // exactly at the driver leaves the distance at 0, so the next candidate replaces it.
            if (distance == 0) {
                distance = locationA.distanceTo(locationB);
                selectedAppointment.setSelectedLocation(locationB);
                selectedAppointment.setAppointment(appointmentDetailData.get(i));
            } else if (distance > locationA.distanceTo(locationB)) {
                distance = locationA.distanceTo(locationB);
                selectedAppointment.setSelectedLocation(locationB);
                selectedAppointment.setAppointment(appointmentDetailData.get(i));
            }

        }
        // When no booking qualifies, the result holds a null appointment, which startGoogleMap
        // checks.
        return selectedAppointment;
    }

    private void initializefloatingWidget() {
        //Check if the application has draw over other apps permission or not?
        //This permission is by default available for API<23. But for API > 23
        //you have to ask for the permission in runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ArrivedActivityShare.this)) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The overlay service is not started on this tap; a later navigation tap starts it
                // once the permission has been granted.
                startActivityForResult(intent, 2084);

            } else {
                initializeView();
            }
        } else {
            initializeView();
        }
    }

    private void initializeView() {
        // Starts the floating view service that shows over other apps during navigation.
        startService(new Intent(ArrivedActivityShare.this, FloatingViewService.class));
    }

}
