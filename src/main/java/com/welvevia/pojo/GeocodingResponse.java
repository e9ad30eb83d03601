/*
 * Holds a geocoding reply's status text and its list of GeocodingAddressList results. Both fields
 * are package-private, so classes in this package can read them directly.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for geocoding response parser
 */

public class GeocodingResponse implements Serializable{
    String status;
    ArrayList<GeocodingAddressList> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<GeocodingAddressList> getResults() {
        return results;
    }
}
