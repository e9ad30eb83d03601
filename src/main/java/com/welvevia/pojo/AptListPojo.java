/*
 * Groups AptDtlsPojo appointments under one date string. getAppt returns the list itself, which is
 * null unless it is set.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo Class for Appointment response
 */

public class AptListPojo implements Serializable
{
    private String date;

    private ArrayList<AptDtlsPojo> appt;

    public String getDate ()
    {
        return date;
    }

    public ArrayList<AptDtlsPojo> getAppt ()
    {
        return appt;
    }

}
