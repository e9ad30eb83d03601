/*
 * Runs a two-step driver sign-up in one container: a details fragment first, then a vehicle
 * fragment pushed on the back stack, with this activity holding the shared state
 * (registrationPojo, masterData, vehicleType, vehicleModel) that both fragments read and fill. A
 * fragment asks for an image by calling imagePicker with a slot code; the pick then goes through a
 * permission check, a chooser dialog, the camera or gallery, and a square crop. The cropped result
 * is decoded, scaled, recorded as a path in the pojo and handed back to the current fragment. On
 * the final Next the saved local paths are uploaded one at a time, each URL is stored by queue
 * index, and after the last one masterSignup posts the whole form. The lookup requests for master
 * data, vehicle types and models share one progress dialog and expect a JSON reply carrying
 * errFlag and errMsg.
 */
package com.welvevia.driver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welvevia.R;
import com.welvevia.fragments.DriverDetailsRegistrartion;
import com.welvevia.fragments.DriverVechilRegistration;
import com.welvevia.pojo.DriverRegistrationPojo;
import com.welvevia.pojo.SignUpMasterData;
import com.welvevia.pojo.VehicleModelPojo;
import com.welvevia.pojo.VehicleTypePojo;
import com.welvevia.utility.AppPermissionsRunTime;
import com.welvevia.utility.OkHttp3Connection;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.UploadAmazonS3;
import com.welvevia.utility.Utility;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own back, previous and next views through onClick, so one switch on the view id
 * handles all navigation.
 */
