/*
 * Read-only holder for a driver's profile: name, email, mobile number and picture.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for the data of the driverprofile parser
 */

public class ProfileDetailsData implements Serializable {

    /**
     * No constructor or setter assigns these fields, so they stay null unless filled by
     * reflection-based deserialization.
     */
    private String fName;

    private String lName;

    private String email;

    private String mobile;

    private String pPic;

    public String getFName() {
        return fName;
    }

    public String getLName() {
        return lName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPPic() {
        return pPic;
    }
}
