/*
 * Holds the result of a driver login: identity and contact fields, a token, a profile picture
 * reference, several channel and topic strings, and the list of Workpalce vehicles. Unlike most
 * classes in this package it is not Serializable, so it cannot go through standard Java
 * serialization as it is. Every field is read through a getter only.
 */
package com.welvevia.pojo;

import java.util.ArrayList;

/**
 * Pojo class for driverLogin parser
 */

public class LoginResponseDetails {


    private String DashboardUrl;

    private String BOOKING_CHANNEL;

    private String driverid;

    private String email;
    private String pushTopic;
    /**
     * Holds vehicle entries, each a Serializable Workpalce. The list is returned directly and
     * stays null unless it is filled.
     */
    private ArrayList<Workpalce> workpalce;

    private String mid;

    private String pub;

    private String sub;

    private String presenseChn;

    private String phone;

    private String fname;

    private String lname;

    private String susbChn;

    private String listner;

    /**
     * The token is returned as plain text; nothing here checks its format or expiry.
     */
    private String token;

    private String profilePic;

    private String chn;

    public String getPushTopic() {
        return pushTopic;
    }

    public String getDashboardUrl ()
    {
        return DashboardUrl;
    }

    public String getBOOKING_CHANNEL ()
    {
        return BOOKING_CHANNEL;
    }

    public String getDriverid() {
        return driverid;
    }
    public ArrayList<Workpalce> getWorkpalce ()
    {
        return workpalce;
    }
    public String getMid ()
    {
        return mid;
    }


    public String getPub ()
    {
        return pub;
    }


    public String getSub ()
    {
        return sub;
    }


    public String getPresenseChn ()
    {
        return presenseChn;
    }


    public String getPhone ()
    {
        return phone;
    }


    public String getFname ()
    {
        return fname;
    }


    public String getLname ()
    {
        return lname;
    }


    public String getSusbChn ()
    {
        return susbChn;
    }


    public String getListner ()
    {
        return listner;
    }


    public String getToken ()
    {
        return token;
    }


    public String getProfilePic ()
    {
        return profilePic;
    }


    public String getChn ()
    {
        return chn;
    }


    public String getEmail ()
    {
        return email;
    }

}
