/*
 * Provides a driver registration step that collects personal details and three images. It mirrors
 * all of them into the registrationPojo of the hosting DriverRegistrationActivity. saveValues
 * copies the fields into the pojo on every click, and setPreviouslyFilledValues copies them back
 * on every onResume, so the pojo holds the state across view recreation. Image picking is handed
 * to the activity's imagePicker with a slot constant. Stored image paths are decoded, scaled and,
 * for the profile photo, cut into a circle by setImage. The host activity must be
 * DriverRegistrationActivity, or the casts throw.
 */
package com.welvevia.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.R;
import com.welvevia.country_picker.CountryPicker;
import com.welvevia.country_picker.CountryPickerListener;
import com.welvevia.driver.DriverRegistrationActivity;
import com.welvevia.utility.DateInputMask;
import com.welvevia.utility.DatePicker;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Pattern;

public class DriverDetailsRegistrartion extends Fragment implements View.OnClickListener {

    /**
     * Kept between onCreateView calls so the previous view can be detached from its old parent
     * before a new one is inflated.
     */
    private View view;
    private TextView countryCode, heading;
    private EditText etFName, etLName, etEmail, etPhoneNumber,
            etYourPassword, etConfirmPassword, etNationalId, etDob;
    private ImageView iv_national_id_front, iv_national_id_back, ivProfilePic;
    private RadioButton radioMale, radioFemale;
    private ImageView flag;
    /**
     * Remembers the last chosen flag so onResume can restore it; 0 (none chosen yet) and -1
     * (lookup failed in getResId) are both skipped by the greater-than-zero check.
     */
    private int flagId;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        view = inflater.inflate(R.layout.fragment_driver_details_registration, container, false);
        // Created on every onCreateView with the host activity as its context.
        sessionManager = new SessionManager(getActivity());
        initLayout(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refills every view from the pojo each time the fragment resumes, so anything saveValues
        // stored reappears after a dialog, image picker or view recreation.
        setPreviouslyFilledValues();
    }

    private void initLayout(View view) {

        // Loaded once per initLayout call and applied to the heading, country code, all text
        // fields and both radio buttons.
        Typeface latoRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        heading = (TextView) view.findViewById(R.id.tv_heading_top_flow);
        heading.setTypeface(latoRegular);

        flag = (ImageView) view.findViewById(R.id.iv_flag);
        countryCode = (TextView) view.findViewById(R.id.tv_selected_country_code);
        countryCode.setTypeface(latoRegular);
        RelativeLayout countryPickerLayout = (RelativeLayout) view.findViewById(R.id.rl_country_code_picker);
        countryPickerLayout.setOnClickListener(this);

        ivProfilePic = (ImageView) view.findViewById(R.id.iv_profile_pic);
        ivProfilePic.setOnClickListener(this);
        iv_national_id_front = (ImageView) view.findViewById(R.id.iv_national_identity_front);
        iv_national_id_front.setOnClickListener(this);
        iv_national_id_back = (ImageView) view.findViewById(R.id.iv_national_identity_back);
        iv_national_id_back.setOnClickListener(this);

        etFName = (EditText) view.findViewById(R.id.et_fname);
        etFName.setTypeface(latoRegular);
        etLName = (EditText) view.findViewById(R.id.et_lname);
        etLName.setTypeface(latoRegular);
        etEmail = (EditText) view.findViewById(R.id.et_email);
        etEmail.setTypeface(latoRegular);
        etPhoneNumber = (EditText) view.findViewById(R.id.et_phone_number);
        etPhoneNumber.setTypeface(latoRegular);

        etYourPassword = (EditText) view.findViewById(R.id.et_your_password);
        etYourPassword.setTypeface(latoRegular);
        etConfirmPassword = (EditText) view.findViewById(R.id.et_confirm_password);
        etConfirmPassword.setTypeface(latoRegular);
        etNationalId = (EditText) view.findViewById(R.id.et_national_id_passport_number);
        etNationalId.setTypeface(latoRegular);
        etDob = (EditText) view.findViewById(R.id.et_DOB);
        etDob.setTypeface(latoRegular);
        etDob.setOnClickListener(this);

        // Constructed only for its effect on etDob; the reference is not kept.
        new DateInputMask(etDob);

        radioMale = (RadioButton) view.findViewById(R.id.radioMale);
        radioMale.setTypeface(latoRegular);
        radioFemale = (RadioButton) view.findViewById(R.id.radioFemale);
        radioFemale.setTypeface(latoRegular);
    }

