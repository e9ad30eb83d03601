/*
 * Drives the vehicle-and-licence step of driver registration as a Fragment whose form state lives
 * in the host DriverRegistrationActivity's registrationPojo, not in the fragment. Each click first
 * copies the typed text into that pojo, and each onResume copies it back and reloads any stored
 * image paths, so values survive a trip to the image picker. Image slots call the activity's
 * imagePicker with a slot constant, and onImageRecieved and onImageRemoved use the same constants
 * to pick the view. City, make, year and colour open a ListChooserPopup directly, while type and
 * model ask the activity for data keyed by the chosen city or make id. validateValues reports only
 * the first missing value.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvevia.R;
import com.welvevia.driver.DriverRegistrationActivity;
import com.welvevia.pojo.ChooserTagPojo;
import com.welvevia.utility.DatePicker;
import com.welvevia.utility.ListChooserPopup;
import com.welvevia.utility.SessionManager;
import com.welvevia.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every method casts getActivity() to DriverRegistrationActivity, so a different host makes these
 * casts throw ClassCastException.
 */
public class DriverVechilRegistration extends Fragment implements View.OnClickListener {
    /**
     * The nine image slots. Each is matched to one activity constant in onClick, onImageRecieved,
     * onImageRemoved and setPreviouslyFilledValues, so a new slot needs a branch in all four.
     */
    private ImageView iv_vehicleImageFront, iv_vehicleImageBlack, iv_vehicleImageInsurance, iv_vehicleImagePollution, iv_vehicleInspection, iv_car_licence_front, iv_car_licence_back, iv_dl_licence_front, iv_dl_licence_back;
    /**
     * These fields mirror registrationPojo. setPreviouslyFilledValues writes them from it and
     * saveValues writes them back.
     */
    private EditText et_vehicleType, et_vehicleMake, et_vehicleModel, et_vehicleYear, et_city, et_color, et_licencePlate, et_dl_exp_date, et_exp_date;
    private TextView heading;
    private SessionManager sessionManager;
    /**
     * Keeps the last inflated root between onCreateView calls so that it can be detached from its
     * old parent before a fresh layout replaces it.
     */
    private View view;


    /**
     * Inflates a new layout on every call and rebinds all fields to it. Values are not kept in the
     * views; onResume refills them from registrationPojo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            // Detach the previously created view from its old parent.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.driver_vehicle_registartion, container, false);
        sessionManager = new SessionManager(getActivity());
        initLayout(view);
        return view;
    }

    /**
     * Runs after the view exists and again whenever the fragment comes back, for example after the
     * image picker closes. Without it, the rebuilt fields would show empty even though the pojo
     * holds data.
     */
    @Override
    public void onResume() {
        super.onResume();
        setPreviouslyFilledValues();
    }

