/*
 * Holds the reply to a vehicle id update: a city id, a tp value and error fields, all text with
 * getters only.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for updatevehicleid parser
 */

public class UpdateVehicleIDResponse implements Serializable
{
    private String cityid;

    private String errNum;

    private String errFlag;

    private String tp;

    public String getTp() {
        return tp;
    }

    public String getCityid ()
    {
        return cityid;
    }
    public String getErrNum() {
        return errNum;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
