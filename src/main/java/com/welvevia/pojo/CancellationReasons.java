/*
 * Carries a list of reason strings in getdata and a text errFlag. The getter reads getGetdata
 * because it follows the field name.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for GetDriverReasons parser
 */

public class CancellationReasons implements Serializable {
    private ArrayList<String> getdata;

    private String errFlag;

    public ArrayList<String> getGetdata ()
    {
        return getdata;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
