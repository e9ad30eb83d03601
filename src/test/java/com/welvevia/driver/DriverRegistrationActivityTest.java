/*
 * Drives the driver sign-up screen end to end under Robolectric, starting each test at the splash
 * screen, following its sign-up link and waiting until the registration activity has loaded its
 * master data. Helper methods stand in for the user: photo answers the image picker and the crop
 * screen with a generated bitmap, choose and pickDate work the dialogs, and next presses the step
 * button and drains the main looper. The first test walks both steps, fails on purpose twice (an
 * unreachable server, then no network), then succeeds and checks what the backend stored. The
 * second checks that each press reports only the first broken rule. Both tests rely on backend and
 * waitFor, which they inherit from AppTest.
 */
package com.welvevia.driver;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welvevia.AppTest;
import com.welvevia.R;
import com.welvevia.fragments.DriverDetailsRegistrartion;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverRegistrationActivityTest extends AppTest {

    /**
     * Reassigned when photo recreates the activity, so every helper must read the current instance
     * through this field rather than keep its own reference.
     */
    private DriverRegistrationActivity reg;
    /**
     * Kept so photo can recreate the same activity while a picker is open.
     */
    private ActivityController<DriverRegistrationActivity> controller;
    /**
     * When true, photo recreates the activity after the picker is launched and before its result
     * arrives. The result then goes to the new instance.
     */
    private boolean recreateWhilePicking;

    /** The phone's media store: a camera intent's file:// output is scanned first (targetSdk below 30); it answers with the file. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * Echoes the path given as arg back as a file Uri under EXTRA_STREAM, whatever method name
         * is passed.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true lets the provider count as loaded; the data methods below do nothing and
         * return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void openSignUpFromSplash() throws Exception {
        // Registered under the "media" authority before any activity is built, so calls the app
        // makes to that authority reach this provider.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // Granting these permissions up front keeps runtime permission prompts from interrupting
        // the picker flows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sign-up is reached the way a user reaches it: the intent the splash started on the click
        // is the one that launches the registration activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_sign_up).performClick();
        controller = Robolectric.buildActivity(DriverRegistrationActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        reg = controller.get();
        // Master data arrives asynchronously, and the choosers that fillVehicle opens need it, so
        // every test waits here.
        waitFor(() -> reg.masterData.getData() != null);
    }

    /** Taps a photo slot, answers the camera or the gallery with a new picture, then runs the crop the app asks for. */
    private void photo(int slot, boolean gallery) throws Exception {
        // The slot click must show the picker dialog before its camera or gallery option can be
        // clicked, and getNextStartedActivityForResult consumes the launched intent.
        reg.findViewById(slot).performClick();
        ShadowDialog.getLatestDialog().findViewById(gallery ? R.id.tv_image_pckr_gallery : R.id.tv_image_pckr_camera).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
        if (recreateWhilePicking) { // the phone drops the app while the camera is open
            reg = controller.recreate().get();
            waitFor(() -> reg.masterData.getData() != null);
        }
        // For the camera, the picture must be written to the file the app named in EXTRA_OUTPUT.
        // For the gallery, it goes to the app's files directory and is returned as the result's
        // data Uri.
        File image = gallery ? new File(reg.getFilesDir(), "gallery.png")
                : new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The bitmap is 40 by 30, not square, so the square upload the first test checks can only
        // come from the crop step.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera result carries no data intent, so the app has to find the picture through its
        // own output path.
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(image)) : null);
        // The app answers the picked image by launching the crop screen. That activity is only
        // created, and its result code and intent are passed back unchanged.
        Intent crop = shadowOf(reg).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).create().get();
        shadowOf(reg).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Taps a chooser field and picks the row at index once the list (maybe from the server) shows. */
    private void choose(int field, int index) throws Exception {
        // The earlier dialog is remembered so the wait below can tell the new chooser from a stale
        // one, because a list fetched from the server appears only later.
        Dialog before = ShadowDialog.getLatestDialog();
        reg.findViewById(field).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.chooser_lay) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.chooser_lay)).getChildAt(index).findViewById(R.id.list_tag_lay).performClick();
    }

    /**
     * The month is zero-based, as DatePickerDialog.updateDate expects.
     */
    private void pickDate(int field, int year, int month, int day) {
        reg.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener the button posted, so the field holds the new text before
        // callers assert on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String text) {
        ((EditText) reg.findViewById(field)).setText(text);
    }

    private String text(int view) {
        return ((TextView) reg.findViewById(view)).getText().toString();
    }

    /**
     * String.valueOf turns a field with no error into the text "null", so an absent error fails an
     * assertion instead of throwing.
     */
    private String error(int field) {
        return String.valueOf(((EditText) reg.findViewById(field)).getError());
    }

    /**
     * The same button reads Next on step one and Sign up on step two, so this helper advances or
     * submits depending on the step.
     */
    private void next() {
        reg.findViewById(R.id.activity_register_driver_next_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Photos, country code and date are left unset for callers. Password and confirmation are
     * separate parameters so a mismatch can be tested.
     */
    private void fillDetails(String password, String confirm) {
        type(R.id.et_fname, "Sam");
        type(R.id.et_lname, "Rider");
        type(R.id.et_email, "sam@example.com");
        type(R.id.et_phone_number, "5550199");
        type(R.id.et_your_password, password);
        type(R.id.et_confirm_password, confirm);
        type(R.id.et_national_id_passport_number, "NID-77");
    }

    /**
     * Every chooser takes its first row. The first test's form checks show those rows send city
     * and vehicle type 1 and vehicle model 11.
     */
    private void fillVehicle() throws Exception {
        type(R.id.et_licencePlate, "XYZ-987");
        choose(R.id.et_city, 0);
        choose(R.id.et_vehicleType, 0);
        choose(R.id.et_vehicleMake, 0);
        choose(R.id.et_vehicleModel, 0);
        choose(R.id.et_vehicleYear, 0);
        choose(R.id.et_color, 0);
    }

    @Test
    public void newDriverRegistersWithPhotosAndLandsOnTheServer() throws Exception {
        // Only the profile photo goes through recreation; later photos are picked on a stable
        // activity.
        recreateWhilePicking = true;
        photo(R.id.iv_profile_pic, false);
        recreateWhilePicking = false;
        fillDetails("secret123", "secret123");
        // The country picker is a fragment found by its tag, and its list rows are clicked by
        // position.
        reg.findViewById(R.id.rl_country_code_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView countries = (ListView) reg.getSupportFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER").getView()
                .findViewById(R.id.country_picker_listview);
        countries.performItemClick(null, 6, 6); // India
        assertEquals("+91", text(R.id.tv_selected_country_code));
        // The flag is checked by the drawable resource it was created from.
        assertEquals(R.drawable.flag_in, shadowOf(reg.findViewById(R.id.iv_flag).getBackground()).getCreatedFromResId());
        pickDate(R.id.et_DOB, 1990, 1, 1);
        // Month index 1 is the second month, and the field shows day, month and year with slashes.
        assertEquals("01/02/1990", text(R.id.et_DOB));
        photo(R.id.iv_national_identity_front, true);
        photo(R.id.iv_national_identity_back, false);
        // With every step-one rule met, the button changes to its sign-up label.
        next();
        assertEquals("Sign up", text(R.id.activity_register_driver_next_tv));

        fillVehicle();
        // Going back to step one must keep the typed name and the chosen country and flag.
        reg.findViewById(R.id.activity_register_driver_pre_tv).performClick();
        assertEquals("Sam", text(R.id.et_fname));
        assertEquals("+91", text(R.id.tv_selected_country_code));
        assertEquals(R.drawable.flag_in, shadowOf(reg.findViewById(R.id.iv_flag).getBackground()).getCreatedFromResId());
        next();
        // Going forward again must keep the vehicle choices made before going back.
        assertEquals("Corolla", text(R.id.et_vehicleModel));
        // Month index 0 later reaches the form as month 01 in the insurance expiry date.
        pickDate(R.id.et_exp_date, 2030, 0, 15);
        // These six slots, plus the profile and two national ID photos, make the nine uploads
        // counted below.
        for (int slot : new int[]{R.id.iv_vehicleImageFront, R.id.iv_vehicleImageBlack, R.id.iv_vehicleImagePollution,
                R.id.iv_vehicleImageInsurance, R.id.iv_car_licence_front, R.id.iv_dl_licence_front}) {
            photo(slot, false);
        }

        String server = System.getProperty("welvevia.server");
        // The server address points at a port where nothing listens. The finally block restores it
        // even if the wait fails, so later tests are not affected.
        System.setProperty("welvevia.server", "127.0.0.1:1"); // the storage can't be reached
        try {
            next();
            waitFor(() -> reg.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("welvevia.server", server);
        }
        assertNoProgressShows();
        // The failure happens before any photo reaches storage.
        assertTrue(backend.uploads().isEmpty());

        ConnectivityManager cm = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the nine uploads still reach the backend, but no driver record
        // exists yet.
        shadowOf(cm).setActiveNetworkInfo(null);
        next();
        waitFor(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNoProgressShows();
        assertEquals(9, backend.uploads().size());
        assertNull(backend.driver("sam@example.com"));

        // With the saved network restored, the third press succeeds.
        shadowOf(cm).setActiveNetworkInfo(network);
        next();
        waitFor(() -> "Registration successful".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        JsonObject form = backend.driver("sam@example.com").getAsJsonObject("signup");
        assertEquals("Sam", form.get("first_name").getAsString());
        assertEquals("+91", form.get("country_code").getAsString());
        assertEquals("1990-02-01", form.get("dob").getAsString());
        assertEquals("1", form.get("city").getAsString());
        assertEquals("1", form.get("vehicle_type").getAsString());
        assertEquals("11", form.get("vehicle_model").getAsString());
        assertEquals("XYZ-987", form.get("license_plate_number").getAsString());
        assertEquals("2030-01-15", form.get("insurance_expiry_date").getAsString());
        List<String> stored = new ArrayList<>();
        // Form fields are listed in upload order, and each stored public URL is rewritten into the
        // bucket-key form the backend uses as a key.
        for (String f : new String[]{"profile_pic", "img_nid", "img_nid2", "vehicle_image", "img_vib", "img_pol", "img_vins", "img_clf", "license_pic"}) {
            stored.add(form.get(f).getAsString().replace("https://example-bucket.s3.example/", "example-bucket/"));
        }
        // Comparing ordered lists checks both which photos were stored and their order.
        assertEquals(stored, new ArrayList<>(backend.uploads().keySet()));
        Bitmap uploaded = BitmapFactory.decodeByteArray(backend.uploads().get(stored.get(0)), 0, backend.uploads().get(stored.get(0)).length);
        // The profile upload decodes as a square, although its source picture was 40 by 30.
        assertEquals(uploaded.getWidth(), uploaded.getHeight());

        // After success, the screen resets to an empty step one with the Next label.
        assertTrue(reg.getSupportFragmentManager().findFragmentById(R.id.frame_signup_container) instanceof DriverDetailsRegistrartion);
        assertEquals("", text(R.id.et_fname));
        assertEquals("Next", text(R.id.activity_register_driver_next_tv));
    }

    @Test
    public void nextAndSignUpReportOnlyTheFirstBrokenRule() throws Exception {
        // The password is too short and does not match, yet the first complaint is the missing
        // profile photo, because only the first broken rule is reported.
        fillDetails("secret", "other12");
        next();
        assertEquals("Please add your profile photo.", ShadowToast.getTextOfLatestToast());
        ImageView profile = (ImageView) reg.findViewById(R.id.iv_profile_pic);
        photo(R.id.iv_profile_pic, true);
        // A picked photo replaces the default drawable, and the picker's remove option restores
        // it.
        assertNotEquals(R.drawable.my_profile_default_image, shadowOf(profile.getDrawable()).getCreatedFromResId());
        reg.findViewById(R.id.iv_profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_pckr_remove).performClick();
        assertEquals(R.drawable.my_profile_default_image, shadowOf(profile.getDrawable()).getCreatedFromResId());
        // The toast is reset so the next assertion sees a new toast, not the one already shown.
        ShadowToast.reset();
        next();
        assertEquals("Please add your profile photo.", ShadowToast.getTextOfLatestToast());

        photo(R.id.iv_profile_pic, false);
        next();
        // Six characters fail the length rule, which is checked before the match rule.
        assertEquals("The password must be longer than 6 characters.", error(R.id.et_your_password));
        // Eight characters pass the length rule, so the mismatch is reported next.
        type(R.id.et_your_password, "secret12");
        next();
        assertEquals("The passwords do not match.", error(R.id.et_your_password));
        type(R.id.et_confirm_password, "secret12");
        next();
        assertEquals("Please add a photo of the front of your national ID.", ShadowToast.getTextOfLatestToast());
        // Typed digits get slashes after the day and month. Seven digits give a short year, and
        // that does not stop the step at the press below.
        type(R.id.et_DOB, "3112198");
        assertEquals("31/12/198", text(R.id.et_DOB));
        photo(R.id.iv_national_identity_front, false);
        photo(R.id.iv_national_identity_back, false);
        next();
        assertEquals("Sign up", text(R.id.activity_register_driver_next_tv));
        photo(R.id.iv_vehicleImageFront, false);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone, a file that is gone decodes to nothing
        // Deleting the back ID picture on disk makes step one, when shown again, find no photo
        // there.
        assertTrue(new File(reg.registrationPojo.getNationalIdBack()).delete());
        reg.findViewById(R.id.activity_register_driver_pre_tv).performClick(); // step 1 comes back without the photo
        shadowOf(Looper.getMainLooper()).idle();
        next();
        assertEquals("Please add a photo of the back of your national ID.", ShadowToast.getTextOfLatestToast());
        photo(R.id.iv_national_identity_back, false);
        assertTrue(new File(reg.registrationPojo.getVehicleImageFront()).delete());
        // The first press moves to step two. The second reports the unchosen city before the
        // missing vehicle photo file.
        next();
        next();
        assertEquals("Please select a city.", error(R.id.et_city));
        fillVehicle();
        // A plate of only a space counts as empty.
        type(R.id.et_licencePlate, " ");
        next();
        assertEquals("Please enter the vehicle licence plate number.", error(R.id.et_licencePlate));
        type(R.id.et_licencePlate, "XYZ-987");
        next();
        // The deleted front vehicle photo is reported only after every field rule passes, and
        // nothing has been uploaded.
        assertEquals("Please add a photo of the front of the vehicle.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.uploads().isEmpty());
    }
}
