/*
 * Describes one vehicle entry in LoginResponseDetails' workpalce list: brand, model, type image,
 * vehicle id and licence plate, all text with getters only.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for driverLogin parser
 */

public class Workpalce implements Serializable {

    private String brand;

    private String vehModle;

    private String TypeImage;

    private String VehileId;

    private String licPlateNum;

    public String getBrand ()
    {
        return brand;
    }
    public String getVehModle() {
        return vehModle;
    }
    public String getTypeImage ()
    {
        return TypeImage;
    }
    public String getVehileId ()
    {
        return VehileId;
    }

    public String getLicPlateNum() {
        return licPlateNum;
    }

}
