package com.welvevia.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvevia.pojo.AppointmentDetailData;
import com.welvevia.pojo.BankDetailsResponse;
import com.welvevia.pojo.Invoice;
import com.welvevia.pojo.LoginResponseDetails;
import com.welvevia.pojo.PubnubResponse;

/**
 * This class is used for managing device sessions
 */
public class SessionManager {
    /**
     * All values live in one preferences file. Each key must be read with the same type it was
     * written with, because Android throws ClassCastException on a mismatch. For example, "status"
     * is an int and must not be read with getString.
     */
    Context _context;
    SharedPreferences pref;
    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;



    /**
     * Key read by isUserLogdIn: the sign-in flag that setIsDriverLoggedIn writes.
     */
    private String IS_USER_LOGDING="IS_LOGGED_IN";

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // Every instance opens the same file name, so all instances see the same stored values.
        pref = _context.getSharedPreferences("AlphaRydeSharedPref", VariableConstants.PRIVATE_MODE);
        // Each instance writes through its own editor.
        editor = pref.edit();
    }

    public void clearSharedPrefs(){
        // Removes every key, including the session token, login flags and stored JSON. Afterwards
        // every getter returns its own default.
        editor.clear();
        // commit writes synchronously on the calling thread, so the file is already empty when
        // this returns. Its boolean result is ignored.
        editor.commit();
    }

    /*
     * This method is to set Driver Device Id
     * @param deviceId @type String
     */
    public void setDeviceId(String deviceId) {
        // Setters that call commit block until the value is on disk. Those that call apply update
        // memory at once and write in the background. Either way, a following get on this file
        // sees the new value.
        editor.putString("DEVICE_ID", deviceId);
        editor.commit();
    }

    /*
     * This method is to get Driver Device Id
     * @return deviceId @type String
     */
    public String getDeviceId(){
        // Returns null, not "", when no device id has been stored.
        return pref.getString("DEVICE_ID", null);
    }

    /*
     * This method is to get mapType
     * @return MAP @type String
     */
    public String getMapType(){
        // Returns null when the key is absent, so callers must handle null.
        return pref.getString("MAP_TYPE", null);
    }

    /*
     * This method is to set Driver last latitude coordinate
     * @param latitude @type String
     */
    public void setDriverCurrentLat(String latitude) {
        editor.putString("LATITUDE", latitude);
        editor.commit();
    }

    /*
     * This method is to get Driver last latitude coordinate
     * @return currentLatitude @type double
     */
    public double getDriverCurrentLat() {
        // The coordinate is kept as text. A missing key yields "0.0", and text that does not parse
        // also ends as 0.0. For example, "12.9716" gives 12.9716 and "abc" gives 0.0. A result of
        // 0.0 therefore cannot tell "never set" from "set to zero".
        String driverCurrentLatStr = pref.getString("LATITUDE", "0.0");
        double driverCurrentLat = 0.0;
        try {
            driverCurrentLat = Double.parseDouble(driverCurrentLatStr);
        } catch (NumberFormatException e) {

        }
        return driverCurrentLat;
    }

    /*
     * This method is to set Driver last longitude coordinate
     * @param longitude @type String
     */
    public void setDriverCurrentLng(String longitude) {
        // Writes to "LONGITUDE", the key getDriverCurrentLng reads.
        editor.putString("LONGITUDE", longitude);
        editor.commit();
    }

    /*
     * This method is to get Driver last longitude coordinate
     * @return currentLongitude @type double
     */
    public double getDriverCurrentLng() {
        // Same rule as the latitude: a missing key or unparsable text gives 0.0.
        String driverCurrentLongiStr = pref.getString("LONGITUDE", "0.0");
        double driverCurrentLongi = 0.0;
        try {
            driverCurrentLongi = Double.parseDouble(driverCurrentLongiStr);
        } catch (NumberFormatException e) {

        }
        return driverCurrentLongi;
    }

    /*
     * This method is to set Driver Session Token
     * @param session @type String
     */
    public void setSessionToken(String session) {
        editor.putString("SESSION_TOKEN", session);
        editor.commit();
    }

    /*
     * This method is to get Driver Session Token
     * @return sessionToken @type String
     */
    public String getSessionToken() {
        // Returns an empty string, not null, when no token has been stored.
        return pref.getString("SESSION_TOKEN", "");
    }

    public void setWalletBalance(String balance) {
        editor.putString("WALLET_BALANCE", balance);
        editor.commit();
    }

    /*
     * This method is to get Driver walletBalace
     * @return walletBalance @type String
     */
    public String getWalletBalance() {
        // The default is the text "0", which callers have to parse themselves.
        return pref.getString("WALLET_BALANCE", "0");
    }

    /*
 * This method is to get Driver Login staus
 * @return isLoggedIn @type boolean
 */
    public boolean getIsDriverLoggedIn() {
        // Returns false until setIsDriverLoggedIn has stored a value.
        return pref.getBoolean("IS_LOGGED_IN", false);
    }

    /*
     * This method is to set Driver Login status
     * @param isLoggedIn @type boolean
     */
    public void setIsDriverLoggedIn(boolean isLoggedIn) {
        editor.putBoolean("IS_LOGGED_IN", isLoggedIn);
        editor.commit();
    }

    /*
     * This method is to get Driver LanguagePreferance
     * @reutrn languagePref @type String
     */
    public String getLanguagePreference() {
        return pref.getString("LANGUAGE_PREF", "");
    }

    /*
     * This method is to set Driver LanguagePreferance
     * @param language @type String
     */
    public void setLanguagePreference(String language) {
        editor.putString("LANGUAGE_PREF", language);
        editor.commit();
    }

    /*
 * This method is to get Driver share status
 * @return shareStatus @type String
 */
    public String getShareStatusPreference() {
        return pref.getString("SHARE_PREF", "");
    }

    /*
* This method is to set Driver share status
* @param shareStatus @type String
*/
    public void setShareStatusPreference(String shareStatus) {
        editor.putString("SHARE_PREF", shareStatus);
        editor.commit();
    }

    public boolean getIsDriverVehicleSet() {
        // Returns false when no vehicle flag has been stored.
        return pref.getBoolean("IsDriverVehicleSet", false);
    }

    public void setIsDriverVehicleSet(boolean IsDriverVehicleSet) {
        editor.putBoolean("IsDriverVehicleSet", IsDriverVehicleSet);
        editor.commit();
    }

    /*
     * This method is to set Driver Id
     * @param driverId @type String
     */
    public void setDriverId(String driverId) {
        editor.putString("DRIVER_ID", driverId);
        editor.commit();
    }

    /*
     * This method is to get Driver Id
     * @return driverId @type String
     */
    public String getDriverId() {
        return pref.getString("DRIVER_ID", "");
    }

    /*
     * This method is to set Driver email address
     * @param emailid @type String
     */
    public void setDriverEmailId(String emailid) {
        // Uses apply, so the email is written to disk asynchronously, while the driver id and
        // phone setters commit synchronously.
        editor.putString("DRIVER_EMAIL", emailid);
        editor.apply();
    }

    /*
     * This method is to get Driver email address
     * @return emailId @type String
     */
    public String getDriverEmailId() {
        return pref.getString("DRIVER_EMAIL", "");
    }

    /*
     * This method is to set Driver Phone
     * @param mob @type String
     */
    public void setDriverPhone(String mob) {
        editor.putString("DRIVER_MOB", mob);
        editor.commit();
    }

    /*
     * This method is to get Driver Phone
     * @return mob @type String
     */
    public String getDriverPhone() {
        return pref.getString("DRIVER_MOB", "");
    }

    public void setVehicleID(String vehicleID) {
        editor.putString("VEHICLE_ID", vehicleID);
        editor.commit();
    }

    /*
     * This method is to get VehicleId
     * @return vehicleID @type String
     */
    public String getVehicleID() {
        return pref.getString("VEHICLE_ID", "");
    }

    /*
     * This method is to set Driver Name
     * @param driverFName @type String
     */
    public void setDriverName(String driverFName) {
        editor.putString("DRIVER_NAME", driverFName);
        editor.apply();
    }

    /*
     * This method is to get Driver Name
     * @return driverName @type String
     */
    public String getDriverName() {
        return pref.getString("DRIVER_NAME", "");
    }

    /*
     * This method is to set Driver Profile Pic
     * @param driverProfilePicPath @type String
     */
    public void setDriverProfilePic(String driverProfilePicPath) {
        editor.putString("DRIVER_PROFILE_PIC", driverProfilePicPath);
        editor.apply();
    }

    /*
     * This method is to get Driver Profile Pic
     * @return DriverProfilePic @type String
     */
    public String getDriverProfilePic() {
        return pref.getString("DRIVER_PROFILE_PIC", "");
    }

    /*
     * This method is to set Booking Status ID
     * @param MID @type int
     */

    public void setMID(int MID) {
        editor.putInt("MID", MID);
        editor.commit();
    }

    /*
     * This method is to get Booking Status ID
     * @return mid @type int
     */
    public int getMID() {
        // Returns -1 when no booking status id has been stored.
        return pref.getInt("MID", -1);
    }

    /*
     * This method is to set vehicle type icon
     * @param TypeImage @type String
     */
    public void setTypeImage(String TypeImage) {
        editor.putString("TypeImage", TypeImage);
        editor.apply();
    }
    /*
     * This method is to get vehicle type icon
     * @return TypeImage @type String
     */
    public String getTypeImage() {
        return pref.getString("TypeImage", "");
    }
    /*
     * This method is to set vehicle type id
     * @param VehTypeId @type String
     */
    public void setVehTypeId(String VehTypeId) {
        editor.putString("VEHICLE_TYPE", VehTypeId);
        editor.apply();
    }
    /*
     * This method is to get vehicle type id
     * @return VehTypeId @type String
     */
    public String getVehTypeId() {
        return pref.getString("VEHICLE_TYPE", "");
    }



    /*
     * This method is to set driver city id
     * @param CityId @type String
     */
    public void setCityId(String CityId) {
        editor.putString("CityId", CityId);
        editor.commit();
    }

    /*
     * This method is to get driver city id
     * @return CityId @type String
     */
    public String getCityId() {
        return pref.getString("CityId", "");
    }

    /*
     * This method is to get Driver vehicle Type
     * @return VehicleType @type String
     */
    public String getVehicleType() {
        return pref.getString("VehicleType", "");
    }

    /*
     * This method is to set Pubnub Presence channel
     * @param presenceChannel @type String
     */
    public void setPresenceChannel(String presenceChannel) {
        editor.putString("PRESENCE_CHANNEL", presenceChannel);
        editor.apply();
    }

    /*
     * This method is to set Pubnub Listener channel
     * @param listenerChannel @type String
     */
    public void setListenerChannel(String listenerChannel) {
        editor.putString("LISTENER_CHANNEL", listenerChannel);
        editor.apply();
    }

    /*
     * This method is to get Pubnub Listener channel
     * @return ListenerChannel @type String
     */
    public String getListenerChannel() {
        return pref.getString("LISTENER_CHANNEL", "");
    }

    /*
     * This method is to set Pubnub Server channel
     * @param serverChannel @type String
     */
    public void setServerChannel(String serverChannel) {
        editor.putString("SERVER_CHANNEL", serverChannel);
        editor.apply();
    }

    /*
     * This method is to get Pubnub Server channel
     * @return ServerChannel @type String
     */
    public String getServerChannel() {
        return pref.getString("SERVER_CHANNEL", "");
    }

    /*
     * This method is to set Pubnub Driver  channel
     * @param driverChannel @type String
     */
    public void setDriverChannel(String driverChannel) {
        editor.putString("DRIVER_CHANNEL", driverChannel);
        editor.apply();
    }

    /*
     * This method is to get Pubnub Driver channel
     * @return DriverChannel @type String
     */
    public String getDriverChannel() {
        return pref.getString("DRIVER_CHANNEL", "");
    }



    /*
     * This method is to set Pubnub Publish key
     * @param PUBNUB @type String
     */
    public void setPUBKEY(String PUBNUB ) {
        editor.putString("PUBNUB", PUBNUB);
        editor.apply();
    }

    /*
     * This method is to get Pubnub Publish key
     * @return PUBNUB @type String
     */
    public String getPUBKEY() {
        return pref.getString("PUBNUB", "");
    }





    /*
     * This method is to set Pubnub Subscribe key
     * @param SUBKEY @type String
     */
    public void setSUBKEY(String SUBKEY ) {
        editor.putString("SUBKEY", SUBKEY);
        editor.apply();
    }

    /*
     * This method is to get Pubnub Subscribe key
     * @return SUBKEY @type String
     */
    public String getSUBKEY() {
        return pref.getString("SUBKEY", "");
    }

    /*
     * This method is to get Driver Onthe job staus
     * @return isDriverOnJob @type boolean
     */
    public boolean getIsDriverOnJob() {
        // The default is true, so a driver with no stored value counts as on the job.
        return pref.getBoolean("ON_THE_JOB", true);
    }

    /*
     * This method is to set Driver Onthe job staus
     * @param isDriverOnJob @type boolean
     */
    public void setIsDriverOnJob(boolean isDriverOnJob) {
        editor.putBoolean("ON_THE_JOB", isDriverOnJob);
        editor.apply();
    }



    /*
     * This method is to set Is Order Started
     * @param isAptStarted @type boolean
     */
    public void setIsOrderStarted(boolean isAptStarted) {
        editor.putBoolean("IS_ORDER_STARTED", isAptStarted);
        editor.apply();
    }


    /*
     * This method is to set Last Received OrderId
     * @param lastOrderId @type String
     */
    public void setLastRcvdOrderID(String lastOrderId) {
        editor.putString("LAST_ORDER_ID", lastOrderId);
        editor.apply();
    }

    /*
     * This method is to get Last Received OrderId
     * @return lastOrderId @type String
     */
    public String getLastRcvdOrderID() {
        return pref.getString("LAST_ORDER_ID", "");
    }

    /*
     * This method is to set Flag Last New Booking
     * @param FlagNewBooking @type boolean
     */
    public void setFlagNewBooking(boolean FlagNewBooking) {
        editor.putBoolean("FLAG_NEW_BOOKING", FlagNewBooking);
        editor.apply();
    }

    /*
     * This method is to set Is Home page Is Opened
     * @param isHomeFragmentIsOpend @type boolean
     */
    public void setIsHomeFragmentisOpened(boolean isHomeFragmentIsOpend) {
        editor.putBoolean("IS_HOME_FRAG_OPENED", isHomeFragmentIsOpend);
        editor.apply();
    }

    /*
     * This method is to return if Home page is Opend
     * @return isHomeFragOpend @type boolean
     */
    public boolean isHomeIsOpend() {
        // Returns false when the flag has never been written.
        return pref.getBoolean("IS_HOME_FRAG_OPENED", false);
    }


    /**
     * this method is to set the Elapsed Time
     *
     * @param elapsedTime
     */
    public void setElapsedTime(int elapsedTime) {
        editor.putInt("ELAPSED_TIME", elapsedTime);
        editor.commit();
    }
    /**
     * this method is to get the Elapsed Time
     * @return elapsedTime
     */

    public int getElapsedTime() {
        // Returns -1 when no elapsed time has been stored.
        return pref.getInt("ELAPSED_TIME", -1);
    }
    /**
     * this method is to set the last Time Paused
     *
     * @param timePaused
     */
    public void setTimeWhile_Paused(String timePaused) {
        editor.putString("TIMEWHILE_PAUSED", timePaused);
        editor.commit();
    }
    /**
     * this method is to return last Time Paused
     *
     * @return timePaused
     */

    public String getTimeWhile_Paused() {
        // The default is the text "-1", not a number.
        return pref.getString("TIMEWHILE_PAUSED", "-1");
    }

    /*
     * This method is to set BeginTime
     * @param BeginTime @type String
     */
    public void setBeginTime(String BeginTime) {
        editor.putString("BeginTime", BeginTime);
        editor.commit();
    }

    /*
     * This method is to set Distance
     * @param Distance @type String
     */

    public void setDistance(String Distance) {
        editor.putString("Distance", Distance);
        editor.commit();
    }

    /*
     * This method is to get Distance
     * @return Distance @type double
     */
    public double getDistance() {
        // Unlike the other distance getters, a bad value also prints a stack trace. The result is
        // still 0.0, as it is for a missing key.
        String DistanceStr = pref.getString("Distance", "0.0");
        double Distance = 0.0;
        try {
            Distance = Double.parseDouble(DistanceStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return Distance;
    }

    public void setDistanceInDouble(String distance) {
        // "DistanceDouble" is a separate key from "Distance", "InvoiceDistance" and
        // "MinInvoiceDistance". Each getter parses only its own key.
        editor.putString("DistanceDouble", distance);
        editor.commit();
    }

    public double getDistanceInDouble() {
        String distancestr = pref.getString("DistanceDouble", "0.0");
        double distanceDouble = 0.0;
        try {
            distanceDouble = Double.parseDouble(distancestr);
        } catch (NumberFormatException e) {

        }
        return distanceDouble;
    }

    public void setInvoiceDistance(String distance) {
        editor.putString("InvoiceDistance", distance);
        editor.commit();
    }

    public double getInvoiceDistance() {
        // A missing key or unparsable text gives 0.0. For example, "3.5" gives 3.5.
        String distancestr = pref.getString("InvoiceDistance", "0.0");
        double distanceDouble = 0.0;
        try {
            distanceDouble = Double.parseDouble(distancestr);
        } catch (NumberFormatException e) {

        }
        return distanceDouble;
    }


    public void setMinInvoiceDistance(String distance) {
        editor.putString("MinInvoiceDistance", distance);
        editor.commit();
    }

    public double getMinInvoiceDistance() {
        // A missing key or unparsable text gives 0.0.
        String distancestr = pref.getString("MinInvoiceDistance", "0.0");
        double distanceDouble = 0.0;
        try {
            distanceDouble = Double.parseDouble(distancestr);
        } catch (NumberFormatException e) {

        }
        return distanceDouble;
    }

    public void setInvoiceTimeTravel(String time) {
        // Stored under "MinTimeTravel", the key getInvoiceTimeTravel reads. It is a different
        // entry from "MinInvoiceTimeTravel".
        editor.putString("MinTimeTravel", time);
        editor.commit();
    }

    public String getInvoiceTimeTravel() {
        // Returns an empty string when unset. No numeric parsing happens here.
        return pref.getString("MinTimeTravel", "");
    }
    public void setMinInvoiceTimeTravel(String time) {
        // Stored under "MinInvoiceTimeTravel", which is separate from the "MinTimeTravel" key.
        editor.putString("MinInvoiceTimeTravel", time);
        editor.commit();
    }

    public String getMinInvoiceTimeTravel() {
        return pref.getString("MinInvoiceTimeTravel", "");
    }


    /*
 * This method is to set whether distance calculation is started
 * @param StartCalDistance @type boolean
 */
    public void setStartCalDistance(boolean StartCalDistance) {
        editor.putBoolean("StartCalDistance", StartCalDistance);
        editor.apply();
    }

    /*
 * This method is to set whether the driver has arrived
 * @param isIhavarrived @type boolean
 */
    public void setIhavarrived(boolean isIhavarrived) {
        editor.putBoolean("isIhavarrived", isIhavarrived);
        editor.commit();
    }

    /*
* This method is to set jobId
* @param jobId @type String
*/
    public void setjobId(String jobId) {
        editor.putString("jobId", jobId);
        editor.apply();
    }

    /*
  * This method is to ste Login details
  * @param loginDetail @type LoginResponseDetails
  */
    public void setLoginDetail(LoginResponseDetails loginDetail) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(loginDetail);
        // The object is turned into JSON text because preferences hold only primitives and
        // strings. Passing null stores the text "null", which reads back as null.
        editor.putString("LoginDetail", jsonStr);
        editor.apply();
    }

    /*
        * This method is to return Login details
        * @return loginDetail @type LoginResponseDetails
        */
    public LoginResponseDetails getLoginDetail() {
        Gson gson = new Gson();
        String jsonStr = pref.getString("LoginDetail", "");
        // Gson returns null for the empty default, so a never-stored login detail reads as null.
        // Malformed stored text makes Gson throw JsonSyntaxException. Fields absent from older
        // stored JSON come back with their Java defaults.
        return gson.fromJson(jsonStr, LoginResponseDetails.class);
    }



    /*
   * This method is to set booking details
   * @param pubnubResponse @type PubnubResponse
   */
    public void setBookingDetail(PubnubResponse pubnubResponse) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(pubnubResponse);
        // The key "pubnubResponse" differs from "AppointmentDetailData", the key setBookingDetails
        // uses. The two booking-detail pairs never share data.
        editor.putString("pubnubResponse", jsonStr);
        editor.apply();
    }

    /*
        * This method is to return booking details
        * @return pubnubResponse @type PubnubResponse
        */
    public PubnubResponse getBookingDetail() {
        Gson gson = new Gson();
        String jsonStr = pref.getString("pubnubResponse", "");
        // Returns null when nothing has been stored under "pubnubResponse".
        return gson.fromJson(jsonStr, PubnubResponse.class);
    }
    /*
     * This method is to set RouteArray
     * @param route @type String
     */
    public void setRouteArray(String route) {
        editor.putString("RouteArray", route);
        editor.commit();
    }

    /*
     * This method is to get RouteArray
     * @return route @type String
     */
    public String getRouteArray() {
        return pref.getString("RouteArray", "");
    }

    /*
     * This method is to set PickUpRouteArray
     * @param route @type String
     */
    public void setPickUpRouteArray(String route) {
        editor.putString("PickUpRouteArray", route);
        editor.commit();
    }
    /*
     * This method is to get PickUpRouteArray
     * @return route @type String
     */
    public String getPickUpRouteArray(){
        return pref.getString("PickUpRouteArray","");
    }

    /**
     *  This method is to set ArrivedRouteArray
     * @param route @type string
     */
    public void setArrivedRouteArray(String route) {
        editor.putString("ArrivedRouteArray", route);
        editor.commit();
    }
    /*
     * This method is to get ArrivedRouteArray
     * @return route @type String
     */
    public String getArrivedRouteArray(){
        return pref.getString("ArrivedRouteArray","");
    }


    /*
* This method is to set DropAdr
* @param DropAdr @type String
*/
    public void setDropAdr(String DropAdr) {
        editor.putString("DropAdr", DropAdr);
        editor.apply();
    }

    /*
     * This method is to get DropAdr
     * @return DropAdr @type String
     */
    public String getDropAdr() {
        return pref.getString("DropAdr", "");
    }

    /*
* This method is to set DropLatPub
* @param DropLat @type String
*/
    public void setDropLatPub(String DropLat) {
        editor.putString("DropLatPub", DropLat);
        editor.apply();
    }

    /*
     * This method is to get DropLatPub
     * @return DropLatPub @type String
     */
    public String getDropLatPub() {
        return pref.getString("DropLatPub", "");
    }

    /*
* This method is to set DropLongPub
* @param DropLong @type String
*/
    public void setDropLongPub(String DropLong) {
        editor.putString("DropLongPub", DropLong);
        editor.apply();
    }

    /*
     * This method is to get DropLongPub
     * @return DropLongPub @type String
     */
    public String getDropLongPub() {
        return pref.getString("DropLongPub", "");
    }


    /*
     * This method is to set DropLat
     * @param DropLat @type String
     */
    public void setDropLat(String DropLat) {
        editor.putString("DropLat", DropLat);
        editor.apply();
    }

    /*
     * This method is to get DropLat
     * @return DropLat @type String
     */
    public String getDropLat() {
        return pref.getString("DropLat", "");
    }

    /*
     * This method is to set DropLong
     * @param DropLong @type String
     */
    public void setDropLong(String DropLong) {
        editor.putString("DropLong", DropLong);
        editor.apply();
    }

    /*
     * This method is to get DropLong
     * @return DropLong @type String
     */
    public String getDropLong() {
        return pref.getString("DropLong", "");
    }

