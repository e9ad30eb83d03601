/*
 * Holds one appointment's details as listed in AptListPojo: pickup and drop addresses, times,
 * distance and duration, and fare parts such as base fare, distance and time fees, discount, tip,
 * tax, waiting-time fee and labour charge. Every value is a String with only a getter, so the
 * object is read-only once filled. Any total of the fare parts requires the caller to parse each
 * one.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for appointDetail parser
 */

public class AptDtlsPojo implements Serializable
{
    private String addrLine1;

    private String fname;

    private String dropTime;

    private String apntTime;

    /**
     * Fare components are text. To sum them, parse each one, so "10.00" plus "2.50" gives 12.5.
     * Handle null or empty values first, since Double.parseDouble throws on both.
     */
    private String base_fare;

    private String duration;

    private String DistanceFee;

    private String distanceParameter;

    private String bid;

    private String distance;

    private String amount;

    private String airport_fee;

    private String dropLine1;

    private String currencySymbol;


    /**
     * The status is kept as text, so an unexpected value passes through unchanged.
     */
    private String status;

    private String TimeFee;

    private String currencyType;

    private String discountVal;

    private String extraChargeTitle;

    private String tip_amount;

    private String labourcharge;

    private String waitingTimeFee;

    private String tax_amt;

    /**
     * Keeps the snake_case name tax_amt. Invoice stores the same name but exposes it through
     * getTax.
     */
    public String getTax_amt() {
        return tax_amt;
    }

    public String getLabourcharge() {
        return labourcharge;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    public String getCurrencySymbol()
    {
        return currencySymbol;
    }
    public String getCurrencyType() {
        return currencyType;
    }
    public String getDistanceParameter() {
        return distanceParameter;
    }

    public String getDropTime ()
    {
        return dropTime;
    }

    public String getDistance ()
    {
        return distance;
    }

    public String getDuration ()
    {
        return duration;
    }

    public String getAddrLine1 ()
    {
        return addrLine1;
    }

    public String getDropLine1 ()
    {
        return dropLine1;
    }

    public String getBase_fare ()
    {
        return base_fare;
    }

    public String getDistanceFee ()
    {
        return DistanceFee;
    }

    public String getDiscountVal ()
    {
        return discountVal;
    }

    public String getTimeFee ()
    {
        return TimeFee;
    }

    public String getAirport_fee ()
    {
        return airport_fee;
    }

    public String getTip_amount() {
        return tip_amount;
    }

    public String getAmount ()
    {
        return amount;
    }

    public String getApntTime ()
    {
        return apntTime;
    }

    public String getBid ()
    {
        return bid;
    }

    public String getStatus ()
    {
        return status;
    }

    public String getFname ()
    {
        return fname;
    }

    public String getWaitingTimeFee() {
        return waitingTimeFee;
    }
}
