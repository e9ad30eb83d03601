package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for app version info
 */

public class Versions implements Serializable
{
    /**
     * Kept as a raw string. Any version comparison is left to the caller.
     */
    private String andDriver;

    public String getAndDriver ()
    {
        return andDriver;
    }


}
