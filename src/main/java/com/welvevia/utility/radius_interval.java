/*
 * Gson target for the respondToAppointment reply, whose Radius and PubnubInterval are read as
 * strings.
 */
package com.welvevia.utility;

public class radius_interval {

    private String Radius;

    private String PubnubInterval;

    public String getRadius ()
    {
        return Radius;
    }

    public String getPubnubInterval ()
    {
        return PubnubInterval;
    }

}