    @Override
    public void onClick(View view) {
        // Runs before the click is dispatched, so the pojo holds the current input before a dialog
        // or picker takes over and the next onResume refills the fields from it.
        saveValues();
        switch (view.getId()) {
            case R.id.rl_country_code_picker:
                showDialoagforcountrypicker();
                break;
            case R.id.et_DOB:
                DatePicker datePicker = new DatePicker(getActivity(), new DatePicker.DateCallBack() {
                    @Override
                    public void onDateSet(String date, long timein_millies) {
                        // The picker returns yyyy-MM-dd, which is shown as dd/MM/yyyy; for
                        // example, "1990-05-17" is shown as "17/05/1990".
                        etDob.setText(Utility.changeDateTimeFormate(date, "yyyy-MM-dd", "dd/MM/yyyy"));
                    }
                }, Utility.getCurrentDate(), 62);
                datePicker.show();
                break;
            case R.id.iv_profile_pic:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).PROFILE_PIC);
                break;
            case R.id.iv_national_identity_front:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).NATIONAL_ID_FRONT);
                break;
            case R.id.iv_national_identity_back:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).NATIONAL_ID_BACK);
                break;
        }
    }

    /**
     * Checks run in a fixed else-if order and only the first failure is reported. Text-field
     * failures set an error on that EditText and focus it, while image failures, which leave
     * viewToLooseFocus null, show a Toast instead.
     */
    public boolean validateValues() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        View viewToLooseFocus = null;
        String errorMessage = "";
        boolean isValidate = true;
        if (((DriverRegistrationActivity) getActivity()).registrationPojo.getProfilePic().equalsIgnoreCase("")) {
            errorMessage = getResources().getString(R.string.alert_profile_pic);
            isValidate = false;
        } else if (etFName.getText().toString().trim().length() <= 0) {
            viewToLooseFocus = etFName;
            errorMessage = getResources().getString(R.string.alert_first_name);
            isValidate = false;
        } else if (etLName.getText().toString().trim().length() <= 0) {
            viewToLooseFocus = etLName;
            errorMessage = getResources().getString(R.string.alert_last_name);
            isValidate = false;
        } else if (etPhoneNumber.getText().toString().trim().length() <= 0) {
            viewToLooseFocus = etPhoneNumber;
            errorMessage = getResources().getString(R.string.alert_mobile_number);
            isValidate = false;
        } else if (etYourPassword.getText().toString().trim().length() <= 6) {
            viewToLooseFocus = etYourPassword;
            errorMessage = getResources().getString(R.string.alert_password);
            isValidate = false;
        } else if (etConfirmPassword.getText().toString().trim().length() <= 6) {
            viewToLooseFocus = etConfirmPassword;
            errorMessage = getResources().getString(R.string.alert_password);
            isValidate = false;
        } else if (!etYourPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            viewToLooseFocus = etYourPassword;
            errorMessage = getResources().getString(R.string.alert_your_password);
            isValidate = false;
        } else if (etNationalId.getText().toString().trim().length() <= 0) {
            viewToLooseFocus = etNationalId;
            errorMessage = getResources().getString(R.string.alert_national_id);
            isValidate = false;
        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getProfilePic().equalsIgnoreCase("")) {
            errorMessage = getResources().getString(R.string.alert_profile_pic);
            isValidate = false;
        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdFront().equalsIgnoreCase("")) {
            errorMessage = getResources().getString(R.string.alert_national_id_front);
            isValidate = false;
        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdBack().equalsIgnoreCase("")) {
            errorMessage = getResources().getString(R.string.alert_national_id_back);
            isValidate = false;
        }
        if (!isValidate) {
            if (viewToLooseFocus != null) {
                ((EditText) viewToLooseFocus).setError(errorMessage);
                viewToLooseFocus.requestFocus();
            } else {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
        return isValidate;
    }

    /**
     * Stores trimmed text for the typed fields but stores date of birth and country code exactly
     * as shown; the confirm field is not stored, since setPreviouslyFilledValues refills it from
     * the password.
     */
    public void saveValues() {
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setFirstName(etFName.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setLastName(etLName.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setEmail(etEmail.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setPhoneNumber(etPhoneNumber.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setPassword(etYourPassword.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setNationalId(etNationalId.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setDob(etDob.getText().toString());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setCountryCode(countryCode.getText().toString());
        // Gender is "1" only when male is checked; with female checked, or neither, it is "2".
        if (radioMale.isChecked()) {
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setGender("1");
        } else {
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setGender("2");
        }
    }

    /**
     * The type is matched against the activity's three slot constants; any other value changes
     * nothing. Clearing the background leaves only the new bitmap visible.
     */
    public void onImageRecieved(Bitmap circleBitmap, int IMAGE_TYPE) {
        if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).PROFILE_PIC) {
            ivProfilePic.setImageBitmap(circleBitmap);
            ivProfilePic.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_FRONT) {
            iv_national_id_front.setImageBitmap(circleBitmap);
            iv_national_id_front.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_BACK) {
            iv_national_id_back.setImageBitmap(circleBitmap);
            iv_national_id_back.setBackgroundDrawable(null);
        }
    }

    /**
     * Restores the placeholder and blanks the stored path, so validateValues reports the slot as
     * missing and setPreviouslyFilledValues skips it.
     */
    public void onImageRemoved(int IMAGE_TYPE) {
        if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).PROFILE_PIC) {
            ivProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.my_profile_default_image));
            ivProfilePic.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setProfilePic("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_FRONT) {
            iv_national_id_front.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_national_id_front.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setNationalIdFront("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_BACK) {
            iv_national_id_back.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_national_id_back.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setNationalIdBack("");
        }
    }


    public void showDialoagforcountrypicker() {
        // The listener is attached after show and is called when a country is chosen; the dialog
        // closes itself from inside the callback.
        final CountryPicker picker = CountryPicker.newInstance(getResources().getString(R.string.select_country));

        picker.show(getActivity().getSupportFragmentManager(), "COUNTRY_CODE_PICKER");

        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                // Lower-casing with Locale.ENGLISH keeps the name independent of the device
                // locale; for example, code "IN" becomes "flag_in".
                String drawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                flagId = getResId(drawableName);
                flag.setBackgroundResource(flagId);
                countryCode.setText(dialCode); // Set the value
                picker.dismiss();
            }
        });
    }

    // Looks up a drawable id by its field name in R.drawable; -1 if not found
    public static int getResId(String drawableName) {
        try {
            Class<R.drawable> res = R.drawable.class;
            // getField finds a public field by name, and getInt(null) reads it because R.drawable
            // fields are static.
            Field field = res.getField(drawableName);
            return field.getInt(null);
        } catch (Exception e) {
            Log.e("CountryCodePicker", "Failure to get drawable id.", e);
        }
        return -1;
    }


    private void setPreviouslyFilledValues() {

        // An image is reloaded only when its stored path is non-empty.
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getProfilePic().equalsIgnoreCase("")) {
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getProfilePic(), ((DriverRegistrationActivity) getActivity()).PROFILE_PIC);
        }
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdFront().equalsIgnoreCase("")) {
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdFront(), ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_FRONT);
        }
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdBack().equalsIgnoreCase("")) {
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalIdBack(), ((DriverRegistrationActivity) getActivity()).NATIONAL_ID_BACK);
        }

        etFName.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getFirstName());
        etLName.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getLastName());
        etEmail.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getEmail());
        etPhoneNumber.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getPhoneNumber());
        etYourPassword.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getPassword());
        etNationalId.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getNationalId());

        // The confirm field is filled from the saved password, so both match after a resume.
        etConfirmPassword.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getPassword());

        etDob.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getDob());
        countryCode.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getCountryCode());
        // The flag is restored only when a country was picked successfully in this fragment
        // instance.
        if (flagId > 0) {
            flag.setBackgroundResource(flagId);
        }


        // Only "1" checks male; any other stored value, including an empty one, checks female.
        if (((DriverRegistrationActivity) getActivity()).registrationPojo.getGender().equalsIgnoreCase("1")) {
            radioMale.setChecked(true);
        } else {
            radioFemale.setChecked(true);
        }
    }

    private void setImage(String imagePath, int SELECTED_IMAGE_TYPE) {
        // The path is parsed as a Uri and its path part is used, so a file URI or a plain path
        // both resolve to the file on disk.
        File imgFile = new File(Uri.parse(imagePath).getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
        if (bitmap == null) { // the file is gone: the slot asks for the photo again
            onImageRemoved(SELECTED_IMAGE_TYPE);
            return;
        }

        // All three slots are scaled to the default profile image's minimum size, whatever the
        // source dimensions.
        bitmap = Bitmap.createScaledBitmap(bitmap, getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumWidth(), getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumHeight(), true);
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (SELECTED_IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).PROFILE_PIC) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            Canvas c = new Canvas(circleBitmap);
            // The shader paints the scaled bitmap only inside a circle centred on the image, with
            // radius half the width, on a transparent ARGB_8888 bitmap. For a 120 by 120 image,
            // the circle is centred at 60,60 with radius 60 and the corners stay transparent.
            c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
            onImageRecieved(circleBitmap, SELECTED_IMAGE_TYPE);
        } else {
            onImageRecieved(bitmap, SELECTED_IMAGE_TYPE);
        }

    }

    /**
     * Resets the views to placeholders, empty text and male without touching the pojo, so the next
     * onResume refills them from whatever the pojo still holds.
     */
    public void invalidate() {
        ivProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.my_profile_default_image));
        ivProfilePic.setBackgroundDrawable(null);

        iv_national_id_front.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
        iv_national_id_front.setBackgroundDrawable(null);

        iv_national_id_back.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
        iv_national_id_back.setBackgroundDrawable(null);

        etFName.setText("");
        etLName.setText("");
        etEmail.setText("");
        etPhoneNumber.setText("");
        etYourPassword.setText("");
        etNationalId.setText("");
        etConfirmPassword.setText("");
        etDob.setText("");
        radioMale.setChecked(true);
    }
}
