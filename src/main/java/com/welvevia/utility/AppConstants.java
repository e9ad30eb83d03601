/*
 * Maps named codes to the string values the app sends or compares, read through each constant's
 * public value field, alongside static language and on/off strings.
 */
package com.welvevia.utility;

public enum AppConstants {

    getDeviceType("2"),
    getUserType("1"),
    getOnTheJob("3"),
    getOffTheJob("4"),
    getAptStatus_Accepted("2"),
    getAptStatus_Rejected("3"),
    getAptStatus_Canceled("5"),
    getAptStatus_OnTheWay("6"),
    getAptStatus_Arrived("7"),
    getAptStatus_Begin("8"),
    getAptStatus_Completed("9"),
    getAptStatus_AmountCollect("11");


    /* language constants*/
    public static String En = "en";
    public static String Ar = "ar";
    public static String Hi = "hi";
    public static String SHARE_ON = "1";
    public static String SHARE_OFF = "0";

    /**
     * Holds each constant's code; callers read it directly, for example
     * getAptStatus_Completed.value gives "9".
     */
    public String value;

    AppConstants(String value) {
        this.value = value;
    }

}
