/*
 * Holds process-wide mutable statics that any class can read or write as shared flags and
 * messages. Strings default to empty, booleans to false, and bundle to null until something
 * assigns it. Nothing here synchronizes access, so ordering between writers is up to the callers.
 */
package com.welvevia.utility;

import android.os.Bundle;

public class VariableConstants {
    public static int PRIVATE_MODE = 0;
    public static boolean isLogout = false;

    public static boolean PassengerCanceled = false;
    public static String PassengerCanceledMSG = "";

    public static boolean booleanLocationUpdated = false;
    public static boolean booleanCancelRide = false;

    public static String booleanLocationUpdatedMSG = "";

    public static String address = "";
    public static String ltng = "";
    public static String DRIVER_STATUS = "";

    public static String TIPA = "";
    public static String TIPAHOME = "";
    public static String TIP_MESSAGE = "";
    public static boolean TIP_FLAG = false;
    public static boolean TimerCal = false;

    //GLOBALLY MAINTAIN
    public static String PushTopic = "";

    /**
     * Stays null until another class assigns it.
     */
    public static Bundle bundle;

}
