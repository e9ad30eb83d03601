/*
 * Holds one appointment record from a driver-side response, with every value kept as a String, so
 * callers must parse numbers and coordinates themselves. Records sit in AppointmentStatusPojo's
 * data list, and one can be wrapped in ShareRideNearestLocData together with a Location. Fields
 * are private and most have only getters, so they are filled reflectively when a response is
 * deserialized. The drop latitude, longitude, address and status also have setters, and they are
 * the only fields callers can overwrite afterwards. Because ArrayList and Invoice are Serializable
 * too, a whole record, its invoice list included, can go through standard Java serialization.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for DetailData parser
 */

public class AppointmentDetailData implements Serializable
{
    private String dt;

    private String speedLimit;

    /**
     * Holds nested Invoice objects. getInvoice returns this list itself rather than a copy, so a
     * caller's changes show in this record, and it stays null if nothing sets it.
     */
    private ArrayList<Invoice> invoice;

    private String DropLong;

    private String PayMentType;

    private String DropLat;

    private String lt;

    private String mintime;

    private String pickupDistance;

    private String distanceParameter;

    private String distanceMatrix;

    private String bid;

    private String is_share;

    private String CutomerBal;

    private String mindistance;

    private String sid;

    private String status;

    private String additional_info;

    private String DropAddress;

    private String CustomerWalletBalance;

    private String CustomerPone;

    private String currencyType;

    private String CustomerName;

    private String mannualBooking;

    private String DriverCanArrivedOnlyRadiusOF;

    private String currencySymbol;

    private String lg;

    private String sumLastDue;

    private String chn;

    private String adr2;

    private String iswallet;

    private String ServerTime;

    private String labourcharge;

    private String AcceptenceRadiou;

    /**
     * Reads labourcharge even though the getter is camel-cased; AptDtlsPojo and Invoice expose the
     * same field as getLabourcharge.
     */
    public String getLabourCharge ()
    {
        return labourcharge;
    }




    public String getMintime ()
    {
        return mintime;
    }



    public String getMindistance()
    {
        return mindistance;
    }



    public String getDt ()
    {
        return dt;
    }

    public ArrayList<Invoice> getInvoice() {
        return invoice;
    }

    /**
     * The coordinate is returned as raw text. Convert it with Double.parseDouble, for example
     * "77.59" becomes 77.59, and handle empty text first, as PubnubResponse does for its own
     * coordinates by returning 0.0.
     */
    public String getDropLong ()
    {
        return DropLong;
    }
    /**
     * This is one of four setters here, with setDropLat, setDropAddress and setStatus. It replaces
     * the stored text without any check, so any string, null included, is accepted.
     */
    public void setDropLong(String dropLong) {
        DropLong = dropLong;
    }
    public String getPayMentType ()
    {
        return PayMentType;
    }



    public String getDropLat ()
    {
        return DropLat;
    }
    public void setDropLat(String dropLat) {
        DropLat = dropLat;
    }


    public String getLt ()
    {
        return lt;
    }


    public String getDistanceParameter ()
    {
        return distanceParameter;
    }

    public String getDistanceMatrix ()
    {
        return distanceMatrix;
    }




    public String getBid ()
    {
        return bid;
    }



    public String getSid ()
    {
        return sid;
    }
    public String getStatus ()
    {
        return status;
    }
    /**
     * The status is text, not an enum, so the setter accepts any value and callers compare with
     * equals.
     */
    public void setStatus(String status) { this.status = status;  }


    public String getDropAddress ()
    {
        return DropAddress;
    }
    public void setDropAddress(String dropAddress) {
        DropAddress = dropAddress;
    }



    public String getCustomerPone ()
    {
        return CustomerPone;
    }

    public String getCurrencyType ()
    {
        return currencyType;
    }

    public String getCustomerName ()
    {
        return CustomerName;
    }



    public String getMannualBooking() {
        return mannualBooking;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getLg() {
        return lg;
    }

    public String getChn ()
    {
        return chn;
    }



    public String getAdr2 ()
    {
        return adr2;
    }



    public String getIs_share() {
        return is_share;
    }

    @Override
    public String toString()
    {
        // Builds a debug string of all fields, including those without getters. The invoice list
        // prints through ArrayList.toString, and since Invoice has no toString of its own, each
        // element appears as its class name and hash code.
        return "ClassPojo [dt = "+dt+", speedLimit = "+speedLimit+", invoice = "+invoice+", DropLong = "+DropLong+", PayMentType = "+PayMentType+", DropLat = "+DropLat+", lt = "+lt+", mintime = "+mintime+", pickupDistance = "+pickupDistance+", distanceParameter = "+distanceParameter+", distanceMatrix = "+distanceMatrix+", bid = "+bid+", is_share = "+is_share+", CutomerBal = "+CutomerBal+", mindistance = "+mindistance+", sid = "+sid+", status = "+status+", additional_info = "+additional_info+", DropAddress = "+DropAddress+", CustomerWalletBalance = "+CustomerWalletBalance+", CustomerPone = "+CustomerPone+", currencyType = "+currencyType+", CustomerName = "+CustomerName+", mannualBooking = "+mannualBooking+", DriverCanArrivedOnlyRadiusOF = "+DriverCanArrivedOnlyRadiusOF+", currencySymbol = "+currencySymbol+", lg = "+lg+", sumLastDue = "+sumLastDue+", chn = "+chn+", adr2 = "+adr2+", iswallet = "+iswallet+", ServerTime = "+ServerTime+", labourcharge = "+labourcharge+", AcceptenceRadiou = "+AcceptenceRadiou+"]";
    }
}
