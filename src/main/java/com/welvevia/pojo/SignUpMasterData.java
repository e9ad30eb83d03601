/*
 * Holds sign-up lookup lists under a nested Data object: vehicle makes, cities and colour names,
 * plus error fields as text. Data, Cities and VehicleMake are non-static inner classes. Each of
 * their instances therefore keeps a hidden reference to a SignUpMasterData and cannot be created
 * without one.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for sign-up master data parser
 */

public class SignUpMasterData implements Serializable
{
    private String errNum;

    private String errMsg;

    private String errFlag;

    /**
     * This field shares the name of its type. In expressions Data means this field, and in type
     * positions, such as getData's return type, it means the inner class.
     */
    private Data Data;

    public Data getData ()
    {
        return Data;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [errNum = "+errNum+", Data = "+Data+", errMsg = "+errMsg+", errFlag = "+errFlag+"]";
    }

    /**
     * This Serializable inner class holds its enclosing object, so serializing a Data also writes
     * the outer SignUpMasterData. That works because the outer class is Serializable too.
     */
    public class Data implements Serializable
    {
        private ArrayList<VehicleMake> vehicleMake;

        private ArrayList<Cities> cities;

        /**
         * Colours are bare strings with no id, unlike cities and vehicle makes.
         */
        private ArrayList<String> colors;


        public ArrayList<VehicleMake> getVehicleMake ()
        {
            return vehicleMake;
        }



        public ArrayList<Cities> getCities ()
        {
            return cities;
        }



        public ArrayList<String> getColors ()
        {
            return colors;
        }


        @Override
        public String toString()
        {
            return "ClassPojo [vehicleMake = "+vehicleMake+", cities = "+cities+", colors = "+colors+"]";
        }
    }

    public class Cities implements Serializable
    {
        private String City_Id;

        private String City_Name;

        public String getCity_Id ()
        {
            return City_Id;
        }


        public String getCity_Name ()
        {
            return City_Name;
        }



        @Override
        public String toString()
        {
            return "ClassPojo [City_Id = "+City_Id+", City_Name = "+City_Name+"]";
        }
    }

    public class VehicleMake implements Serializable
    {
        private String id;

        private String vehicletype;

        public String getId ()
        {
            return id;
        }


        public String getVehicletype ()
        {
            return vehicletype;
        }


        @Override
        public String toString()
        {
            return "ClassPojo [id = "+id+", vehicletype = "+vehicletype+"]";
        }
    }


}