    /**
     * Binds every view and registers this fragment as the single click listener. onClick then
     * dispatches by view id.
     */
    private void initLayout(View view) {
        // The Lato font is loaded from assets on each initLayout call and applied to the heading
        // and the text fields that are set below.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        heading = view.findViewById(R.id.heading);
        heading.setTypeface(typeface);
        iv_vehicleInspection = view.findViewById(R.id.iv_vehicleInspection);
        // Each image view only triggers a picker request. The picked bitmap arrives later through
        // onImageRecieved.
        iv_vehicleInspection.setOnClickListener(this);
        iv_vehicleImageFront = view.findViewById(R.id.iv_vehicleImageFront);
        iv_vehicleImageFront.setOnClickListener(this);
        iv_vehicleImageBlack = view.findViewById(R.id.iv_vehicleImageBlack);
        iv_vehicleImageBlack.setOnClickListener(this);
        iv_vehicleImagePollution = view.findViewById(R.id.iv_vehicleImagePollution);
        iv_vehicleImagePollution.setOnClickListener(this);
        iv_vehicleImageInsurance = view.findViewById(R.id.iv_vehicleImageInsurance);
        iv_vehicleImageInsurance.setOnClickListener(this);
        iv_car_licence_front = view.findViewById(R.id.iv_car_licence_front);
        iv_car_licence_front.setOnClickListener(this);
        iv_car_licence_back = view.findViewById(R.id.iv_car_licence_back);
        iv_car_licence_back.setOnClickListener(this);
        iv_dl_licence_front = view.findViewById(R.id.iv_dl_licence_front);
        iv_dl_licence_front.setOnClickListener(this);
        iv_dl_licence_back = view.findViewById(R.id.iv_dl_licence_back);
        iv_dl_licence_back.setOnClickListener(this);
        et_city = view.findViewById(R.id.et_city);
        et_city.setTypeface(typeface);
        et_vehicleType = view.findViewById(R.id.et_vehicleType);
        et_vehicleType.setTypeface(typeface);
        et_vehicleMake = view.findViewById(R.id.et_vehicleMake);
        et_vehicleMake.setTypeface(typeface);
        et_vehicleModel = view.findViewById(R.id.et_vehicleModel);
        et_vehicleModel.setTypeface(typeface);
        et_vehicleYear = view.findViewById(R.id.et_vehicleYear);
        et_vehicleYear.setTypeface(typeface);
        et_color = view.findViewById(R.id.et_color);
        et_color.setTypeface(typeface);
        et_licencePlate = view.findViewById(R.id.et_licencePlate);
        et_licencePlate.setTypeface(typeface);
        et_exp_date = view.findViewById(R.id.et_exp_date);
        et_exp_date.setTypeface(typeface);
        et_dl_exp_date = view.findViewById(R.id.et_dl_exp_date);
        et_dl_exp_date.setOnClickListener(this);
        // The remaining fields act as picker buttons: a click opens a chooser or date dialog.
        // et_licencePlate has no click handler, so its text reaches the pojo only through
        // saveValues.
        et_city.setOnClickListener(this);
        et_vehicleType.setOnClickListener(this);
        et_vehicleMake.setOnClickListener(this);
        et_vehicleModel.setOnClickListener(this);
        et_vehicleYear.setOnClickListener(this);
        et_color.setOnClickListener(this);
        et_exp_date.setOnClickListener(this);
        et_dl_exp_date.setOnClickListener(this);


    }

    /**
     * Single entry point for every registered view. The switch picks the picker, chooser or data
     * request that matches the tapped id.
     */
    @Override
    public void onClick(View v) {
        // Saving must come first. onResume rewrites every field from registrationPojo, so typed
        // text such as the licence plate would be lost on return from the image picker if it were
        // not stored before leaving.
        saveValues();

        switch (v.getId()) {

            // Image cases pass the activity's slot constant unchanged. The same constant later
            // selects the view in onImageRecieved and onImageRemoved.
            case R.id.iv_vehicleInspection:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).VEHICLE_INSPECTION);
                break;

