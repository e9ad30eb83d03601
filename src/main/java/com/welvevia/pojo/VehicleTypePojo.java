/*
 * Holds a list of VehicleType entries plus error fields kept as text. getVehicleType returns the
 * list itself, which stays null unless it is filled.
 */
package com.welvevia.pojo;

import java.util.ArrayList;

/**
 * Pojo class for vehicle types parser
 */

public class VehicleTypePojo
{
    private String errNum;

    private String errMsg;

    private ArrayList<VehicleType> vehicleType;

    private String errFlag;

    public ArrayList<VehicleType> getVehicleType ()
    {
        return vehicleType;
    }
    @Override
    public String toString()
    {
        return "ClassPojo [errNum = "+errNum+", errMsg = "+errMsg+", vehicleType = "+vehicleType+", errFlag = "+errFlag+"]";
    }
    /**
     * This is a non-static inner class, so each entry carries a reference to its enclosing
     * VehicleTypePojo. type_name and type_name1 are separate text fields, each returned as stored
     * with no fallback from one to the other.
     */
    public class VehicleType
    {
        private String type_name;

        private String type_name1;

        private String type_id;

        public String getType_name ()
        {
            return type_name;
        }
        public String getType_name1() {
            return type_name1;
        }

        public String getType_id ()
        {
            return type_id;
        }

        @Override
        public String toString()
        {
            return "ClassPojo [type_name = "+type_name+", type_name1 = "+type_name1+", type_id = "+type_id+"]";
        }
    }

}
