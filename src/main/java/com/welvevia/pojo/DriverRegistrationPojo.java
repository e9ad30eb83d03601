/*
 * Holds one driver-registration draft as plain strings with getters and setters and no other
 * logic. Text answers and chosen list entries sit beside their ids, such as city with city_id and
 * vehicleMake with vehicleMakeId. Photo fields hold a local file path, and the s3_ fields hold the
 * remote address of the same photo once it is uploaded. Nothing checks a value: dates, year and
 * phone number are free text, and a setter stores whatever it gets, null included. Implementing
 * Serializable lets the whole object go through Java serialization, so every field type must stay
 * serializable.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * What the two registration steps collect: the form's text, the local paths of the picked
 * photos and the storage URLs they get once uploaded. Every value starts as "".
 */

public class DriverRegistrationPojo implements Serializable {

    /**
     * The "" start means an unfilled value reads as an empty string rather than null, so callers
     * can compare or concatenate without a null check until a setter stores null.
     */
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    /**
     * Kept apart from phoneNumber; the class never joins the two, so a caller that needs the full
     * number must combine them itself.
     */
    private String countryCode = "";
    private String phoneNumber = "";
    private String password = "";
    private String gender = "";
    /**
     * Date of birth as free text; no format is enforced here, so whatever the form produces is
     * kept.
     */
    private String dob = "";
    /**
     * Only the id text; the photos of the card are nationalIdFront and nationalIdBack, each with
     * its own s3_ address.
     */
    private String nationalId = "";
    /**
     * Local path of the picked photo; its uploaded address goes to s3_profilePic, which starts
     * empty and is filled independently.
     */
    private String profilePic = "";
    private String nationalIdFront = "";
    private String nationalIdBack = "";
    private String city = "";
    /**
     * Id that goes with the display name in city; the two are set separately, so changing one does
     * not update the other.
     */
    private String city_id = "";
    private String vehicleType = "";
    /**
     * vehicleId, vehicleMakeId and vehicleModelId pair with vehicleType, vehicleMake and
     * vehicleModel the same way: a readable name and its id, each set on its own.
     */
    private String vehicleId = "";
    private String vehicleMake = "";
    private String vehicleMakeId = "";
    private String vehicleModel = "";
    private String vehicleModelId = "";
    /**
     * Year as a string, so no range or numeric check applies.
     */
    private String year = "";
    private String vehicleColor = "";
    private String vehicleLicenceNo = "";
    /**
     * Both expiry dates are free text; nothing here compares them with today or with each other.
     */
    private String carLicenceExpiryDate = "";
    private String dlExpiryDate = "";
    private String vehicleImage = "";
    /**
     * Local paths for the vehicle and document photos follow. Only some have an s3_ counterpart
     * below: vehicleLicenceBack, vehicleInspectionImage, dlBackImg and vehicleImage have none in
     * this class.
     */
    private String vehicleImageFront = "";
    private String vehicleImageBack = "";
    private String vehicleImageInsurance = "";
    private String vehicleImagePollution = "";
    private String vehicleLicenceFront = "";
    private String vehicleLicenceBack = "";
    private String vehicleInspectionImage = "";
    private String dlFrontImg = "";
    private String dlBackImg = "";
    /**
     * Remote addresses of uploaded photos, one per local path of the same name after the prefix,
     * for example profilePic and s3_profilePic; an empty value means that photo has no stored
     * address yet.
     */
    private String s3_profilePic = "";
    private String s3_nationalIdFront = "";
    private String s3_nationalIdBack = "";
    private String s3_vehicleImageFront = "";
    private String s3_vehicleImageBack = "";
    private String s3_vehicleImageInsurance = "";
    private String s3_vehicleImagePollution = "";
    private String s3_vehicleLicenceFront = "";
    private String s3_dlFrontImg = "";

    public String getFirstName() {
        return firstName;
    }

