/*
 * Runs a driver's home screen: a map with the vehicle marker and a pickup-radius circle, switches
 * for on/off job and ride sharing, and a manual trip start. Each server call is a JSON POST that
 * shows the shared progress dialog mDialog and dismisses it in its callback. SessionManager holds
 * the shared state: location, radius, job and share flags, and trip details. onCreate builds
 * dialogs and the receiver, onCreateView wires views and requests the map, onMapReady adds the
 * marker that fixes and the orientation sensor move, and each onResume refreshes appointment
 * status, whose first appointment picks the next screen.
 */
package com.welvevia.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.driver.ArrivedActivityShare;
import com.welvevia.driver.InvoiceActivity1;
import com.welvevia.pojo.AppointmentDetailData;
import com.welvevia.pojo.AppointmentStatusPojo;
import com.welvevia.utility.AppConstants;
import com.welvevia.utility.ApplicationController;
import com.welvevia.utility.ForegroundService;
import com.welvevia.utility.LocationService;
import com.welvevia.utility.LocationUtil;
import com.welvevia.utility.MyAlertDialogs;
import com.welvevia.utility.MyPubnub;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.PicassoMarker;
import com.welvevia.utility.PopupActivity;
import com.welvevia.utility.RadiusControllerPopup;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;
import com.welvevia.utility.VariableConstants;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the orientation sensor to turn the vehicle marker, and to LocationUtil fixes to move
 * it. Both paths end at the same marker field and at setCarMarker.
 */