public class DriverRegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts empty in initViews and is replaced whole when the master data request succeeds, so
     * fragments see an empty object until that reply arrives.
     */
    public SignUpMasterData masterData;
    /**
     * Collects form values and local image paths, and later the uploaded URLs. It is replaced by a
     * fresh instance after a successful sign-up.
     */
    public DriverRegistrationPojo registrationPojo;
    /**
     * Target file of the current pick; the camera writes into it, gallery content is copied into
     * it, and the crop works on its path. It is saved in onSaveInstanceState so a recreated
     * activity can still finish the pick.
     */
    public File newFile;
    /**
     * The three request codes let onActivityResult tell gallery, camera and crop results apart;
     * they only need to be distinct.
     */
    private final int REQUEST_CODE_GALLERY = 1;
    private final int REQUEST_CODE_TAKE_PICTURE = 2;
    private final int REQUEST_CODE_CROP_IMAGE = 3;
    /**
     * Created only on API 23 and up; imagePicker clears and refills it on the same versions only.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * File URI of newFile, passed to the camera as EXTRA_OUTPUT so the full-size photo lands in
     * that file.
     */
    private Uri ImageUri;
    /**
     * External storage state, read once in onCreate; photoChooseOption uses it to pick the folder
     * for new files.
     */
    private String state;
    public VehicleTypePojo vehicleType;
    public VehicleModelPojo vehicleModel;
    /**
     * Shared progress dialog for every request and for the whole upload chain; each callback
     * dismisses it on its own.
     */
    private ProgressDialog mDialog;
    /**
     * Index of the next queue entry to upload, which is also the count of finished uploads. Only a
     * successful sign-up resets it to 0, so after an upload error the next attempt resumes at the
     * failed entry.
     */
    int SUSSCESS_UPLOADS;
    /**
     * Set while the sign-up request is pending, so the end of the upload chain never fires a
     * second request.
     */
    boolean HIT_IN_PROGRESS;
    private SessionManager sessionManager;
    private String regId = "";

    /**
     * Slot codes that fragments pass to imagePicker and get back in onImageRecieved and
     * onImageRemoved; each one selects a pojo field in the if chains below.
     */
    public int PROFILE_PIC = 17;
    public int NATIONAL_ID_FRONT = 18;
    public int NATIONAL_ID_BACK = 19;
    public int VEHICLE_INSPECTION = 20;
    public int VEHICLE_IMAGE = 21;
    public int CAR_LICENCE_FRONT = 22;
    public int CAR_LICENCE_BACK = 23;
    public int DL_FRONT = 24;
    public int DL_BACK = 25;
    public int VEHICLE_IMAGE_FRONT = 32;
    public int VEHICLE_IMAGE_BACK = 33;
    public int VEHICLE_IMAGE_POLLUTION = 34;
    public int VEHICLE_IMAGE_INSURANCE = 35;


    /**
     * Remembers which slot the current pick fills, because the image arrives later in
     * onActivityResult. It is saved together with newFile.
     */
    private int SELECTED_IMAGE_TYPE;
    private String deviceId;
    private TextView tv_next, tv_previous;

    /**
     * Builds the pojo before restoring state, then restores newFile and the slot code if the
     * activity was recreated during a pick, so a pending crop result still reaches the right slot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_registration);
        sessionManager = new SessionManager(this);
        registrationPojo = new DriverRegistrationPojo();
        // The keys exist only when newFile was non-null at save time, so a missing "newFile" also
        // means there is no slot code to read.
        if (savedInstanceState != null && savedInstanceState.getString("newFile") != null) {
            newFile = new File(savedInstanceState.getString("newFile"));
            SELECTED_IMAGE_TYPE = savedInstanceState.getInt("SELECTED_IMAGE_TYPE");
        }
        // From API 23 the device id is read only when checkPermission reports the phone-state
        // permission as granted; otherwise this launch reads no id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            int REQUEST_CODE_PERMISSION_PHONE_STATE = 456;
            if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_PHONE_STATE)) {
                deviceId = Utility.getDeviceId(this);
                // A null or empty id is never written to the session.
                if (deviceId != null && !"".equals(deviceId)) {
                    sessionManager.setDeviceId(deviceId);
                }
            }
        } else {
            deviceId = Utility.getDeviceId(this);
            if (deviceId != null && !"".equals(deviceId)) {
                sessionManager.setDeviceId(deviceId);
            }
        }
        // Captured once, so a card mounted or removed later does not change where new image files
        // go.
        state = Environment.getExternalStorageState();
        // Must run after the pojo exists, because the details fragment it shows reads the
        // activity's shared fields.
        initViews();
    }

    /**
     * Saves only once some pick has created newFile; before that nothing is written and onCreate
     * skips restoring.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (newFile != null) {
            outState.putString("newFile", newFile.getPath());
            outState.putInt("SELECTED_IMAGE_TYPE", SELECTED_IMAGE_TYPE);
        }
    }

    /**
     * Creates the progress dialog before getPreRequisitData calls show on it. The details fragment
     * is added without a back-stack entry, so it is the root step and back on it finishes the
     * activity.
     */
    private void initViews() {
        LinearLayout llBackBtnJobDtl = (LinearLayout) findViewById(R.id.ll_driver_back);
        llBackBtnJobDtl.setOnClickListener(this);
        mDialog = Utility.GetProcessDialog(this);
        masterData = new SignUpMasterData();
        vehicleType = new VehicleTypePojo();
        vehicleModel = new VehicleModelPojo();
        tv_next = (TextView) findViewById(R.id.activity_register_driver_next_tv);
        tv_previous = (TextView) findViewById(R.id.activity_register_driver_pre_tv);
        tv_next.setOnClickListener(this);
        tv_previous.setOnClickListener(this);
        displayFragment(new DriverDetailsRegistrartion(), false);
        getPreRequisitData();

    }

    /**
     * Back, Previous and Next all act on whichever fragment is in the container, so each button's
     * meaning depends on the current step.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_driver_back:
                onBackPressed();
                break;
            // Previous acts only on the vehicle step; it pops back to the details step and puts
            // the Next label back.
            case R.id.activity_register_driver_pre_tv:
                Fragment previousFragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
                if (!(previousFragment instanceof DriverDetailsRegistrartion) && previousFragment instanceof DriverVechilRegistration) {
                    onBackPressed();
                    tv_next.setText(getString(R.string.next));
                    tv_previous.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            // On the details step a valid form is saved and the vehicle step is pushed with Next
            // relabelled as sign up. On the vehicle step a valid form is saved and the upload
            // chain starts, which ends in the sign-up request.
            case R.id.activity_register_driver_next_tv:
                Fragment nextFragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
                if (nextFragment instanceof DriverDetailsRegistrartion) {
                    if (((DriverDetailsRegistrartion) nextFragment).validateValues()) {
                        ((DriverDetailsRegistrartion) nextFragment).saveValues();
                        displayFragment(new DriverVechilRegistration(), true);
                        tv_next.setText(getString(R.string.sign_up));
                        tv_previous.setTextColor(getResources().getColor(R.color.white));
                    }
                } else if (nextFragment instanceof DriverVechilRegistration) {
                    if (((DriverVechilRegistration) nextFragment).validateValues()) {
                        ((DriverVechilRegistration) nextFragment).saveValues();
                        makeAmazonUploadQueue();
                    }
                }

                break;

        }
    }

    /**
     * Stores the slot code before anything else so every later callback uses it. From API 23 it
     * needs phone state, camera and both storage permissions; if checkPermission returns false the
     * chooser is not shown on this call.
     */
    public void imagePicker(int SELECTED_IMAGE_TYPE) {

        this.SELECTED_IMAGE_TYPE = SELECTED_IMAGE_TYPE;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList.clear();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
            int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
            if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_MULTIPLE)) {
                photoChooseOption();
            }
        } else {
            photoChooseOption();
        }
    }

    /**
     * Each call creates a new file name from System.nanoTime, so every pick, even a second one for
     * the same slot, gets its own file.
     */
    private void photoChooseOption() {

        String takenNewImage = "Driver" + System.nanoTime() + ".png";
        // Uses the external storage root when the saved state is mounted, otherwise the app's
        // private files folder.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            newFile = new File(Environment.getExternalStorageDirectory(), takenNewImage);
            ImageUri = Uri.fromFile(newFile);
        } else {
            newFile = new File(getFilesDir(), takenNewImage);
            ImageUri = Uri.fromFile(newFile);
        }

        // Chooser dialog with camera, gallery, remove and close actions; it cannot be dismissed by
        // touching outside it.
        final Dialog deleteDialog = new Dialog(this);
        deleteDialog.setTitle(getResources().getString(R.string.image_pckr));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setContentView(R.layout.driver_image_picker);
        deleteDialog.findViewById(R.id.tv_image_pckr_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicFromCamera();
                deleteDialog.dismiss();
            }
        });
        deleteDialog.findViewById(R.id.tv_image_pckr_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                deleteDialog.dismiss();
            }
        });

        final Button removePhoto = (Button) deleteDialog.findViewById(R.id.btn_image_pckr_remove);
        View line = deleteDialog.findViewById(R.id.view_brdr_remove_photo);
        // The remove button and its divider are made visible only when the slot being edited
        // already holds a path. For example, code 22 with a non-empty getVehicleLicenceFront shows
        // them. This code never hides them.
        if ((!registrationPojo.getProfilePic().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == PROFILE_PIC) ||
                (!registrationPojo.getNationalIdFront().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == NATIONAL_ID_FRONT ) ||
                (!registrationPojo.getNationalIdBack().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == NATIONAL_ID_BACK ) ||
                (!registrationPojo.getVehicleInspectionImage().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_INSPECTION ) ||
                (!registrationPojo.getVehicleImage().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_IMAGE ) ||
                (!registrationPojo.getVehicleImageFront().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_IMAGE_FRONT) ||
                (!registrationPojo.getVehicleImageBack().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_IMAGE_BACK) ||
                (!registrationPojo.getvehicleImagePollution().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_IMAGE_POLLUTION) ||
                (!registrationPojo.getvehicleImageInsurance().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == VEHICLE_IMAGE_INSURANCE) ||
                (!registrationPojo.getVehicleLicenceFront().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == CAR_LICENCE_FRONT ) ||
                (!registrationPojo.getVehicleLicenceBack().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == CAR_LICENCE_BACK ) ||
                (!registrationPojo.getDlFrontImg().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == DL_FRONT)||
                (!registrationPojo.getDlBackImg().equalsIgnoreCase("") && SELECTED_IMAGE_TYPE == DL_BACK)) {
            removePhoto.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // Clears the stored path for the current slot, then removedImage tells the current
        // fragment so it can reset its preview.
        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SELECTED_IMAGE_TYPE==PROFILE_PIC)
                {
                    registrationPojo.setProfilePic("");
                }else if(SELECTED_IMAGE_TYPE==NATIONAL_ID_FRONT)
                {
                    registrationPojo.setNationalIdFront("");
                }else if(SELECTED_IMAGE_TYPE==NATIONAL_ID_BACK)
                {
                    registrationPojo.setNationalIdBack("");
                }else if(SELECTED_IMAGE_TYPE==VEHICLE_INSPECTION)
                {
                    registrationPojo.setVehicleInspectionImage("");
                }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_FRONT)
                {
                    registrationPojo.setVehicleImageFront("");
                }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_BACK)
                {
                    registrationPojo.setVehicleImageBack("");
                }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_POLLUTION)
                {
                    registrationPojo.setvehicleImagePollution("");
                }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_INSURANCE)
                {
                    registrationPojo.setvehicleImageInsurance("");
                }else if(SELECTED_IMAGE_TYPE==CAR_LICENCE_FRONT)
                {
                    registrationPojo.setVehicleLicenceFront("");
                }else if(SELECTED_IMAGE_TYPE==CAR_LICENCE_BACK)
                {
                    registrationPojo.setVehicleLicenceBack("");
                }else if(SELECTED_IMAGE_TYPE==DL_FRONT)
                {
                    registrationPojo.setDlFrontImg("");
                }else if(SELECTED_IMAGE_TYPE==DL_BACK)
                {
                    registrationPojo.setDlBackImg("");
                }

                deleteDialog.dismiss();
                removedImage();
            }
        });
        deleteDialog.findViewById(R.id.iv_image_pckr_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        deleteDialog.show();
    }

    /**
     * The picked content URI comes back in onActivityResult, where it is copied into newFile
     * before cropping.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    /**
     * No data is needed from the result because the camera writes straight into ImageUri. If no
     * app handles the capture intent, ActivityNotFoundException is caught and only logged, so the
     * user sees nothing happen.
     */
    private void takePicFromCamera() {
        Utility.printLog("SignupAct Inside takePicFromCamera():");
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri);
            takePictureIntent.putExtra("return-data", true);
            startActivityForResult(takePictureIntent,
                    REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException ex) {
            Utility.printLog("SignupAct cannot take picture: " + ex);
        }
    }

    /**
     * Ignores any result that is not RESULT_OK. Gallery and camera results both lead to a crop,
     * and only the crop result produces a bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Utility.printLog("SignupAct ON ACTIVITY RESULT: rqstCode" + requestCode + " rsltCode " + resultCode + " Intent data " + data);
        Utility.printLog("SignupAct newProfileImageUri = " + ImageUri + "  newFile = " + newFile.getPath());

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        // Copies the picked content into newFile so the crop activity can be given
                        // a plain file path; a failure anywhere here is printed and the crop is
                        // skipped.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                        Utility.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        ImageUri = Uri.fromFile(newFile);
                        startCropImage();
                    } catch (Exception exception) { exception.printStackTrace(); }
                    break;

                case REQUEST_CODE_TAKE_PICTURE:
                    startCropImage();
                    break;

                case REQUEST_CODE_CROP_IMAGE:

                    // The crop reply is only checked for an "image-path" extra. The bitmap is then
                    // decoded from newFile, the same path that startCropImage sent.
                    String path = data.getStringExtra("image-path");
                    if (path == null) {
                        Utility.printLog("SignupAct CROP_IMAGE file path is null: " + newFile.getPath());
                        return;
                    }
                    ImageUri = Uri.fromFile(newFile);
                    Bitmap bitmap = BitmapFactory.decodeFile(newFile.getPath());
                    // Every slot is scaled to the minimum size of the default profile drawable,
                    // whatever the image is. If that drawable reports 200 by 200, a cropped 1080
                    // by 1080 picture becomes 200 by 200.
                    bitmap = Bitmap.createScaledBitmap(bitmap, getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumWidth(),
                            getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumHeight(), true);
                    Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // An ARGB_8888 bitmap starts fully transparent, so only the circle drawn
                    // through the shader shows the photo. For 200 by 200 the centre is (100, 100)
                    // with radius 100, and the corners stay clear.
                    if(SELECTED_IMAGE_TYPE==PROFILE_PIC) {
                        // profile picture is drawn as a circle
                        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        Paint paint = new Paint();
                        paint.setShader(shader);
                        paint.setAntiAlias(true);
                        Canvas c = new Canvas(mBitmap);
                        c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
                        sendImageToFragment(mBitmap);
                    }
                    else  {
                        sendImageToFragment(bitmap);
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Sends newFile's path to the crop screen with a 4 to 4 aspect, which gives a square crop, so
     * the later square scaling does not distort it.
     */
    private void startCropImage() {
        Utility.printLog("SignupAct CROP IMAGE CALLED: " + newFile.getPath());
        Intent cropImageIntent = new Intent(this, CropImage.class);
        cropImageIntent.putExtra("image-path", newFile.getPath());
        cropImageIntent.putExtra("scale", true);
        cropImageIntent.putExtra("aspectX", 4);
        cropImageIntent.putExtra("aspectY", 4);
        startActivityForResult(cropImageIntent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Uploads the entry at SUSSCESS_UPLOADS; on success it stores the URL, increments the index
     * and calls itself again, so uploads run strictly one after another from the callbacks. When
     * the index reaches the list size it moves on to sign-up instead.
     */
    private void uploadPicToAmazon(final ArrayList<String> uploads) {
        if (SUSSCESS_UPLOADS < uploads.size()) {
            Utility.printLog("File name", "" + uploads.get(SUSSCESS_UPLOADS));
            UploadAmazonS3 uploadAmazonS3 = UploadAmazonS3.getInstance(this, "YOUR_COGNITO_IDENTITY_POOL_ID");
            // The object key is "Driver/" plus the last segment of the local path, so a file at
            // .../Driver123.png is stored under Driver/Driver123.png, read from disk through
            // Uri.parse(path).getPath().
            uploadAmazonS3.Upload_data("example-bucket", "Driver/"+Uri.parse(uploads.get(SUSSCESS_UPLOADS)).getLastPathSegment(), new File(Uri.parse(uploads.get(SUSSCESS_UPLOADS)).getPath()), new UploadAmazonS3.Upload_CallBack() {
                @Override
                public void sucess(String sucess) {
                    if (SUSSCESS_UPLOADS < uploads.size()) {
                        // Built from the same last path segment as the upload key, so the stored
                        // URL names the object that was just uploaded.
                        String imgURL = "https://example-bucket.s3.example/Driver/" + Uri.parse(uploads.get(SUSSCESS_UPLOADS)).getLastPathSegment();
                        Utility.printLog("url", "https://example-bucket.s3.example/Driver/" + Uri.parse(uploads.get(SUSSCESS_UPLOADS)).getLastPathSegment());
                        // index follows the order of the queue built in makeAmazonUploadQueue()
                        switch (SUSSCESS_UPLOADS) {
                            // Adding or reordering a queue entry needs a matching case here. For
                            // example, index 3 is the front vehicle image, which fills
                            // S3_vehicleImageFront and is later sent as vehicle_image.
                            case 0:
                                registrationPojo.setS3_profilePic(imgURL);
                                break;
                            case 1:
                                registrationPojo.setS3_nationalIdFront(imgURL);
                                break;
                            case 2:
                                registrationPojo.setS3_nationalIdBack(imgURL);
                                break;
                            case 3:
                                registrationPojo.setS3_vehicleImageFront(imgURL);
                                break;
                            case 4:
                                registrationPojo.setS3_vehicleImageBack(imgURL);
                                break;
                            case 5:
                                registrationPojo.setS3_vehicleImagePollution(imgURL);
                                break;
                            case 6:
                                registrationPojo.setS3_vehicleImageInsurance(imgURL);
                                break;
                            case 7:
                                registrationPojo.setS3_vehicleLicenceFront(imgURL);
                                break;
                            case 8:
                                registrationPojo.setS3_dlFrontImg(imgURL);
                                break;
                        }
                        // The increment happens only after the URL is stored, so a failed upload
                        // leaves the index on the entry that failed.
                        SUSSCESS_UPLOADS++;
                        uploadPicToAmazon(uploads);
                    }
                }

                @Override
                public void error(String errormsg) {
                    Utility.printLog("error" + errormsg);
                    mDialog.dismiss();
                    Toast.makeText(DriverRegistrationActivity.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            // All entries are uploaded. Sign-up goes ahead only if the vehicle step is still
            // showing and the network is up; with no network the dialog closes and a toast shows.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
            if (fragment instanceof DriverVechilRegistration) {
                if (Utility.isNetworkAvailable(this)) {
                    // After a rejected sign-up the index already equals the list size, so pressing
                    // sign-up again skips every upload and resends with the stored URLs.
                    if(!HIT_IN_PROGRESS) {
                        masterSignup();
                    }
                } else {
                    mDialog.dismiss();
                    Toast.makeText(DriverRegistrationActivity.this, getResources().getString(R.string.network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Records newFile's path in the pojo field for the current slot, then passes the bitmap to the
     * current fragment. Any fragment that is not the details step is treated as the vehicle step.
     */
    private void sendImageToFragment(Bitmap image) {

        if(SELECTED_IMAGE_TYPE==PROFILE_PIC)
        {
            registrationPojo.setProfilePic(newFile.getPath());
        }
        else if(SELECTED_IMAGE_TYPE==NATIONAL_ID_FRONT)
        {
            registrationPojo.setNationalIdFront(newFile.getPath());
        }
        else if(SELECTED_IMAGE_TYPE==NATIONAL_ID_BACK)
        {
            registrationPojo.setNationalIdBack(newFile.getPath());

        }
        else if(SELECTED_IMAGE_TYPE==VEHICLE_INSPECTION)
        {
            registrationPojo.setVehicleInspectionImage(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_FRONT)
        {
            registrationPojo.setVehicleImageFront(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_BACK)
        {
            registrationPojo.setVehicleImageBack(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_POLLUTION)
        {
            registrationPojo.setvehicleImagePollution(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==VEHICLE_IMAGE_INSURANCE)
        {
            registrationPojo.setvehicleImageInsurance(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==CAR_LICENCE_FRONT)
        {
            registrationPojo.setVehicleLicenceFront(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==CAR_LICENCE_BACK)
        {
            registrationPojo.setVehicleLicenceBack(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==DL_FRONT)
        {
            registrationPojo.setDlFrontImg(newFile.getPath());

        }else if(SELECTED_IMAGE_TYPE==DL_BACK)
        {
            registrationPojo.setDlBackImg(newFile.getPath());

        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
        if (fragment instanceof DriverDetailsRegistrartion) {
            ((DriverDetailsRegistrartion) fragment).onImageRecieved(image, SELECTED_IMAGE_TYPE);

        } else {
            ((DriverVechilRegistration) fragment).onImageRecieved(image, SELECTED_IMAGE_TYPE);
        }
    }

    /**
     * Sends the same slot code to the current fragment after its path was cleared, using the same
     * two-way choice of fragment as sendImageToFragment.
     */
    private void removedImage() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);

        if (fragment instanceof DriverDetailsRegistrartion) {
            ((DriverDetailsRegistrartion) fragment).onImageRemoved(SELECTED_IMAGE_TYPE);
        } else {
            ((DriverVechilRegistration) fragment).onImageRemoved(SELECTED_IMAGE_TYPE);
        }
    }

    /**
     * Replaces the container's fragment and uses its class name as both tag and back-stack name.
     * Only the vehicle step is added to the back stack, so popping always returns to the details
     * step.
     */
    private void displayFragment(Fragment fragment, boolean isTOBack) {
        if (fragment != null) {
            String backStateName = fragment.getClass().getName();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.frame_signup_container, fragment, backStateName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (isTOBack) {
                ft.addToBackStack(backStateName);
            }
            ft.commit();
        } else {
            Utility.printLog(" Fragment Value is null");
        }
    }

    /**
     * On the details step back closes the activity; on the vehicle step the default handling pops
     * to the details step. With any other fragment, or none, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentById(R.id.frame_signup_container) instanceof DriverDetailsRegistrartion) {
            finish();
        } else if (getSupportFragmentManager().findFragmentById(R.id.frame_signup_container) instanceof DriverVechilRegistration) {
            super.onBackPressed();
        }
    }

    /**
     * Reads the S3 URLs the upload chain stored together with the form values; the flag is set
     * first so uploadPicToAmazon will not start a second request.
     */
    private void masterSignup() {
        HIT_IN_PROGRESS=true;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ent_api_key", "YOUR_API_KEY");
                    jsonObject.put("city", registrationPojo.getCity_id());
                    jsonObject.put("email", registrationPojo.getEmail());
                    jsonObject.put("first_name", registrationPojo.getFirstName());
                    jsonObject.put("last_name", registrationPojo.getLastName());
                    // The date's slashes become dashes before reordering, so "05/03/1990" becomes
                    // "05-03-1990" and then "1990-03-05"; an unparseable date gives null.
                    jsonObject.put("dob", parseDateToyyyyMMdd(registrationPojo.getDob().replace("/","-")));
                    jsonObject.put("gender", registrationPojo.getGender());
                    jsonObject.put("country_code", registrationPojo.getCountryCode());
                    jsonObject.put("mobile", registrationPojo.getPhoneNumber());
                    jsonObject.put("profile_pic", registrationPojo.getS3_profilePic());
                    jsonObject.put("password", registrationPojo.getPassword());
                    jsonObject.put("license_pic", registrationPojo.getS3_dlFrontImg());
                    jsonObject.put("national_id", registrationPojo.getNationalId());
                    jsonObject.put("licence_expiry_date", registrationPojo.getCarLicenceExpiryDate());
                    jsonObject.put("vehicle_image", registrationPojo.getS3_vehicleImageFront());
                    jsonObject.put("img_vib", registrationPojo.getS3_vehicleImageBack());
                    jsonObject.put("img_pol", registrationPojo.getS3_vehicleImagePollution());
                    jsonObject.put("img_vins", registrationPojo.getS3_vehicleImageInsurance());
                    jsonObject.put("img_nid", registrationPojo.getS3_nationalIdFront());
                    jsonObject.put("img_nid2", registrationPojo.getS3_nationalIdBack());
                    jsonObject.put("img_clf", registrationPojo.getS3_vehicleLicenceFront());
                    jsonObject.put("insurance_expiry_date", registrationPojo.getCarLicenceExpiryDate());
                    jsonObject.put("vmake", registrationPojo.getVehicleMakeId());
                    jsonObject.put("vehicle_model", registrationPojo.getVehicleModelId());
                    jsonObject.put("license_plate_number", registrationPojo.getVehicleLicenceNo());
                    jsonObject.put("build_year", registrationPojo.getYear());
                    jsonObject.put("vehicle_color", registrationPojo.getVehicleColor());
                    jsonObject.put("vehicle_type", registrationPojo.getVehicleId());

                    OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/signupDriver", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {

                        @Override
                        public void onSuccess(String result) {
                            HIT_IN_PROGRESS=false;
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("PRE Response = " + result);
                            if (result != null && !"".equals(result)) {
                                try {
                                    JSONObject jsnResponse = new JSONObject(result);
                                    int errFlag = jsnResponse.getInt("errFlag");
                                    String errMsg = jsnResponse.getString("errMsg");
                                    // A zero errFlag means the driver was created: the counter and
                                    // pojo reset, the label goes back to Next, and the details
                                    // form is invalidated before the server message is shown.
                                    if (errFlag == 0) {
                                        SUSSCESS_UPLOADS = 0;
                                        registrationPojo = new DriverRegistrationPojo();
                                        tv_next.setText(getString(R.string.next));
                                        // The vehicle step is current at this point, so this pops
                                        // back to the details step, which the next lines then find
                                        // in the container.
                                        onBackPressed();
                                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
                                        if (currentFragment instanceof DriverDetailsRegistrartion) {
                                            ((DriverDetailsRegistrartion) currentFragment).invalidate();
                                        }
                                        Utility.showAlertDialog(getString(R.string.registration_succ), errMsg, DriverRegistrationActivity.this);
                                    } else {

                                        // A non-zero errFlag keeps all entered data and URLs; only
                                        // the server message is shown.
                                        Toast.makeText(DriverRegistrationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
                            // Clearing the flag here lets the user retry; the dialog also closes
                            // on a transport error.
                            HIT_IN_PROGRESS=false;
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    HIT_IN_PROGRESS=false;
                }

    }

    /**
     * Shows a dialog the user cannot cancel until either callback dismisses it. On a zero errFlag,
     * Gson maps the whole reply onto SignUpMasterData; otherwise the server message is toasted.
     */
    public void getPreRequisitData() {

        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_api_key", "YOUR_API_KEY");
            Utility.printLog("MESSAGE = " + jsonObject);
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/masterData", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {

                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("PRE Response = " + result);
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);
                            int errFlag = jsnResponse.getInt("errFlag");
                            String errMsg = jsnResponse.getString("errMsg");
                            Utility.printLog("HomeFrag updateMasterStatusHandler  errorFlag:" + errFlag +
                                    "  errorMsg: " + errMsg);
                            if (errFlag == 0) {
                                // Replaces the shared object rather than filling it, so fragments
                                // must read masterData from the activity instead of keeping the
                                // old reference.
                                masterData = new Gson().fromJson(jsnResponse.toString(), SignUpMasterData.class);

                            } else {
                                Toast.makeText(DriverRegistrationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks for the vehicle types of one city. On success it replaces vehicleType and asks the
     * vehicle step to show its type popup; if that step is no longer showing, the data is kept but
     * no popup appears.
     */
    public void getVehicleTypeData(String cityId) {

        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_api_key", "YOUR_API_KEY");
            jsonObject.put("ent_city", cityId);
            Utility.printLog("MESSAGE = " + jsonObject);
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/getVehicleType", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {

                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("PRE Response = " + result);
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);
                            int errFlag = jsnResponse.getInt("errFlag");
                            String errMsg = jsnResponse.getString("errMsg");
                            Utility.printLog("HomeFrag updateMasterStatusHandler  errorFlag:" + errFlag +
                                    "  errorMsg: " + errMsg);
                            if (errFlag == 0) {
                                vehicleType = new Gson().fromJson(jsnResponse.toString(), VehicleTypePojo.class);
                                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
                                if (currentFragment instanceof DriverVechilRegistration) {
                                    ((DriverVechilRegistration) currentFragment).showVechicleTypePopup();
                                }
                            } else {
                                Toast.makeText(DriverRegistrationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as getVehicleTypeData, keyed by vehicle make id: on success it replaces
     * vehicleModel and shows the model popup only while the vehicle step is current.
     */
    public void getVehicleModelData(String makeId) {

        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_api_key", "YOUR_API_KEY");
            jsonObject.put("ent_vehicle_make_id", makeId);
            Utility.printLog("MESSAGE = " + jsonObject);
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10/services/services_test.php/getVehicleModel", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {

                @Override
                public void onSuccess(String result) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.printLog("PRE Response = " + result);
                    if (result != null && !"".equals(result)) {
                        try {
                            JSONObject jsnResponse = new JSONObject(result);
                            int errFlag = jsnResponse.getInt("errFlag");
                            String errMsg = jsnResponse.getString("errMsg");
                            Utility.printLog("HomeFrag updateMasterStatusHandler  errorFlag:" + errFlag +
                                    "  errorMsg: " + errMsg);
                            if (errFlag == 0) {
                                vehicleModel = new Gson().fromJson(jsnResponse.toString(), VehicleModelPojo.class);
                                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_signup_container);
                                if (currentFragment instanceof DriverVechilRegistration) {

                                    ((DriverVechilRegistration) currentFragment).showVechicleModelPopup();
                                }
                            } else {
                                Toast.makeText(DriverRegistrationActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fixes the nine-entry upload order that the index switch in uploadPicToAmazon depends on. The
     * dialog shown here stays open until an upload error, a missing network or the sign-up reply
     * closes it.
     */
    private void makeAmazonUploadQueue() {
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();
        ArrayList<String> UploadStrings = new ArrayList<>();
        UploadStrings.add(registrationPojo.getProfilePic());
        UploadStrings.add(registrationPojo.getNationalIdFront());
        UploadStrings.add(registrationPojo.getNationalIdBack());
        UploadStrings.add(registrationPojo.getVehicleImageFront());
        UploadStrings.add(registrationPojo.getVehicleImageBack());
        UploadStrings.add(registrationPojo.getvehicleImagePollution());
        UploadStrings.add(registrationPojo.getvehicleImageInsurance());
        UploadStrings.add(registrationPojo.getVehicleLicenceFront());
        UploadStrings.add(registrationPojo.getDlFrontImg());
        uploadPicToAmazon(UploadStrings);
    }


    /**
     * Turns a day-month-year string into year-month-day, returning null when parsing fails.
     * SimpleDateFormat is lenient by default, so "31-02-1990" rolls over and comes out as
     * "1990-03-03".
     */
    public String parseDateToyyyyMMdd(String time) {
        String inputPattern = "dd-MM-yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
