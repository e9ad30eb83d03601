/*
 * Holds a list of VehicleModels entries, each an id and a model name, plus error fields as text.
 * getVehicleModels returns the list directly.
 */
package com.welvevia.pojo;

import java.util.ArrayList;

/**
 * Pojo class for vehicle models parser
 */

public class VehicleModelPojo
{
    private String errNum;

    private ArrayList<VehicleModels> vehicleModels;

    private String errMsg;

    private String errFlag;

    public ArrayList<VehicleModels> getVehicleModels ()
    {
        return vehicleModels;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [errNum = "+errNum+", vehicleModels = "+vehicleModels+", errMsg = "+errMsg+", errFlag = "+errFlag+"]";
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to its
     * VehicleModelPojo. Neither class is Serializable, unlike the sign-up lookup classes.
     */
    public class VehicleModels
    {
        private String vehiclemodel;

        private String id;

        public String getVehiclemodel ()
        {
            return vehiclemodel;
        }



        public String getId ()
        {
            return id;
        }


        @Override
        public String toString()
        {
            return "ClassPojo [vehiclemodel = "+vehiclemodel+", id = "+id+"]";
        }
    }

}