            case R.id.iv_vehicleImageFront:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_FRONT);
                break;

            case R.id.iv_vehicleImageBlack:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_BACK);

                break;

            case R.id.iv_vehicleImagePollution:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_POLLUTION);
                break;

            case R.id.iv_vehicleImageInsurance:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_INSURANCE);
                break;

            case R.id.iv_car_licence_front:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).CAR_LICENCE_FRONT);
                break;

            case R.id.iv_car_licence_back:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).CAR_LICENCE_BACK);

                break;

            case R.id.iv_dl_licence_front:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).DL_FRONT);

                break;

            case R.id.iv_dl_licence_back:
                ((DriverRegistrationActivity) getActivity()).imagePicker(((DriverRegistrationActivity) getActivity()).DL_BACK);
                break;


            case R.id.et_city:
                // City, type, make, model, year and colour share this gate. While
                // masterData.getData() is null, only getPreRequisitData is called and nothing
                // opens on this tap, so the user has to tap again afterwards.
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // Lists the city entries from masterData. The chosen name goes to both the
                    // field and the pojo, and the id goes to city_id.
                    ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.city), new ListChooserPopup.ListChooserCallback() {
                        @Override
                        public void chooserCallback(ChooserTagPojo tag) {
                            et_city.setText(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setCity(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setCity_id(tag.getId());
                            // The vehicle type list is fetched per city_id, so a new city clears
                            // the type name and id to stop a type from another city from staying
                            // selected.
                            et_vehicleType.setText("");
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleType("");
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleId("");

                        }
                    }, 111, ((DriverRegistrationActivity) getActivity()).masterData);
                    listChooserPopup.showPopup();
                }

                ((EditText) v).setError(null);
                break;


            case R.id.et_vehicleType:
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // Without a city there is no city_id to fetch types for. validateValues checks
                    // the city first, so an empty city gets the error and focus instead of the
                    // type field.
                    if (!et_city.getText().toString().equalsIgnoreCase("")) {
                        ((DriverRegistrationActivity) getActivity()).getVehicleTypeData(((DriverRegistrationActivity) getActivity()).registrationPojo.getCity_id());
                    } else
                        validateValues();
                }


                ((EditText) v).setError(null);
                break;

            case R.id.et_vehicleMake:
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // Lists makes from masterData and stores the make name and id. The model list
                    // depends on that id.
                    ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.select_make), new ListChooserPopup.ListChooserCallback() {
                        @Override
                        public void chooserCallback(ChooserTagPojo tag) {
                            et_vehicleMake.setText(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleMake(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleMakeId(tag.getId());
                            // Models are fetched per make id, so picking a make clears the model
                            // name and id.
                            et_vehicleModel.setText("");
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleModel("");
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleModelId("");

                        }
                    }, 444, ((DriverRegistrationActivity) getActivity()).masterData);
                    listChooserPopup.showPopup();
                }
                ((EditText) v).setError(null);
                break;

            case R.id.et_vehicleModel:
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // Without a make there is no make id to use. validateValues checks in order
                    // city, type, make, so if the city or type is also empty the error lands there
                    // first.
                    if (!et_vehicleMake.getText().toString().equalsIgnoreCase("")) {
                        ((DriverRegistrationActivity) getActivity()).getVehicleModelData(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleMakeId());

                    } else
                        validateValues();
                }

                ((EditText) v).setError(null);
                break;

            case R.id.et_vehicleYear:
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // The year list is built here from the device clock, not from masterData,
                    // although masterData must still be loaded for this case to open.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    ArrayList<ChooserTagPojo> yearPojoArrayList = new ArrayList<>();
                    ChooserTagPojo tagPojo;
                    // Counts down from the current year Y to Y-19, which gives 20 entries with the
                    // newest first. The condition i > Y-20 stops before Y-20.
                    for (int i = currentYear; i > currentYear - 20; i--) {
                        tagPojo = new ChooserTagPojo();
                        tagPojo.setName(i + "");
                        // Year entries carry an empty id because only the name is stored, through
                        // setYear.
                        tagPojo.setId("");
                        yearPojoArrayList.add(tagPojo);

                    }
                    ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.select_vehical_year), new ListChooserPopup.ListChooserCallback() {
                        @Override
                        public void chooserCallback(ChooserTagPojo tag) {
                            // Only the year text is stored. The pojo keeps no id for the year.
                            et_vehicleYear.setText(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setYear(tag.getName());

                        }
                    }, 666, yearPojoArrayList);
                    listChooserPopup.showPopup();
                }
                ((EditText) v).setError(null);
                break;

            case R.id.et_color:
                if (((DriverRegistrationActivity) getActivity()).masterData.getData() == null) {
                    ((DriverRegistrationActivity) getActivity()).getPreRequisitData();
                } else {
                    // Lists colours from masterData and keeps only the name. No colour id is
                    // written to the pojo.
                    ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.color), new ListChooserPopup.ListChooserCallback() {
                        @Override
                        public void chooserCallback(ChooserTagPojo tag) {
                            et_color.setText(tag.getName());
                            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleColor(tag.getName());

                        }
                    }, 555, ((DriverRegistrationActivity) getActivity()).masterData);
                    listChooserPopup.showPopup();
                }
                ((EditText) v).setError(null);
                break;

            case R.id.et_exp_date:
                // The date dialogs are not gated on masterData. The chosen text goes only into the
                // field and reaches registrationPojo the next time saveValues runs, for example on
                // the next click.
                DatePicker datePicker = new DatePicker(getActivity(), new DatePicker.DateCallBack() {
                    @Override
                    public void onDateSet(String getdate, long timein_millies) {
                        et_exp_date.setText(getdate);

                    }
                }, Utility.getCurrentDate(), 67);
                datePicker.show();
                ((EditText) v).setError(null);
                break;

            // Same flow as the car licence expiry date, but writes the driving licence expiry
            // field.
            case R.id.et_dl_exp_date:
                DatePicker datePicker2 = new DatePicker(getActivity(), new DatePicker.DateCallBack() {
                    @Override
                    public void onDateSet(String getdate, long timein_millies) {
                        et_dl_exp_date.setText(getdate);


                    }

                }, Utility.getCurrentDate(), 67);
                datePicker2.show();
                ((EditText) v).setError(null);
                break;
            default:
                break;
        }

    }

    /**
     * Shows a bitmap in the slot whose constant equals IMAGE_TYPE, and only the first match in the
     * chain applies. A type matching none of the nine constants leaves every view unchanged. The
     * pojo is not written here; setPreviouslyFilledValues calls this for paths already stored
     * there.
     */
    public void onImageRecieved(Bitmap circleBitmap, int IMAGE_TYPE) {

        if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_INSPECTION) {
            iv_vehicleInspection.setImageBitmap(circleBitmap);
            // Clearing the background keeps only the picked bitmap in the slot, with no leftover
            // placeholder background behind it.
            iv_vehicleInspection.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_FRONT) {
            iv_vehicleImageFront.setImageBitmap(circleBitmap);
            iv_vehicleImageFront.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_BACK) {
            iv_vehicleImageBlack.setImageBitmap(circleBitmap);
            iv_vehicleImageBlack.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_POLLUTION) {
            iv_vehicleImagePollution.setImageBitmap(circleBitmap);
            iv_vehicleImagePollution.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_INSURANCE) {
            iv_vehicleImageInsurance.setImageBitmap(circleBitmap);
            iv_vehicleImageInsurance.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_FRONT) {
            iv_car_licence_front.setImageBitmap(circleBitmap);
            iv_car_licence_front.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_BACK) {
            iv_car_licence_back.setImageBitmap(circleBitmap);
            iv_car_licence_back.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).DL_FRONT) {
            iv_dl_licence_front.setImageBitmap(circleBitmap);
            iv_dl_licence_front.setBackgroundDrawable(null);
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).DL_BACK) {
            iv_dl_licence_back.setImageBitmap(circleBitmap);
            iv_dl_licence_back.setBackgroundDrawable(null);
        }

    }

    /**
     * Puts the slot's placeholder back and blanks its stored path. An empty path is what
     * validateValues treats as missing and what setPreviouslyFilledValues skips, so the slot asks
     * for a photo again.
     */
    public void onImageRemoved(int IMAGE_TYPE) {

        if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_INSPECTION) {
            // The five vehicle image slots use home_lock_image as placeholder.
            iv_vehicleInspection.setImageDrawable(getResources().getDrawable(R.drawable.home_lock_image));
            iv_vehicleInspection.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleInspectionImage("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_FRONT) {
            iv_vehicleImageFront.setImageDrawable(getResources().getDrawable(R.drawable.home_lock_image));
            iv_vehicleImageFront.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleImageFront("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_BACK) {
            iv_vehicleImageBlack.setImageDrawable(getResources().getDrawable(R.drawable.home_lock_image));
            iv_vehicleImageBlack.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleImageBack("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_POLLUTION) {
            iv_vehicleImagePollution.setImageDrawable(getResources().getDrawable(R.drawable.home_lock_image));
            iv_vehicleImagePollution.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setvehicleImagePollution("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_INSURANCE) {
            iv_vehicleImageInsurance.setImageDrawable(getResources().getDrawable(R.drawable.home_lock_image));
            iv_vehicleImageInsurance.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setvehicleImageInsurance("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_FRONT) {
            // The four licence slots (car licence and driving licence, front and back) use
            // invoice_card_icon instead.
            iv_car_licence_front.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_car_licence_front.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleLicenceFront("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_BACK) {
            iv_car_licence_back.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_car_licence_back.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleLicenceBack("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).DL_FRONT) {
            iv_dl_licence_front.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_dl_licence_front.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setDlFrontImg("");
        } else if (IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).DL_BACK) {
            iv_dl_licence_back.setImageDrawable(getResources().getDrawable(R.drawable.invoice_card_icon));
            iv_dl_licence_back.setBackgroundDrawable(null);
            ((DriverRegistrationActivity) getActivity()).registrationPojo.setDlBackImg("");
        }

    }


    /**
     * An empty string marks "no image" for each of the nine paths. Non-empty paths are decoded
     * again through setImage. Each getter must return a non-null string, because equalsIgnoreCase
     * is called on its result.
     */
    private void setPreviouslyFilledValues() {
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleInspectionImage().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleInspectionImage(), ((DriverRegistrationActivity) getActivity()).VEHICLE_INSPECTION);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageFront().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageFront(), ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_FRONT);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageBack().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageBack(), ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_BACK);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImagePollution().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImagePollution(), ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_POLLUTION);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImageInsurance().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImageInsurance(), ((DriverRegistrationActivity) getActivity()).VEHICLE_IMAGE_INSURANCE);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceFront().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceFront(), ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_FRONT);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceBack().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceBack(), ((DriverRegistrationActivity) getActivity()).CAR_LICENCE_BACK);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getDlFrontImg().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getDlFrontImg(), ((DriverRegistrationActivity) getActivity()).DL_FRONT);
        if (!((DriverRegistrationActivity) getActivity()).registrationPojo.getDlBackImg().equalsIgnoreCase(""))
            setImage(((DriverRegistrationActivity) getActivity()).registrationPojo.getDlBackImg(), ((DriverRegistrationActivity) getActivity()).DL_BACK);

        // These writes overwrite whatever the fields show with the pojo's values. This is why
        // onClick saves the fields before any action that can lead back to onResume.
        et_city.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getCity());
        et_vehicleType.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleType());
        et_vehicleMake.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleMake());
        et_vehicleModel.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleModel());
        et_vehicleYear.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getYear());
        et_color.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleColor());
        et_licencePlate.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceNo());
        et_exp_date.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getCarLicenceExpiryDate());
        et_dl_exp_date.setText(((DriverRegistrationActivity) getActivity()).registrationPojo.getDlExpiryDate());
    }

    /**
     * Rebuilds a slot image from a stored path string. That string may be a URI, in which case
     * only its path part is used, or a plain path, which Uri.parse returns with the same path.
     */
    private void setImage(String imagePath, int SELECTED_IMAGE_TYPE) {

        Uri imageUri = Uri.parse(imagePath);
        File destination = new File(imageUri.getPath());
        Bitmap original = BitmapFactory.decodeFile(destination.getPath());
        if (original == null) { // the file is gone: the slot asks for the photo again
            // onImageRemoved also clears the stored path, so later resumes stop trying to decode
            // the missing file.
            onImageRemoved(SELECTED_IMAGE_TYPE);
            return;
        }
        // Scales every picked image to the minimum size of the my_profile_default_image drawable,
        // with filtering on. Slot images therefore all share one size, whatever size the source
        // file has.
        original = Bitmap.createScaledBitmap(original, this.getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumWidth(), this.getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumHeight(), true);
        // A new ARGB_8888 bitmap starts fully transparent, so whatever the circle does not cover
        // stays see-through.
        Bitmap circleBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the PROFILE_PIC type is cut to a circle. Every other type is shown as the scaled
        // rectangle.
        if (SELECTED_IMAGE_TYPE == ((DriverRegistrationActivity) getActivity()).PROFILE_PIC) {
            final BitmapShader shader = new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            final Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            final Canvas c = new Canvas(circleBitmap);
            // Centre and radius use integer division. For a 200 by 200 image the circle is centred
            // at (100, 100) with radius 100, touching all four edges and leaving the corners
            // transparent.
            c.drawCircle(original.getWidth() / 2, original.getHeight() / 2, original.getWidth() / 2, paint);
            onImageRecieved(circleBitmap, SELECTED_IMAGE_TYPE);
        } else {
            onImageRecieved(original, SELECTED_IMAGE_TYPE);

        }

    }

    /**
     * Checks values in a fixed order and stops at the first one missing. The order is the seven
     * text fields (city, type, make, model, year, colour, licence plate), then the stored paths
     * for the vehicle front, back, pollution and insurance images, the car licence front and the
     * driving licence front. The inspection image, both back licence images and both expiry dates
     * are not checked here. Returns true only when every check passes.
     */
    public boolean validateValues() {
        boolean val = true;
        String message = "";
        View focusView = null;
        // Text is trimmed, so a field holding only spaces counts as empty.
        if (et_city.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_sity);
            focusView = et_city;
        } else if (et_vehicleType.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_vehical_type);
            focusView = et_vehicleType;
        } else if (et_vehicleMake.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_vehical_make);
            focusView = et_vehicleMake;
        } else if (et_vehicleModel.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_vehical_model);
            focusView = et_vehicleModel;

        } else if (et_vehicleYear.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_vehical_year);
            focusView = et_vehicleYear;

        } else if (et_color.getText().toString().trim().length() <= 0) {

            val = false;
            message = getResources().getString(R.string.select_color);
            focusView = et_color;

        } else if (et_licencePlate.getText().toString().trim().length() <= 0) {
            val = false;
            message = getResources().getString(R.string.viciale_liclicence_no);
            focusView = et_licencePlate;


        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageFront().equalsIgnoreCase("")) {
            // Image checks read the stored paths in registrationPojo, not the image views, so a
            // bitmap on screen does not count until its path is saved.
            val = false;
            message = getResources().getString(R.string.vehicle_front_image_text);

        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleImageBack().equalsIgnoreCase("")) {
            val = false;
            message = getResources().getString(R.string.vehicle_back_image_text);

        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImagePollution().equalsIgnoreCase("")) {
            val = false;
            message = getResources().getString(R.string.vehicle_pollution_image_text);
        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getvehicleImageInsurance().equalsIgnoreCase("")) {
            val = false;
            message = getResources().getString(R.string.vehicle_insurance_image_text);

        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getVehicleLicenceFront().equalsIgnoreCase("")) {
            val = false;
            message = getResources().getString(R.string.vicale_liclicence_front_image_text);

        } else if (((DriverRegistrationActivity) getActivity()).registrationPojo.getDlFrontImg().equalsIgnoreCase("")) {
            val = false;
            message = getResources().getString(R.string.dril_liclicence_front_image_text);

        }


        // focusView is set only by the text-field branches. Those get an inline error and focus,
        // while a missing image, which has no field, is reported by a short Toast.
        if (!val) {
            if (focusView != null) {
                ((EditText) focusView).setError(message);
                focusView.requestFocus();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
        // validateValues is also reached from onClick for an empty city or make. There the result
        // is ignored and only the error display matters.
        return val;


    }


    /**
     * Copies the trimmed text of the nine fields into registrationPojo. The ids (city_id, vehicle
     * id, make id, model id) are not touched; only the chooser callbacks set them, so they keep
     * whatever was last picked.
     */
    public void saveValues() {
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setCity(et_city.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleType(et_vehicleType.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleMake(et_vehicleMake.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleModel(et_vehicleModel.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setYear(et_vehicleYear.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleColor(et_color.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleLicenceNo(et_licencePlate.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setCarLicenceExpiryDate(et_exp_date.getText().toString().trim());
        ((DriverRegistrationActivity) getActivity()).registrationPojo.setDlExpiryDate(et_dl_exp_date.getText().toString().trim());
    }

    /**
     * Shows the types held in the activity's vehicleType list. getVehicleTypeData fills that list
     * from the city_id set by the city chooser. The pick stores the type name and id and clears
     * nothing else.
     */
    public void showVechicleTypePopup() {

        ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.select_vehical_type), new ListChooserPopup.ListChooserCallback() {
            @Override
            public void chooserCallback(ChooserTagPojo tag) {
                et_vehicleType.setText(tag.getName());
                ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleType(tag.getName());
                ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleId(tag.getId());

            }
        }, 222, ((DriverRegistrationActivity) getActivity()).vehicleType);
        listChooserPopup.showPopup();
    }

    /**
     * Shows the activity's vehicleModel list, which getVehicleModelData fills from the stored make
     * id. The pick stores the model name and its id.
     */
    public void showVechicleModelPopup() {
        ListChooserPopup listChooserPopup = new ListChooserPopup(getActivity(), getString(R.string.select_vehical_model), new ListChooserPopup.ListChooserCallback() {
            @Override
            public void chooserCallback(ChooserTagPojo tag) {
                et_vehicleModel.setText(tag.getName());
                ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleModel(tag.getName());
                ((DriverRegistrationActivity) getActivity()).registrationPojo.setVehicleModelId(tag.getId());

            }
        }, 333, ((DriverRegistrationActivity) getActivity()).vehicleModel);
        listChooserPopup.showPopup();
    }


}
