/*
 * Wraps a driver appointment response: status and error fields, a data list of
 * AppointmentDetailData records and a nested Versions object. All scalar values are Strings, so
 * flags, radii and counts must be parsed by the caller. There are no setters, so the object is
 * read-only once filled. AppointmentDetailData and Versions are Serializable as well, so the whole
 * tree can go through standard Java serialization.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for driverAppointment parser
 */

public class AppointmentStatusPojo implements Serializable
{
    private String errFlag;

    private String lastTripTime;

    private String sub;

    private String speedLimit;

    private String driverpreferedradius;

    private String DriverWallet;

    private String serverChn;

    /**
     * getData returns this list directly, and it may be null or empty. Check both before indexing:
     * for example, get(0) on an empty list throws IndexOutOfBoundsException.
     */
    private ArrayList<AppointmentDetailData> data;

    private String pub;

    private String lastTripPrice;

    private String masStatus;

    private String hardLimit;

    private String carType;

    private String errNum;

    private Versions versions;

    private String DriverCanArrivedOnlyRadiusOF;

    private String Radius;

    private String tripsToday;

    /**
     * errFlag, errNum and errMsg are strings here, whereas ProfileData holds errFlag and errNum as
     * ints, so compare these with String.equals rather than ==.
     */
    private String errMsg;

    private String earningsToday;

    private String PubnubInterval;

    private String dispatchRadius;

    private String is_share;

    public String getDriverpreferedradius() {
        return driverpreferedradius;
    }
    public String getdispatchRadius() {
        return dispatchRadius;
    }

    public String getLastTripTime ()
    {
        return lastTripTime;
    }

    public String getSpeedLimit ()
    {
        return speedLimit;
    }
    public String getDriverWallet()
    {
        return DriverWallet;
    }


    public ArrayList<AppointmentDetailData> getData ()
    {
        return data;
    }


    public String getMasStatus ()
    {
        return masStatus;
    }



    public String getErrNum ()
    {
        return errNum;
    }

    public String getCarType()
    {
        return carType;
    }

    public Versions getVersions ()
    {
        return versions;
    }



    public String getRadius()
    {
        return Radius;
    }


    public String getErrMsg ()
    {
        return errMsg;
    }


    public String getPubnubInterval() {
        return PubnubInterval;
    }

    public String getErrFlag ()
    {
        return errFlag;
    }



    @Override
    public String toString()
    {
        // Debug text of every field. The data elements print through
        // AppointmentDetailData.toString, while versions prints as a class name and hash code
        // because Versions defines no toString.
        return "ClassPojo [lastTripTime = "+lastTripTime+", sub = "+sub+", speedLimit = "+speedLimit+", driverpreferedradius = "+driverpreferedradius+", DriverWallet = "+DriverWallet+", serverChn = "+serverChn+", data = "+data+", pub = "+pub+", lastTripPrice = "+lastTripPrice+", masStatus = "+masStatus+", hardLimit = "+hardLimit+", carType = "+carType+", errNum = "+errNum+", versions = "+versions+", DriverCanArrivedOnlyRadiusOF = "+DriverCanArrivedOnlyRadiusOF+", Radius = "+Radius+", tripsToday = "+tripsToday+", errMsg = "+errMsg+", earningsToday = "+earningsToday+", PubnubInterval = "+PubnubInterval+", errFlag = "+errFlag+", dispatchRadius = "+dispatchRadius+", is_share = "+is_share+"]";
    }
}
