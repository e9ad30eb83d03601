/*
 * Wraps a driver profile reply, with @SerializedName binding each field to the key Gson reads.
 * errNum and errFlag are ints, so a missing key leaves them at 0 rather than null, while a missing
 * errMsg or data stays null.
 */
package com.welvevia.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Pojo class for driverprofile data parser
 */

public class ProfileData
{
    @SerializedName("data")
    private ProfileDetailsData data;

    @SerializedName("errNum")
    private int errNum;


    @SerializedName("errFlag")
    private int errFlag;

    @SerializedName("errMsg")
    private String errMsg;

    public ProfileDetailsData getData() {
        return data;
    }

    public int getErrNum() {
        return errNum;
    }

    public int getErrFlag() {
        return errFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
