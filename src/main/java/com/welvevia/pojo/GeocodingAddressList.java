package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for a single geocoding result
 */

public class GeocodingAddressList implements Serializable{
    /**
     * Package-private, so code in this package can read or write it directly, bypassing the
     * getter.
     */
    String formatted_address;

    public String getFormatted_address() {
        return formatted_address;
    }
}