public class HomeFrag extends Fragment implements SensorEventListener, LocationUtil.GetLocationListener {
    /**
     * Starts true and is cleared by onRunTimePermissionGranted. onRequestPermissionsResult sets it
     * again when any permission comes back denied, and onRunTimePermissionDenied reads it to
     * choose between the granted path and the denial handling.
     */
    private boolean isDeninedRTPs = true;
    /**
     * Holds what shouldShowRequestPermissionRationale returned for the first denied permission.
     * While true a denial asks again; while false it shows the permission-denied dialog.
     */
    private boolean showRationaleRTPs = false;
    /**
     * Only results carrying this request code are handled here; any other code is passed to
     * super.onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    private GoogleMap googleMapHomeFrag;
    /**
     * Reused for every fix: index 0 holds latitude and index 1 longitude, both written by
     * updateLocation before they are checked.
     */
    private double[] latLng = new double[2];
    private LinearLayout on_lay, off_lay;
    private LinearLayout share_on_lay, share_off_lay;
    private TextView tv_manually_start_trip;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private ProgressDialog mDialog;
    private ImageView iv_location_update, iv_radius_update;
    private SessionManager sessionManager;
    private LocationUtil locationUtilObj;
    private Gson gson;
    private View view;
    private MyPubnub myPubnub;
    private TextView tvTripsToday, tvEarningsToday, tvWallet;
    private TextView tvLastTripPrice, tvLastTripTime, tvLastTripCarType;
    private MediaPlayer mediaPlayer;
    private MyAlertDialogs myAlertDialogs;
    private SimpleDateFormat simpleDateFormat, sdfStandard;
    /**
     * Cleared when the driver taps off_lay and set when Retry is tapped in ShowAlert. While set,
     * appointmentStatusHandler still forces the driver off the job on a non-positive wallet but
     * shows no second recharge alert.
     */
    boolean isBalanceAlertShown;
    /**
     * Built once in onCreate and reused. It is shown only when the server reports a newer driver
     * version, and it is dismissed in onPause.
     */
    private Dialog mandatoryFieldPopup;
    private Dialog ConformBookingDialog;
    private Dialog SelectNumPassDialog;
    /**
     * Stays null until onRunTimePermissionGranted adds a map marker, so setCarMarker and
     * onSensorChanged check it before use.
     */
    private PicassoMarker marker;
    private SensorManager sensorManager;
    /**
     * Only one radius circle is kept on the map; every redraw removes the previous circle before
     * assigning the new one.
     */
    Circle circle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs are created once here and reused; ConformDialog and SelectNumPassDialog
        // reset their content view each time they are shown.
        ConformBookingDialog = new Dialog(getContext());
        SelectNumPassDialog = new Dialog(getContext());
        //Removing the title of the dialogs
        ConformBookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SelectNumPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionManager = new SessionManager(getActivity());
        mDialog = Utility.GetProcessDialog(getActivity());
        myPubnub = MyPubnub.getInstance(getActivity());
        gson = new Gson();
        // Passing this as the listener routes fixes to updateLocation and failures to
        // location_Error; onResume restarts its updates.
        locationUtilObj = new LocationUtil(getActivity(), this);
        // sdfStandard parses the server's last trip time and simpleDateFormat renders it. For
        // example, a value with the time 14:05:00 is shown as 2:05 PM. Locale.US keeps the pattern
        // independent of the device language.
        simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        sdfStandard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        myAlertDialogs = new MyAlertDialogs();
        // Played in onResume when a passenger cancellation is pending and released in onDestroy,
        // so it cannot be started after the fragment is destroyed.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.notify);
        mandatoryFieldPopup = mandatoryUpdate(getActivity());
        // The filter is registered with the receiver in onResume and unregistered in onPause.
        // Every listed action is handled the same way: the receiver branches only on the "action"
        // string extra, not on the intent action.
        filter = new IntentFilter();
        filter.addAction("com.towtray.driver.push");
        filter.addAction("com.driver.push");
        filter.addAction("com.embed.anddroidpushntificationdemo11.push");
        filter.addAction("com.app.driverapp.internetStatus");
        filter.addAction("com.app.labaih.intent.action.PUBNUB_MESSAGE");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without extras leaves bucket null, so the getString call throws.
                    // That exception, like any other in this method, lands in the catch below and
                    // the broadcast is ignored.
                    Bundle bucket = intent.getExtras();
                    String action = bucket.getString("action");
                    // Action values 7 and 51 reload the appointment status, which can open a trip
                    // or invoice screen. Values 11, 12 and 111 show the payload through
                    // adNotificationAlert with different titles and flags, 13 shows a plain alert,
                    // and 9 shows the tip message.
                    if ("7".equals(action) || "51".equals(action)) {
                        getMasterAppointmentStatus();
                    }
                    else if ("11".equals(action)) {
                        String message = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.app_name), message, false);
                    }
                    else if ("12".equals(action)) {
                        String message = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.OK), message, true);
                    }
                    else if ("13".equals(action)) {
                        String message = bucket.getString("payload");
                        Utility.showAlertDialog(getResources().getString(R.string.str_push_title), message, getActivity());
                    }
                    else if ("9".equals(action)) {
                        Utility.showAlertDialog(getResources().getString(R.string.app_name), VariableConstants.TIP_MESSAGE, getContext());
                    }
                    else if ("420".equals(action)) {
                        // Clearing the stored message after showing it keeps the check in onResume
                        // from showing the same message again.
                        myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
                        sessionManager.setNotificationMessage("");
                    }
                    else if ("111".equals(action)) {
                        String message = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.OK), message, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If a view from an earlier onCreateView still has a parent, it is detached before a fresh
        // layout is inflated and replaces it in the field.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // On an InflateException the field keeps its earlier value, which may be null, and
            // initLayout still runs with it.
            view = inflater.inflate(R.layout.home_frag, null);
        } catch (InflateException e) {
            Utility.printLog("onCreateView  InflateException " + e);
        }

        // initLayout runs first so the layouts exist before onResume's status refresh writes to
        // them; initMap only asks for the map, and the marker appears later in onMapReady.
        initLayout(view);
        initMap();
        return view;
    }

    private void initLayout(View v) {
        // Obtained here but registered in onResume and unregistered in onPause. This works because
        // the fragment lifecycle runs onCreateView before onResume.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        tvTripsToday = (TextView) v.findViewById(R.id.tvTripsToday);
        tvEarningsToday = (TextView) v.findViewById(R.id.tvEarningsToday);
        tvWallet = (TextView) v.findViewById(R.id.tvWallet);
        tvLastTripPrice = (TextView) v.findViewById(R.id.tvLastTripPrice);
        tvLastTripTime = (TextView) v.findViewById(R.id.tvLastTripTime);
        tvLastTripCarType = (TextView) v.findViewById(R.id.tvLastTripCarType);
        tv_manually_start_trip = (TextView) v.findViewById(R.id.tv_manually_start_trip);


        // Starts the manual trip chain: ConformDialog, then SelectNumPassDialog, then
        // manualBookingDriver with the chosen rider count.
        tv_manually_start_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformDialog();
            }
        });

        on_lay = (LinearLayout) v.findViewById(R.id.on_lay);
        off_lay = (LinearLayout) v.findViewById(R.id.off_lay);

        share_on_lay = (LinearLayout) v.findViewById(R.id.share_on_lay);
        share_off_lay = (LinearLayout) v.findViewById(R.id.share_off_lay);
        iv_location_update = (ImageView) v.findViewById(R.id.iv_location_update);
        iv_radius_update = (ImageView) v.findViewById(R.id.iv_radius_update);
        iv_location_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before onMapReady the map field is null and the tap does nothing. Afterwards the
                // camera jumps to the stored driver position at zoom 16.
                if (googleMapHomeFrag != null) {
                    LatLng latLng1 = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
                    googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng1, 16));
                    googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
                }

            }
        });
        // on_lay is visible while the driver is on the job, so a tap there asks to go off the job.
        // Layouts change only after updateMasterStatusHandler sees a successful response.
        on_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMasterStatus(AppConstants.getOffTheJob.value);
            }
        });
        off_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isBalanceAlertShown = false;
                // The balance is stored as a string by appointmentStatusHandler. For example, "0"
                // or "-5.5" shows the recharge alert instead of a request, while "12.50" asks to
                // go on the job.
                if (Float.parseFloat(sessionManager.getWalletBalance()) <= 0) {
                    ShowAlert(getString(R.string.recharge_alert), getActivity());
                } else {
                    updateMasterStatus(AppConstants.getOnTheJob.value);
                }
            }
        });
        // Sharing can change only while the driver is on the job. A tap on share_on_lay sends
        // SHARE_OFF and a tap on share_off_lay sends SHARE_ON; the layouts flip only when the
        // server accepts the change.
        share_on_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.getIsDriverOnJob()) {

                    updateShareRideStatus(AppConstants.SHARE_OFF);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.toastPleaseTagToBeOnJob), Toast.LENGTH_SHORT).show();
                }

            }
        });

        share_off_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.getIsDriverOnJob()) {

                    updateShareRideStatus(AppConstants.SHARE_ON);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.toastPleaseTagToBeOnJob), Toast.LENGTH_SHORT).show();
                }

            }
        });
        iv_radius_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // RadiusInChange draws a preview circle from the value being picked, in kilometres
                // times 1000. For example, "2.5" gives 2500 m. RadiusSelectedCallBack sends the
                // value to the server. Its setCarMarker call still draws the stored radius, and
                // updateCarRadius redraws with the new one once the server accepts it.
                RadiusControllerPopup c = new RadiusControllerPopup(getActivity(), new RadiusControllerPopup.RadiusCallback() {
                    @Override
                    public void RadiusSelectedCallBack(String Radius) {
                        updateCarRadius(Radius);
                        setCarMarker(new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng()));
                    }

                    @Override
                    public void RadiusInChange(String Radius) {
                        if (circle != null) {
                            circle.remove();
                        }
                        circle = googleMapHomeFrag.addCircle(new CircleOptions()
                                .center(new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng()))
                                .radius((Double.parseDouble(Radius) * 1000)).strokeColor(getResources().getColor(R.color.dark_green))
                                .fillColor(getResources().getColor(R.color.light_green)));
                    }
                });
                c.showPopup();
            }
        });


        // Sets the starting on/off layout from the stored flag so the screen is right before the
        // status response arrives; appointmentStatusHandler later sets it from the server's
        // status.
        if (sessionManager.getIsDriverOnJob()) {
            on_lay.setVisibility(View.VISIBLE);
            off_lay.setVisibility(View.GONE);
        } else if (!sessionManager.getIsDriverOnJob()) {
            on_lay.setVisibility(View.GONE);
            off_lay.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Shows a yes/no prompt before a manual trip. Yes opens the passenger-count dialog and then
     * dismisses this one; No only dismisses. The dialog cannot be closed by touching outside it.
     */
    public void ConformDialog() {
        // Setting the content view on each call gives fresh views, so the click listeners below
        // are bound again every time the dialog opens.
        ConformBookingDialog.setContentView(R.layout.conform_dailog);

        ConformBookingDialog.setCanceledOnTouchOutside(false);

        // A ColorDrawable made with no color is transparent, so only the layout's own background
        // shows around the content.
        ConformBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());


        ConformBookingDialog.show();

        TextView tv_yes = (TextView) ConformBookingDialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) ConformBookingDialog.findViewById(R.id.tv_no);

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectNumPassDialog();
                ConformBookingDialog.dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformBookingDialog.dismiss();
            }
        });
    }

    /**
     * Lets the driver pick 1 to 5 riders and passes the count to manualBookingDriver on Confirm.
     * Cancel only closes the dialog.
     */
    public void SelectNumPassDialog() {
        SelectNumPassDialog.setContentView(R.layout.select_num_pass_dialog);

        SelectNumPassDialog.setCanceledOnTouchOutside(false);

        SelectNumPassDialog.getWindow().setBackgroundDrawable(new ColorDrawable());


        SelectNumPassDialog.show();

        final Spinner spin_select_seat = (Spinner) SelectNumPassDialog.findViewById(R.id.spin_select_seat);
        // A one-element array lets the anonymous listener write the count that the Confirm handler
        // reads. It holds 0 until a selection callback runs.
        final int[] no_seat = new int[1];
        List<String> categories = new ArrayList<String>();
        categories.add("1 Passenger");
        categories.add("2 Passenger");
        categories.add("3 Passenger");
        categories.add("4 Passenger");
        categories.add("5 Passenger");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin_select_seat.setAdapter(dataAdapter);
        spin_select_seat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spin_select_seat.setSelection(position);
                // Spinner positions start at 0, so the count is position plus one. For example, "3
                // Passenger" sits at position 2 and gives 3 riders.
                no_seat[0] = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                no_seat[0] = 1;
            }
        });

        TextView tv_confirm = (TextView) SelectNumPassDialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) SelectNumPassDialog.findViewById(R.id.tv_cancel);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manualBookingDriver(no_seat[0]);
                SelectNumPassDialog.dismiss();

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectNumPassDialog.dismiss();
            }
        });
    }

    /**
     * Posts the driver's stored position and the rider count. On success it clears the stored
     * distance values and reloads the appointment status, and that response then routes the driver
     * to the trip screen. Errors are only logged.
     */
    private void manualBookingDriver(int no_seat) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_lat", sessionManager.getDriverCurrentLat());
            jsonObject.put("ent_lng", sessionManager.getDriverCurrentLng());
            jsonObject.put("riders", no_seat);


            // The request is logged through requestForLog, so the session token is not part of the
            // logged text.
            Utility.printLog("manualBookingDriver Request = " + requestForLog(jsonObject));
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/manualBookingDriver", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("manualBookingDriver Response = " + result);
                    sessionManager.setDistance("0.0");
                    sessionManager.setDistanceInDouble("");
                    getMasterAppointmentStatus();
                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("manualBookingDriver Error" + error);


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reuses a map fragment already attached under mapHomeFrag, for example after the view was
     * recreated; otherwise it adds a new SupportMapFragment. In both cases setup waits for
     * onMapReady.
     */
    private void initMap() {

        // Find the SupportMapFragment and get a callback when the map is ready to be used.
        SupportMapFragment mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeFrag);

        if (mSupportMapFragment == null) {

            FragmentManager fragmentManager = getChildFragmentManager();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            mSupportMapFragment = SupportMapFragment.newInstance();

            fragmentTransaction.replace(R.id.mapHomeFrag, mSupportMapFragment).commit();

        }

        mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
            /**
             * Manipulates the map once available.
             * This callback is triggered when the map is ready to be used.
             */
            @Override
            public void onMapReady(GoogleMap googleMap) {

                if (googleMap != null) {

                    googleMapHomeFrag = googleMap;

                    googleMapHomeFrag.getUiSettings().setAllGesturesEnabled(true);
                    googleMapHomeFrag.getUiSettings().setScrollGesturesEnabled(true);
                    googleMapHomeFrag.getUiSettings().setCompassEnabled(false);
                    googleMapHomeFrag.getUiSettings().setMapToolbarEnabled(false);

                    // The location features, the camera listener and the marker are set up only
                    // when at least one location permission is already granted; without one the
                    // map stays bare.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // We can now safely use the API we requested access to

                        googleMapHomeFrag.setMyLocationEnabled(false);
                        googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMapHomeFrag.setOnCameraIdleListener((new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                double latitude = googleMapHomeFrag.getCameraPosition().target.latitude;//GET Center Latitude Live
                                double longitude = googleMapHomeFrag.getCameraPosition().target.longitude;//GET Center Longitude Live
                                // The distance is compared in metres. For example, a camera
                                // resting 30 m from the stored position snaps back, one resting
                                // 200 m away stays where the driver panned, and one resting
                                // exactly on it does nothing.
                                double distance = ForegroundService.distance(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng(), latitude, longitude, "meters");
                                // Snap back to the driver, at the zoom in use, when the camera rests near but not on the driver's position
                                if (distance > 0 && distance < 50) {
                                    LatLng latLng1 = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
                                    googleMapHomeFrag.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng1, googleMapHomeFrag.getCameraPosition().zoom));
                                    googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
                                }
                            }
                        }));

                        if (googleMapHomeFrag != null) {

                            // The first view is centred on the last stored driver position at zoom
                            // 12, before any fresh fix arrives.
                            googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng()), 12));
                            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
                        }


                        checkAndRequestRunTimePermissions();
                    }
                }
            }
        });
    }

    /**
     * On Android M and above, both permissions are requested when neither is held.
     * onRunTimePermissionGranted runs right after in either case, because the request result
     * arrives later through onRequestPermissionsResult.
     */
    private void checkAndRequestRunTimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permissions, REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        }
        onRunTimePermissionGranted();
    }

    /**
     * Clears the denial flag, makes sure LocationUtil exists, and adds a marker at the stored
     * position. When a vehicle-type image URL is stored, Picasso loads it at 40×80 into the
     * PicassoMarker; otherwise the default marker icon stays. It then draws the radius circle. If
     * the map is still null, addMarker throws and the exception is only printed.
     */
    private void onRunTimePermissionGranted() {
        isDeninedRTPs = false;
        if (locationUtilObj == null) {
            locationUtilObj = new LocationUtil(getActivity(), HomeFrag.this);
        }
        try {

            LatLng latLng1 = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
            // Each call adds a new map marker, and the field is replaced by the one just added.
            marker = new PicassoMarker(googleMapHomeFrag.addMarker(new MarkerOptions().position(latLng1)));
            Utility.printLog("Picasso : " + sessionManager.getTypeImage());
            if (!"".equals(sessionManager.getTypeImage())) {
                String url = sessionManager.getTypeImage();
                Picasso.with(getActivity())
                        .load(url)
                        .resize(40, 80)
                        .into(marker);
            }


            setCarMarker(latLng1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the normal map type and the button and zoom settings on each fix; it adds no
     * marker. Moving the existing one is left to setCarMarker.
     */
    private void addDriverMarker() {

        if (googleMapHomeFrag != null) {
            googleMapHomeFrag.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * An empty result array, as when the request is interrupted, changes nothing. Otherwise the
     * first denied entry sets the flags and stops the scan. For example, fine denied and coarse
     * granted still counts as denied. When nothing is denied, isDeninedRTPs keeps its earlier
     * value.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_MULTIPLE:
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            isDeninedRTPs = true;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                            }
                            break;
                        }
                    }
                    onRunTimePermissionDenied();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Denied without a rationale, as after "don't ask again", shows the app's permission-denied
     * dialog. Denied with a rationale asks for both permissions again. If nothing was denied, the
     * granted path runs again.
     */
    private void onRunTimePermissionDenied() {
        if (isDeninedRTPs) {
            if (!showRationaleRTPs) {
                Utility.aDialogOnPermissionDenied(getActivity());
            } else {
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permissions, REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        } else {
            onRunTimePermissionGranted();
        }
    }

    /**
     * Posts the requested job status with the current GMT time. updateMasterStatusHandler decides
     * what changes; on a network error only a log line is written and the layouts stay as they
     * were.
     */
    private void updateMasterStatus(final String masterStatus) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        String currentGmtTime = Utility.getCurrentGmtTime();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_status", masterStatus);
            jsonObject.put("ent_date_time", currentGmtTime);

            Utility.printLog("HomeFragment Request = " + requestForLog(jsonObject));
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/updateMasterStatus", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Response = " + result);
                    updateMasterStatusHandler(result, masterStatus);

                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Error" + error);


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * The response must carry errNum, errFlag and errMsg; a missing key throws and is only logged.
     * When errFlag is 0, only errNum 69 changes state, and any other number leaves everything as
     * it was.
     */
    private void updateMasterStatusHandler(final String rcvdJsonResponse, String masterStatus) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }

        if (rcvdJsonResponse != null && !"".equals(rcvdJsonResponse)) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);

                int errNum = jsnResponse.getInt("errNum");
                int errFlag = jsnResponse.getInt("errFlag");
                String errMsg = jsnResponse.getString("errMsg");

                Utility.printLog("HomeFrag updateMasterStatusHandler errorNum : " + errNum + " errorFlag:" + errFlag + "  errorMsg: " + errMsg);

                if (errFlag == 0) {

                    if (errNum == 69) {
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
                                .show();


                        // Going off the job hides on_lay and stops both the location service and
                        // the foreground service. Any other accepted status shows on_lay and
                        // starts both.
                        if (AppConstants.getOffTheJob.value.equals(masterStatus)) {
                            sessionManager.setIsDriverOnJob(false);

                            on_lay.setVisibility(View.GONE);
                            off_lay.setVisibility(View.VISIBLE);

                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            stopPubNubService();
                            if (googleMapHomeFrag != null) {
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                            }
                        } else {
                            sessionManager.setIsDriverOnJob(true);

                            on_lay.setVisibility(View.VISIBLE);
                            off_lay.setVisibility(View.GONE);


                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            startPubNubService();
                            if (googleMapHomeFrag != null) {
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                            }

                        }
                    }

                }

                else if (errFlag == 1) {
                    // errFlag 1 is passed to Utility.apiErrorResponseHandler; any other flag value
                    // only shows errMsg as a toast.
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                } else {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
                            .show();
                }

            } catch (Exception e) {
                Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);

            }

        } else {
            Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
        }
    }


    /**
     * Posts the share flag together with the driver, vehicle type and city. When the server
     * accepts it, the switch is flipped and the value is saved. getMasterAppointmentStatus later
     * sends that saved value as is_share.
     */
    private void updateShareRideStatus(final String shareStatus) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        String currentGmtTime = Utility.getCurrentGmtTime();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("driver_id", sessionManager.getDriverId());
            jsonObject.put("from_admin", "1");
            jsonObject.put("share", shareStatus);
            jsonObject.put("type", sessionManager.getVehTypeId());
            jsonObject.put("city_id", sessionManager.getCityId());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());

            Utility.printLog("Share Request = " + requestForLog(jsonObject));
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/change_vehicle_type", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Response = " + result);

                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);

                            int errNum = jsnResponse.getInt("errNum");
                            int errFlag = jsnResponse.getInt("errFlag");
                            String errMsg = jsnResponse.getString("errMsg");

                            Utility.printLog("HomeFrag updateMasterStatusHandler errorNum : " + errNum + " errorFlag:" + errFlag + "  errorMsg: " + errMsg);

                            if (errFlag == 0) {
                                if (shareStatus.equalsIgnoreCase(AppConstants.SHARE_OFF)) {
                                    share_off_lay.setVisibility(View.VISIBLE);
                                    share_on_lay.setVisibility(View.GONE);

                                } else if (shareStatus.equalsIgnoreCase(AppConstants.SHARE_ON)) {
                                    share_off_lay.setVisibility(View.GONE);
                                    share_on_lay.setVisibility(View.VISIBLE);
                                }
                                // The value is saved even when it matches neither SHARE_ON nor
                                // SHARE_OFF; in that case no layout changes, and shareStatusCheck
                                // later shows the off state.
                                sessionManager.setShareStatusPreference(shareStatus);

                            } else if (errFlag == 1) {
                                Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                            } else {
                                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (Exception e) {
                            Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);

                        }

                    } else {
                        Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
                    }

                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Error" + error);


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // TYPE_ORIENTATION is registered at game rate while the fragment is resumed, and onPause
        // unregisters it, so the marker turns only while the screen is visible.
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_GAME);
        if (PopupActivity.mediaPlayer != null && PopupActivity.mediaPlayer.isPlaying()) {
            PopupActivity.mediaPlayer.stop();
        }

        Utility.printLog("passenger canceled bookinggg");

        // The flag is cleared before the alert, so a later resume does not play the sound or show
        // the cancellation again.
        if (VariableConstants.PassengerCanceled) {
            VariableConstants.PassengerCanceled = false;
            mediaPlayer.start();
            myAlertDialogs.adMoveToMainActivity(getActivity(), getResources().getString(R.string.app_name), VariableConstants.PassengerCanceledMSG, 1);
        }

        // The tip message is shown once here and the marker is reset to an empty string. The
        // receiver's action 9 shows the same message without a reset.
        if (VariableConstants.TIPA.equals("9")) {
            Utility.showAlertDialog(getResources().getString(R.string.app_name), VariableConstants.TIP_MESSAGE, getContext());
            VariableConstants.TIPA = "";
        }
        if (!sessionManager.getNotificationMessage().isEmpty()) {
            myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
            sessionManager.setNotificationMessage("");
        }
        // Marks the fragment as in the foreground; onPause sets it back to false.
        sessionManager.setIsHomeFragmentisOpened(true);
        // Resuming the periodic location updates
        if (locationUtilObj != null) {
            // Location settings are checked and updates restarted on every resume, so fixes keep
            // reaching updateLocation after the app returns to the foreground.
            locationUtilObj.checkLocationSettings();
            locationUtilObj.restart_location_update();
        }
        if(receiver!=null)
        {
            // Registered in every onResume and unregistered in every onPause; the two calls must
            // stay paired.
            getActivity().registerReceiver(receiver, filter);

        }


        // Every resume asks the server for the current appointment status when the network is up.
        // Offline, only an alert is shown and the screen keeps its stored state.
        if (Utility.isNetworkAvailable(getActivity())) {
            getMasterAppointmentStatus();
        } else {
            myAlertDialogs.adNotificationAlert(getActivity(), getActivity().getString(R.string.OK), getActivity().getString(R.string.internet_connection), false);
        }
    }

    /**
     * Moves the marker, then replaces the circle with one centred on the position. Its radius is
     * the stored driver radius in kilometres times 1000; for example, "3" gives 3000 m. Nothing
     * happens while the marker is null. If the radius does not parse, the old circle is already
     * removed and no new one is drawn.
     */
    public void setCarMarker(LatLng latLng) {
        if (marker != null)
            marker.getmMarker().setPosition(latLng);

        if (marker != null) {
            if (circle != null) {
                circle.remove();
            }
            if (googleMapHomeFrag != null) {
                try {
                    circle = googleMapHomeFrag.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius((Double.parseDouble(sessionManager.getDriverSetRadius()) * 1000)).strokeColor(getResources().getColor(R.color.dark_green))
                            .fillColor(getResources().getColor(R.color.light_green)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player from onCreate is freed here and cannot be started again.
        mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        sessionManager.setIsHomeFragmentisOpened(false);
        getActivity().unregisterReceiver(receiver);
        if (mandatoryFieldPopup != null && mandatoryFieldPopup.isShowing()) {
            mandatoryFieldPopup.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Asks the server for the driver's appointments and settings, sending the stored share
     * preference as is_share. appointmentStatusHandler acts on the response; network errors are
     * only logged.
     */
    private void getMasterAppointmentStatus() {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_user_type", AppConstants.getUserType.value);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_appnt_dt", "");

            // The comparison ignores case. A stored SHARE_ON sends "1", and anything else,
            // including an empty preference, sends "0".
            if (sessionManager.getShareStatusPreference().equalsIgnoreCase(AppConstants.SHARE_ON))
                jsonObject.put("is_share", "1");
            else
                jsonObject.put("is_share", "0");


            Utility.printLog("HomeFragment Request = " + requestForLog(jsonObject));
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/getApptStatus", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog.isShowing() && mDialog != null && isAdded()) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Response rad= " + result);
                    appointmentStatusHandler(result);

                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Error" + error);


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    private void appointmentStatusHandler(String result) {

        try {
            // Gson maps the whole response into AppointmentStatusPojo. Any exception anywhere
            // below is printed and ends the method, so a failure before the wallet step leaves the
            // stored balance as it was.
            AppointmentStatusPojo appointmentStatusPojo = gson.fromJson(result, AppointmentStatusPojo.class);

            if (appointmentStatusPojo.getErrFlag().equalsIgnoreCase("0")) {


                // Versions are compared as strings, ignoring case. For example, current "1.4"
                // against server "1.5" gives a negative result and shows the update popup.
                if (Utility.currentVersion(getActivity()).compareToIgnoreCase(appointmentStatusPojo.getVersions().getAndDriver()) < 0) {
                    if (mandatoryFieldPopup != null && !mandatoryFieldPopup.isShowing())
                        mandatoryFieldPopup.show();
                }

                Intent intent;
                Bundle bundle = new Bundle();
                ArrayList<AppointmentDetailData> appointmentDetailDatas = appointmentStatusPojo.getData();

                // Settings are stored only when the response contains them. Both radii are parsed
                // as whole numbers, the speed limit as a float, and the interval is multiplied by
                // 1000; for example, "5" is stored as 5000.
                if (appointmentStatusPojo.getRadius() != null) {
                    sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(appointmentStatusPojo.getRadius()));
                    Utility.printLog("the min distance :" + sessionManager.getMinRadiusForPubnubPublish());
                }
                if (appointmentStatusPojo.getdispatchRadius() != null) {
                    sessionManager.setMaxRadiusForBooking(Long.parseLong(appointmentStatusPojo.getdispatchRadius()));
                    Utility.printLog("the max radius booking distance :" + sessionManager.getMaxRadiusForBooking());
                }
                if (appointmentStatusPojo.getDriverpreferedradius() != null) {
                    sessionManager.setDriverSetRadius(appointmentStatusPojo.getDriverpreferedradius());
                    Utility.printLog("the radius driver set :" + sessionManager.getDriverSetRadius());
                }
                if (appointmentStatusPojo.getSpeedLimit() != null) {
                    sessionManager.setspeedLimit(Float.parseFloat(appointmentStatusPojo.getSpeedLimit()));
                    Utility.printLog("the speed limit is" + sessionManager.getspeedLimit());
                }
                if (appointmentStatusPojo.getPubnubInterval() != null) {
                    sessionManager.setPubnubScheduleInterval(Float.parseFloat(appointmentStatusPojo.getPubnubInterval()) * 1000);
                    Utility.printLog("the min distance :" + sessionManager.getPubnubScheduleInterval());
                }

                // Only the first appointment is used. An amount-collection status opens the
                // invoice. Any status other than on the way, arrived or begun is treated as no
                // active trip. Those three statuses open ArrivedActivityShare.
                if (appointmentDetailDatas.size() > 0) {

                    // Only the first appointment is handled
                    int i = 0;
                    if (i < appointmentDetailDatas.size()) {

                        if (AppConstants.getAptStatus_AmountCollect.value.equals(appointmentDetailDatas.get(i).getStatus())) {

                            sessionManager.setAppointmentStatus(11);
                            sessionManager.setSID(appointmentDetailDatas.get(i).getSid());
                            Utility.printLog("PKKKKKKK  appointmentDetailDatas.getSid() " + appointmentDetailDatas.get(i).getSid());
                            sessionManager.setBid(appointmentDetailDatas.get(i).getBid());

                            sessionManager.setBookingDetails(appointmentDetailDatas.get(i));

                            sessionManager.setCurrencySymbol(appointmentDetailDatas.get(i).getCurrencySymbol());
                            sessionManager.setCurrencyType(appointmentDetailDatas.get(i).getCurrencyType());
                            sessionManager.setDistanceType(appointmentDetailDatas.get(i).getDistanceParameter());
                            sessionManager.setDistanceDivider(Float.parseFloat(appointmentDetailDatas.get(i).getDistanceMatrix()));
                            sessionManager.setInvoice(appointmentDetailDatas.get(i).getInvoice().get(i));
                            sessionManager.setShareStatusPreference(appointmentDetailDatas.get(i).getIs_share());
                            shareStatusCheck();
                            intent = new Intent(getActivity(), InvoiceActivity1.class);
                            startActivity(intent);

                        } else if (!AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailDatas.get(i).getStatus()) && !AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailDatas.get(i).getStatus()) && !AppConstants.getAptStatus_Begin.value.equals(appointmentDetailDatas.get(i).getStatus()))
                        {
                            // Resets the speed timer kept both in the session and in
                            // ArrivedActivityShare's static fields, so a later trip starts its
                            // timer from zero.
                            sessionManager.setSpeedTimer(false);
                            sessionManager.setSpeedTime("0");
                            ArrivedActivityShare.timerspeedcheck = 0;
                            ArrivedActivityShare.runSpeedTimer = false;

                            sessionManager.setIsOrderStarted(false);
                            sessionManager.setPassengerChannel("");
                            sessionManager.setAppointmentStatus(4);

                            if (AppConstants.getOnTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                                Utility.printLog("PKKKKKKk appointmentStatusPojo.getMasStatus() " + appointmentStatusPojo.getMasStatus());
                                sessionManager.setIsDriverOnJob(true);
                                on_lay.setVisibility(View.VISIBLE);
                                off_lay.setVisibility(View.GONE);
                                shareStatusCheck();
                                // The location service and the foreground service start only when
                                // LocationService is not already running, so repeated refreshes do
                                // not start them twice.
                                if (!Utility.isMyServiceRunning(LocationService.class, getActivity())) {
                                    getActivity().startService(ApplicationController.getLocationServiceIntent());
                                    startPubNubService();

                                }
                            } else if (AppConstants.getOffTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {

                                sessionManager.setIsDriverOnJob(false);
                                on_lay.setVisibility(View.GONE);
                                off_lay.setVisibility(View.VISIBLE);
                                shareStatusCheck();
                                getActivity().stopService(ApplicationController.getLocationServiceIntent());
                                stopPubNubService();


                            }

                        } else
                        {
                            // The active trip's channel, drop point, booking and billing settings
                            // are written to the session before the trip screen opens, so that
                            // screen can read them.
                            VariableConstants.DRIVER_STATUS = appointmentDetailDatas.get(i).getStatus();
                            sessionManager.setjobId(appointmentDetailDatas.get(i).getBid());
                            sessionManager.setIsOrderStarted(true);
                            sessionManager.setPassengerChannel(appointmentDetailDatas.get(i).getChn());
                            sessionManager.setDropLongPub(appointmentDetailDatas.get(i).getDropLong());
                            sessionManager.setDropLatPub(appointmentDetailDatas.get(i).getDropLat());
                            sessionManager.setBid1(appointmentDetailDatas.get(i).getBid());
                            sessionManager.setBid(appointmentDetailDatas.get(i).getBid());
                            sessionManager.setChn(appointmentDetailDatas.get(i).getChn());
                            sessionManager.setDt(appointmentDetailDatas.get(i).getDt());

                            sessionManager.setCurrencySymbol(appointmentDetailDatas.get(i).getCurrencySymbol());
                            sessionManager.setCurrencyType(appointmentDetailDatas.get(i).getCurrencyType());
                            sessionManager.setDistanceType(appointmentDetailDatas.get(i).getDistanceParameter());
                            sessionManager.setDistanceDivider(Float.parseFloat(appointmentDetailDatas.get(i).getDistanceMatrix()));
                            sessionManager.setShareStatusPreference(appointmentDetailDatas.get(i).getIs_share());
                            sessionManager.setMinInvoiceDistance(appointmentDetailDatas.get(i).getMindistance());
                            sessionManager.setMinInvoiceTimeTravel(appointmentDetailDatas.get(i).getMintime());

                                shareStatusCheck();

                                // With sharing on, ArrivedActivityShare gets the whole list.
                                // Otherwise it gets a list holding only the first entry; for
                                // example, three appointments are passed as one.
                                if (appointmentDetailDatas.get(i).getIs_share().equalsIgnoreCase(AppConstants.SHARE_ON)) {
                                    intent = new Intent(getActivity(), ArrivedActivityShare.class);
                                    bundle.putSerializable("APPOINTMENT", appointmentDetailDatas);
                                    Utility.printLog("III Main appointmentDetailList " + appointmentDetailDatas);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    intent = new Intent(getActivity(), ArrivedActivityShare.class);
                                    bundle.putSerializable("APPOINTMENT", new ArrayList<>(appointmentDetailDatas.subList(i, i + 1)));
                                    Utility.printLog("III Main appointmentDetailList " + appointmentDetailDatas);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                        }

                    }

                } else {
                    // With no appointments, the same reset as the no-active-trip branch runs. Then
                    // the job layouts and services are set from the server's job status.
                    sessionManager.setSpeedTimer(false);
                    sessionManager.setSpeedTime("0");
                    ArrivedActivityShare.timerspeedcheck = 0;
                    ArrivedActivityShare.runSpeedTimer = false;

                    sessionManager.setIsOrderStarted(false);
                    sessionManager.setPassengerChannel("");
                    sessionManager.setAppointmentStatus(4);
                    shareStatusCheck();

                    if (AppConstants.getOnTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                        Utility.printLog("PKKKKKKk appointmentStatusPojo.getMasStatus() " + appointmentStatusPojo.getMasStatus());
                        sessionManager.setIsDriverOnJob(true);
                        on_lay.setVisibility(View.VISIBLE);
                        off_lay.setVisibility(View.GONE);

                        if (!Utility.isMyServiceRunning(LocationService.class, getActivity())) {
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            startPubNubService();

                        }
                    } else if (AppConstants.getOffTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                        sessionManager.setIsDriverOnJob(false);
                        on_lay.setVisibility(View.GONE);
                        off_lay.setVisibility(View.VISIBLE);
                        getActivity().stopService(ApplicationController.getLocationServiceIntent());
                        stopPubNubService();
                    }


                }
            } else if (appointmentStatusPojo.getErrFlag().equalsIgnoreCase("1")) {
                // errFlag "1" clears the started-order flag and hands errNum and errMsg to
                // Utility.apiErrorResponseHandler. The last-trip and wallet steps below still run
                // after it.
                sessionManager.setIsOrderStarted(false);
                Utility.apiErrorResponseHandler(getActivity(), Integer.parseInt(appointmentStatusPojo.getErrNum()), appointmentStatusPojo.getErrMsg());
            } else if (appointmentStatusPojo.getErrFlag().equalsIgnoreCase("1") && appointmentStatusPojo.getErrNum().equalsIgnoreCase("7")) {
                myAlertDialogs.adNotificationAlert(getActivity(), getActivity().getString(R.string.OK), appointmentStatusPojo.getErrMsg(), true);
            } else {
                Toast.makeText(getActivity(), appointmentStatusPojo.getErrMsg(), Toast.LENGTH_SHORT).show();
            }

            // An empty last trip time shows "NA". A time that does not match sdfStandard throws,
            // the outer catch ends the method, and the wallet step is skipped.
            if (!"".equals(appointmentStatusPojo.getLastTripTime())) {
                Date date = sdfStandard.parse(appointmentStatusPojo.getLastTripTime());
                String mdate = simpleDateFormat.format(date);
                tvLastTripTime.setText(mdate);
            } else {
                tvLastTripTime.setText("NA");
            }

            // An empty car type leaves the text shown before unchanged.
            if (!"".equals(appointmentStatusPojo.getCarType())) {
                tvLastTripCarType.setText(appointmentStatusPojo.getCarType());
            }


            // A balance of zero or less always sends an off-job request. For example, "0.00"
            // forces the driver off and shows the recharge alert. After Retry was tapped, the next
            // "0.00" response forces the driver off again without a second alert.
            sessionManager.setWalletBalance(appointmentStatusPojo.getDriverWallet());

            if (Float.parseFloat(appointmentStatusPojo.getDriverWallet()) <= 0) {

                updateMasterStatus(AppConstants.getOffTheJob.value);

                if (!isBalanceAlertShown) {
                    ShowAlert(getString(R.string.recharge_alert), getActivity());
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateLocation(Location location) {
        // A coordinate exactly 0 or -1 is treated as no fix. For example, (0, 77.5) shows the
        // weak-GPS toast and stores nothing; a valid fix is stored, read back from the session and
        // passed to setCarMarker.
        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();
        if (latLng[0] != -1 && latLng[0] != 0 && latLng[1] != -1 && latLng[1] != 0) {

            sessionManager.setDriverCurrentLat("" + latLng[0]);
            sessionManager.setDriverCurrentLng("" + latLng[1]);
            addDriverMarker();
            LatLng driverLatLng = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
            setCarMarker(driverLatLng);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.gps_weak),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void location_Error(String message) {

    }


    /**
     * Builds a one-button dialog that cannot be cancelled. Online, the button opens the app's
     * store listing through the market scheme and falls back to the web store page when no app
     * handles that scheme. Offline, it shows ShowAlert with the connection message.
     */
    public Dialog mandatoryUpdate(final Context context) {
        Dialog mandatoryFieldPopup = Utility.showPopupWithOneButton(context);
        TextView dialogText = (TextView) mandatoryFieldPopup.findViewById(R.id.tvBeginJourneyDialogMainText);
        TextView dialogMinorText = (TextView) mandatoryFieldPopup.findViewById(R.id.tvBeginJourneyDialogMinorText);
        TextView yes_button = (TextView) mandatoryFieldPopup.findViewById(R.id.yes_button);
        mandatoryFieldPopup.setCancelable(false);
        dialogText.setText(context.getString(R.string.mandatory_update_field));
        yes_button.setText(context.getString(R.string.dialog_update_button).toUpperCase());
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utility.isNetworkAvailable(context)) {
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } else {
                    ShowAlert(context.getString(R.string.internet_connection), context);
                }
            }
        });
        return mandatoryFieldPopup;
    }

    /**
     * The alert cannot be cancelled and has only Retry. Retry sets isBalanceAlertShown and reloads
     * the appointment status, whether the message was the recharge warning or the offline notice.
     */
    public void ShowAlert(String msg, final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.str_push_title));
        alertDialogBuilder.setMessage(msg).setCancelable(false).setNegativeButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                isBalanceAlertShown = true;
                getMasterAppointmentStatus();
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Starts ForegroundService with its start action only when it is not already running.
     */
    public void startPubNubService() {
        if (!Utility.isMyServiceRunning(ForegroundService.class, getActivity())) {
            Intent startIntent = new Intent(getActivity(), ForegroundService.class);
            startIntent.setAction("com.labaih.foregroundservice.action.startforeground");
            getActivity().startService(startIntent);
        }
    }

    /**
     * The stop action is delivered through startService, so the service receives it as a start
     * command and handles stopping itself. Nothing is sent when the service is not running.
     */
    public void stopPubNubService() {
        if (Utility.isMyServiceRunning(ForegroundService.class, getActivity())) {
            Intent stopIntent = new Intent(getActivity(), ForegroundService.class);
            stopIntent.setAction("com.labaih.foregroundservice.action.stopforeground");
            getActivity().startService(stopIntent);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is the orientation sensor's azimuth in degrees. It is rounded, and 180 is
        // added for the marker. For example, 89.6 rounds to 90 and gives a rotation of 270.
        float degree = Math.round(event.values[0]);

        if (marker != null) {
            marker.getmMarker().setRotation(degree+180);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * The comparison ignores case. SHARE_ON shows the on layout; SHARE_OFF, an empty value or
     * anything else shows the off layout.
     */
    private void shareStatusCheck() {

        if (sessionManager.getShareStatusPreference().equalsIgnoreCase(AppConstants.SHARE_OFF)) {
            share_on_lay.setVisibility(View.GONE);
            share_off_lay.setVisibility(View.VISIBLE);
        } else if (sessionManager.getShareStatusPreference().equalsIgnoreCase(AppConstants.SHARE_ON)) {
            share_on_lay.setVisibility(View.VISIBLE);
            share_off_lay.setVisibility(View.GONE);
        } else {
            share_on_lay.setVisibility(View.GONE);
            share_off_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the new radius for the driver. On success it stores the radius and redraws the circle
     * around the current position. Other flags are passed to the error handler or shown as a
     * toast, and network errors are only logged.
     */
    private void updateCarRadius(final String radius) {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();


        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_api_key", "YOUR_API_KEY");
            jsonObject.put("driver_id", sessionManager.getDriverId());
            jsonObject.put("radius", radius);

            Utility.printLog("Share Request = " + requestForLog(jsonObject));
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/update_master_radius", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Response = " + result);

                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);

                            int errNum = jsnResponse.getInt("errNum");
                            int errFlag = jsnResponse.getInt("errFlag");
                            String errMsg = jsnResponse.getString("errMsg");

                            Utility.printLog("HomeFrag updateMasterStatusHandler errorNum : " + errNum + " errorFlag:" + errFlag + "  errorMsg: " + errMsg);

                            if (errFlag == 0) {
                                sessionManager.setDriverSetRadius(radius);
                                setCarMarker(new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng()));

                            } else if (errFlag == 1) {
                                Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                            } else {
                                Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        } catch (Exception e) {
                            Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);

                        }

                    } else {
                        Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
                    }

                }

                @Override
                public void onError(String error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("HomeFragment Error" + error);


                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    // Copy of a request without the session token and API key, safe to write to the log
    private String requestForLog(JSONObject request) {
        try {
            // The copy is parsed from the request's text, so removing keys leaves the request
            // being sent unchanged. If parsing fails, the log line gets an empty body.
            JSONObject copy = new JSONObject(request.toString());
            copy.remove("ent_sess_token");
            copy.remove("ent_api_key");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