/*
        * This method is to set invoice values
        * @param invoice @type Invoice
        */
    public void setInvoice(Invoice invoice) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(invoice);
        // The invoice is kept under "UpdateStatusPojo", the same key getInvoice reads.
        editor.putString("UpdateStatusPojo", jsonStr);
        editor.apply();
    }

    /*
    * This method is to return invoice values
    * @return invoice @type Invoice
    */
    public Invoice getInvoice() {
        Gson gson = new Gson();
        String jsonStr = pref.getString("UpdateStatusPojo", "");
        // Returns null when no invoice has been stored.
        return gson.fromJson(jsonStr, Invoice.class);
    }

    /*
* This method is to set appointment details
* @param bookingDetails @type AppointmentDetailData
*/
    public void setBookingDetails(AppointmentDetailData bookingDetails) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bookingDetails);
        // Stored under "AppointmentDetailData", separate from the PubnubResponse kept by
        // setBookingDetail.
        editor.putString("AppointmentDetailData", jsonStr);
        editor.apply();
    }

    /*
        * This method is to return appointment details
        * @return bookingDetails @type AppointmentDetailData
        */
    public AppointmentDetailData getBookingDetails() {
        Gson gson = new Gson();
        String jsonStr = pref.getString("AppointmentDetailData", "");
        // Returns null when nothing has been stored.
        return gson.fromJson(jsonStr, AppointmentDetailData.class);
    }

    /*
      * This method is to set pickuptime
      * @param pickuptime @type String
      */
    public void setpickuptime(String pickuptime) {
        editor.putString("pickuptime", pickuptime);
        editor.apply();
    }

    /*
     * This method is to get pickuptime
     * @return pickuptime @type String
     */
    public String getpickuptime() {
        return pref.getString("pickuptime", "");
    }

    /*
       * This method is to set dropuptime
       * @param dropuptime @type String
       */
    public void setdropuptime(String dropuptime) {
        editor.putString("dropuptime", dropuptime);
        editor.apply();
    }

    /*
     * This method is to get dropuptime
     * @return dropuptime @type String
     */
    public String getdropuptime() {
        return pref.getString("dropuptime", "");
    }




    /*
          *
          * @param sid @type String
          */
    public void setSid(String sid) {
        // Preference keys are case sensitive. "sid" here and "SID" in setSID are separate entries,
        // and getSID reads only "SID".
        editor.putString("sid", sid);
        editor.apply();
    }
    /*
          *
          * @param bid @type String
          */
    public void setBid(String bid) {
        // "bid" and "Bid1" are separate keys, each with its own getter.
        editor.putString("bid", bid);
        editor.apply();
    }

    /*
      *
      * @return bid @type String
      */
    public String getBid() {
        return pref.getString("bid", "");
    }

    /*
      *
      * @param Bid1 @type String
      */
    public void setBid1(String Bid1) {
        editor.putString("Bid1", Bid1);
        editor.apply();
    }

    /*
      *
      * @return Bid1 @type String
      */
    public String getBid1() {
        return pref.getString("Bid1", "");
    }

    /*
      *
      * @param Chn @type String
      */
    public void setChn(String Chn) {
        // Stored under "Chn1", the key getChn reads.
        editor.putString("Chn1", Chn);
        editor.apply();
    }

    /*
      *
      * @return Chn @type String
      */
    public String getChn() {
        return pref.getString("Chn1", "");
    }

    /*
    *
    * @param Dt @type String
    */

    public void setDt(String Dt) {
        // Stored under "Dt1", the key getDt reads.
        editor.putString("Dt1", Dt);
        editor.apply();
    }

    /*
     *
     * @return Dt @type String
     */
    public String getDt() {
        return pref.getString("Dt1", "");
    }

    public String getMinimumAmount() {
        // The default is the text "0".
        return pref.getString("minimumAmount","0");
    }

    /*
     * This method is to set minimum amount
     * @param amount @type String
     */
    public void setMinimumAmount(String amount) {
        editor.putString("minimumAmount", amount);
        editor.commit();
    }

    public String getAmount() {
        // Reads the key "setAmount", the one setAmount writes. Returns "0" when unset.
        return pref.getString("setAmount","0");
    }

    public void setAmount(String amount) {
        editor.putString("setAmount", amount);
        editor.commit();
    }
    /*
     * This method is to set SID
     * @param SID @type String
     */
    public void setSID(String SID) {
        editor.putString("SID", SID);
        editor.commit();
    }

    public String getSID() {
        // Returns the text "-1" when unset.
        return pref.getString("SID", "-1");
    }
    public String getApprAmount() {
        // Reads "setApprAmount", the key setApprAmount writes. Returns "0" when unset.
        return pref.getString("setApprAmount","0");
    }
    public void setApprAmount(String amount) {
        editor.putString("setApprAmount", amount);
        editor.commit();
    }
    public String getDriverSetRadius() {
        // Returns null when unset, unlike most string getters in this class, which default to "".
        return pref.getString("DRIVER_SET_RADIUS", null);
    }

    /*
     * This method is to set Driver set Radius
     * @param radius @type String
     */
    public void setDriverSetRadius(String radius) {
        editor.putString("DRIVER_SET_RADIUS", radius);
        editor.commit();
    }

    /*
     * This method is to set bank details
     * @param bankDetailsResponse @type BankDetailsResponse
     */
    public void setBankDetailsResponse(BankDetailsResponse bankDetailsResponse) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(bankDetailsResponse);
        editor.putString("bankDetailsResponse", jsonStr);
        editor.apply();
    }
    /*
    * This method is to get bank details
    * @return bankDetailsResponse @type BankDetailsResponse
    */

    public BankDetailsResponse getBankDetailsResponse() {
        Gson gson = new Gson();
        String jsonStr = pref.getString("bankDetailsResponse", "");
        // Returns null when no bank details have been stored.
        return gson.fromJson(jsonStr, BankDetailsResponse.class);
    }



    /**
     * this method is to get the Appointment status
     *
     * @return
     */
    public int getAppointmentStatus() {
        // Returns 4 when no status has been stored. The stored value must be an int.
        return pref.getInt("status", 4);
    }

    /**
     * this method is to set the Appointment status
     *
     * @param value
     */
    public void setAppointmentStatus(int value) {
        editor.putInt("status", value);
        // Uses apply, so a following getAppointmentStatus sees the new value at once even though
        // the disk write happens later.
        editor.apply();
    }

    /**
     * this method is to the Journey begin to User
     *
     * @param isAccept
     */
    public void setBeginJourney(boolean isAccept) {
        editor.putBoolean("isBeginJourney", isAccept);
        editor.commit();
    }

    /**
     * this method is to the Journey begin to User
     *
     * @return
     */
    public boolean getBeginJourney() {
        // Returns false until setBeginJourney stores a value.
        return pref.getBoolean("isBeginJourney", false);
    }

    /**
     * this method is to get the minimum distance between two locations for the route array
     *
     * @return
     */
    public long getMinDistForRouteArray() {
        // Returns 20 when unset. The value is read as a long, so it must have been written with
        // putLong.
        return pref.getLong("MinDistForRouteArray", 20);
    }


    /**
     * this method is to set interval for publishing location on pubnub
     *
     * @param interval
     */
    public void setPubnubScheduleInterval(float interval) {
        // Stored as a float under the plain key "interval". getPubnubScheduleInterval reads the
        // same key.
        editor.putFloat("interval", interval);
        editor.commit();
    }

    /**
     * this method is to get interval for publishing location on pubnub
     *
     * @return
     */
    public float getPubnubScheduleInterval() {
        // A stored 0 is replaced by 5000, the same result as when the key is unset. For example, 0
        // gives 5000 and 3000 gives 3000. Only zero is replaced; a negative value such as -1 is
        // returned as is.
        return pref.getFloat("interval", 5000f) != 0 ? pref.getFloat("interval", 5000f) : 5000f;
    }

    /**
     * this method is to get the Passengers Location Dropped by
     *
     * @return isDropped
     */
    public boolean getIsPassengerDropped() {
        // Returns false when no drop flag has been stored.
        return pref.getBoolean("IsPassengerDropped", false);
    }

    /**
     * this method is to set the Passengers Location Dropped by
     *
     * @param IsPassengerDropped
     */
    public void setIsPassengerDropped(boolean IsPassengerDropped) {
        editor.putBoolean("IsPassengerDropped", IsPassengerDropped);
        editor.commit();
    }

    /*
    * This method is to set booking channel
    * @param bookingChannel @type String
    */
    public void setBookingChannel(String bookingChannel) {
        editor.putString("booking_channel", bookingChannel);
        editor.commit();
    }




    public boolean isUserLogdIn() {
        // Reads the key held in IS_USER_LOGDING and defaults to false, as getIsDriverLoggedIn does.
        return pref.getBoolean(IS_USER_LOGDING,false);
    }

    /**
     * this method is to set the minimum radius for publishing on pubnub
     *
     * @param radius
     */
    public void setMinRadiusForPubnubPublish(long radius) {
        // Must stay a long. getMinRadiusForPubnubPublish reads it with getLong.
        editor.putLong("MinRadiusForPubnubPublish", radius);
        editor.commit();
    }

    /**
     * this method is to get the minimum radius for publishing on pubnub
     *
     * @return
     */
    public long getMinRadiusForPubnubPublish() {
        // Returns 20 when unset.
        return pref.getLong("MinRadiusForPubnubPublish", 20);
    }
    /**
     * this method is to set Radius on which booking is found
     *
     * @param radius
     */
    public void setMaxRadiusForBooking(long radius) {
        // Stored as a long, which getMaxRadiusForBooking reads back.
        editor.putLong("MaxRadiusForBooking", radius);
        editor.commit();
    }

    /**
     * this method is to get Radius on which booking is found
     *
     * @return
     */
    public long getMaxRadiusForBooking() {
        // Returns 20 when unset.
        return pref.getLong("MaxRadiusForBooking", 20);
    }

    /**
     * this method is to set booking id to get booking in bg
     *
     * @param bid
     */
    public void setmGetBookingApiLastBid(long bid) {
        editor.putLong("mGetBookingApiLastBid", bid);
        editor.commit();
    }

    /**
     * this method is to gat booking id to get booking in bg
     *
     * @return
     */
    public long getmGetBookingApiLastBid() {
        // Returns -1 when no booking id has been stored.
        return pref.getLong("mGetBookingApiLastBid", -1);
    }

    /*
      * This method is to set notication message
      * @param msg @type String
      */
    public void setNotificationMessage(String msg) {
        editor.putString("MESSAGE", msg);
        editor.commit();
    }

    /*
     * This method is to get notication message
     * @return msg @type string
     */
    public String getNotificationMessage() {
        // Returns an empty string when no message has been stored.
        return pref.getString("MESSAGE", "");
    }
    /*
     * This method is to set Passenger  channel
     * @param passengerChannel @type String
     */
    public void setPassengerChannel(String passengerChannel) {
        editor.putString("PASCHN", passengerChannel);
        editor.commit();
    }

    /*
     * This method is to get Passenger  channel
     * @return passengerChannel @type String
     */
    public String getPassengerChannel() {
        // Returns an empty string when no passenger channel has been stored.
        return pref.getString("PASCHN", "");
    }


    /*
     * This method is to set Dashboard Link URL
     * @param link @type String
     */
    public void setDashBoardLink(String link) {
        editor.putString("DASHBOARD_URL", link);
        editor.commit();
    }

    /*
     * This method is to get Dashboard Link URL
     * @return link @type String
     */
    public String getDashBoardLink() {
        return pref.getString("DASHBOARD_URL", "");
    }

    /*
     * This method is to set CURRENCY TYPE
     * @param currencyType @type String
     */
    public void setCurrencyType(String currencyType) {
        editor.putString("CURRENCY_TYPE", currencyType);
        editor.commit();
    }

    /*
     * This method is to get CURRENCY TYPE
     * @return currencyType @type String
     */
    public String getCurrencyType() {
        return pref.getString("CURRENCY_TYPE", "");
    }

    /*
   * This method is to set CURRENCY SYMBOL
   * @param val @type String
   */
    public void setCurrencySymbol(String val) {
        editor.putString("CURRENCY_SYMBOL", val);
        editor.commit();
    }

    /*
     * This method is to get CURRENCY SYMBOL
     * @return val @type String
     */
    public String getCurrencySymbol() {
        return pref.getString("CURRENCY_SYMBOL", "");
    }

    /*
     * This method is to set Distance TYPE
     * @param distanceType @type String
     */
    public void setDistanceType(String distanceType) {
        editor.putString("DISTANCE_TYPE", distanceType);
        editor.commit();
    }

    /*
     * This method is to get Distance TYPE
     * @return distanceType @type String
     */
    public String getDistanceType() {
        return pref.getString("DISTANCE_TYPE", "");
    }

    /*
     * This method is to set Distance Factor
     * @param unit @type float
     */
    public void setDistanceDivider(float unit) {
        // Stored as a float, so it must be read with getFloat.
        editor.putFloat("DISTANCE_DIVIDER", unit);
        editor.commit();
    }

    /*
     * This method is to get Distance Factor
     * @return unit @type float
     */
    public float getDistanceDivider() {
        // Returns 1000 when unset. A stored 0 is returned unchanged, unlike the zero guard in
        // getPubnubScheduleInterval.
        return pref.getFloat("DISTANCE_DIVIDER", 1000f);
    }

    /*
    * This method is to get Driver Reg URL
    * @return RegURL @type String
    */
    public String getRegURL() {
        return pref.getString("RegURL", "");
    }

    /*
     * This method is to set DropLoc
     * @param DropLoc @type String
     */
    public void setDropLoc(String DropLoc) {
        editor.putString("DropLoc", DropLoc);
        editor.commit();
    }

    /*
     * This method is to get DropLoc
     * @return DropLoc @type String
     */
    public String getDropLoc() {
        // Returns the text "-Not Set-" rather than "" when unset, so a check for an empty string
        // does not detect the unset case.
        return pref.getString("DropLoc", "-Not Set-");
    }


    /*
     * This method is to get Push Topic
     * @return pushTopic @type String
     */
    public String getPushTopic() {
        // Returns an empty string when no push topic has been stored.
        return pref.getString("PUSH_TOPIC", "");
    }

    /*
    * This method is to set Push Topic
    * @param pushTopic @type String
    */
    public void setPushTopic(String pushTopic) {
        // Writes to "PUSH_TOPIC", the key getPushTopic reads.
        editor.putString("PUSH_TOPIC", pushTopic);
        editor.commit();
    }


    public boolean getSpeedTimer() {
        // Returns false when the speed timer flag has never been written.
        return pref.getBoolean("speedtimer", false);
    }

    /*
     * This method is to set Speed Timer
     * @param speedTimer @type boolean
     */
    public void setSpeedTimer(boolean speedTimer) {
        editor.putBoolean("speedtimer", speedTimer);
        editor.commit();
    }


    public void setspeedLimit(float speedLimit) {
        // Stored as a float, which getspeedLimit reads back.
        editor.putFloat("speedLimit", speedLimit);
        editor.commit();
    }

    /*
     * This method is to get Speed Limit
     * @return speedLimit @type float
     */
    public float getspeedLimit() {
        // Returns 0 when no speed limit has been stored.
        return pref.getFloat("speedLimit", 0);
    }

    /*
   * This method is to get Speed Time
   * @return SpeedTime @type String
   */
    public String getSpeedTime() {
        // The default is the text "0", not a number.
        return pref.getString("SpeedTime", "0");
    }

    /*
     * This method is to set Speed Time
     * @param SpeedTime @type String
     */
    public void setSpeedTime(String SpeedTime) {
        editor.putString("SpeedTime", SpeedTime);
        editor.commit();
    }

}