    /**
     * Every setter assigns as given, with no trimming, validation or null guard.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Stored as typed; leading zeros or a plus sign survive because the value is a string, not a
     * number.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getNationalId() {
        return nationalId;
    }

    public void setNationalId(String nationalId) {
        this.nationalId = nationalId;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getNationalIdFront() {
        return nationalIdFront;
    }

    public void setNationalIdFront(String nationalIdFront) {
        this.nationalIdFront = nationalIdFront;
    }

    public String getNationalIdBack() {
        return nationalIdBack;
    }

    public void setNationalIdBack(String nationalIdBack) {
        this.nationalIdBack = nationalIdBack;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Accessor names copy the field names, underscores included, so callers use getCity_id and the
     * getS3_ accessors exactly as written.
     */
    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleMake() {
        return vehicleMake;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public String getVehicleMakeId() {
        return vehicleMakeId;
    }

    public void setVehicleMakeId(String vehicleMakeId) {
        this.vehicleMakeId = vehicleMakeId;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleModelId() {
        return vehicleModelId;
    }

    public void setVehicleModelId(String vehicleModelId) {
        this.vehicleModelId = vehicleModelId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public String getVehicleLicenceNo() {
        return vehicleLicenceNo;
    }

    public void setVehicleLicenceNo(String vehicleLicenceNo) {
        this.vehicleLicenceNo = vehicleLicenceNo;
    }

    public String getCarLicenceExpiryDate() {
        return carLicenceExpiryDate;
    }

    public void setCarLicenceExpiryDate(String carLicenceExpiryDate) {
        this.carLicenceExpiryDate = carLicenceExpiryDate;
    }

    public String getDlExpiryDate() {
        return dlExpiryDate;
    }

    public void setDlExpiryDate(String dlExpiryDate) {
        this.dlExpiryDate = dlExpiryDate;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }

    public String getVehicleImageFront() {
        return vehicleImageFront;
    }

    public void setVehicleImageFront(String vehicleImageFront) {
        this.vehicleImageFront = vehicleImageFront;
    }

    public String getVehicleImageBack() {
        return vehicleImageBack;
    }

    public void setVehicleImageBack(String vehicleImageBack) {
        this.vehicleImageBack = vehicleImageBack;
    }

    /**
     * Spelled with a lowercase v, as are its setter and the pollution pair below; callers must use
     * these exact names.
     */
    public String getvehicleImageInsurance() {
        return vehicleImageInsurance;
    }

    public void setvehicleImageInsurance(String vehicleImageInsurance) {
        this.vehicleImageInsurance = vehicleImageInsurance;
    }

    public String getvehicleImagePollution() {
        return vehicleImagePollution;
    }

    public void setvehicleImagePollution(String vehicleImagePollution) {
        this.vehicleImagePollution = vehicleImagePollution;
    }

    /**
     * The front of the vehicle licence has an s3_ twin, s3_vehicleLicenceFront; the back, read by
     * the next getter pair, does not.
     */
    public String getVehicleLicenceFront() {
        return vehicleLicenceFront;
    }

    public void setVehicleLicenceFront(String vehicleLicenceFront) {
        this.vehicleLicenceFront = vehicleLicenceFront;
    }

    public String getVehicleLicenceBack() {
        return vehicleLicenceBack;
    }

    public void setVehicleLicenceBack(String vehicleLicenceBack) {
        this.vehicleLicenceBack = vehicleLicenceBack;
    }

    public String getVehicleInspectionImage() {
        return vehicleInspectionImage;
    }

    public void setVehicleInspectionImage(String vehicleInspectionImage) {
        this.vehicleInspectionImage = vehicleInspectionImage;
    }

    public String getDlFrontImg() {
        return dlFrontImg;
    }

    public void setDlFrontImg(String dlFrontImg) {
        this.dlFrontImg = dlFrontImg;
    }

    public String getDlBackImg() {
        return dlBackImg;
    }

    public void setDlBackImg(String dlBackImg) {
        this.dlBackImg = dlBackImg;
    }

    /**
     * Returns "" until the uploaded address has been set.
     */
    public String getS3_profilePic() {
        return s3_profilePic;
    }

    public void setS3_profilePic(String s3_profilePic) {
        this.s3_profilePic = s3_profilePic;
    }

    public String getS3_nationalIdFront() {
        return s3_nationalIdFront;
    }

    public void setS3_nationalIdFront(String s3_nationalIdFront) {
        this.s3_nationalIdFront = s3_nationalIdFront;
    }

    public String getS3_nationalIdBack() {
        return s3_nationalIdBack;
    }

    public void setS3_nationalIdBack(String s3_nationalIdBack) {
        this.s3_nationalIdBack = s3_nationalIdBack;
    }

    public String getS3_vehicleImageFront() {
        return s3_vehicleImageFront;
    }

    public void setS3_vehicleImageFront(String s3_vehicleImageFront) {
        this.s3_vehicleImageFront = s3_vehicleImageFront;
    }

    public String getS3_vehicleImageBack() {
        return s3_vehicleImageBack;
    }

    public void setS3_vehicleImageBack(String s3_vehicleImageBack) {
        this.s3_vehicleImageBack = s3_vehicleImageBack;
    }

    public String getS3_vehicleImageInsurance() {
        return s3_vehicleImageInsurance;
    }

    public void setS3_vehicleImageInsurance(String s3_vehicleImageInsurance) {
        this.s3_vehicleImageInsurance = s3_vehicleImageInsurance;
    }

    public String getS3_vehicleImagePollution() {
        return s3_vehicleImagePollution;
    }

    public void setS3_vehicleImagePollution(String s3_vehicleImagePollution) {
        this.s3_vehicleImagePollution = s3_vehicleImagePollution;
    }

    public String getS3_vehicleLicenceFront() {
        return s3_vehicleLicenceFront;
    }

    public void setS3_vehicleLicenceFront(String s3_vehicleLicenceFront) {
        this.s3_vehicleLicenceFront = s3_vehicleLicenceFront;
    }

    public String getS3_dlFrontImg() {
        return s3_dlFrontImg;
    }

    /**
     * Like the other s3_ setters, it overwrites any earlier address.
     */
    public void setS3_dlFrontImg(String s3_dlFrontImg) {
        this.s3_dlFrontImg = s3_dlFrontImg;
    }
}
