/*
 * Holds the fare breakdown of a trip as Strings: trip time and distance with their fees, base
 * fare, airport fee, tip, discount, tax, labour charge, waiting-time fee, an extra charge title
 * and collection amounts. It is the element type of AppointmentDetailData's invoice list, and
 * because it is Serializable that list can be serialized with it. Every member is a read-only
 * getter.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for Invoice parser
 */

public class Invoice implements Serializable {
    private String TripTime;

    private String dorp;

    private String pickup;

    private String max_amountTocallect;

    private String TripDistance;

    private String sumLastDue;

    private String TripTimeFee;

    private String tripamount;

    private String airportFee;

    private String tip;

    private String TripDistanceFee;

    private String discountVal;

    /**
     * Getters are placed between field declarations, which has no effect, because Java resolves a
     * field anywhere in the class body.
     */
    public String getLabourcharge() {
        return labourcharge;
    }

    private String labourcharge;
    private String baseFare;
    private String tax_amt;

    /**
     * Exposes tax_amt under the shorter name getTax; AptDtlsPojo exposes the same name as
     * getTax_amt.
     */
    public String getTax(){
        return tax_amt;
    }

    public String getExtraChargeTitle() {
        return extraChargeTitle;
    }

    private String extraChargeTitle;

    private String waitingTimeFee;

    private String MininumAmtToCollect;

    public String getSumLastDue() {
        return sumLastDue;
    }

    public String getMax_amountTocallect() {
        return max_amountTocallect;
    }

    public String getMininumAmtToCollect() {
        return MininumAmtToCollect;
    }

    public String getWaitingTimeFee() {
        return waitingTimeFee;
    }

    public String getTripamount() {
        return tripamount;
    }

    public String getDiscountVal() {
        return discountVal;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public String getPickup() {
        return pickup;
    }

    public String getTripTime ()
    {
        return TripTime;
    }

    public String getTripTimeFee ()
    {
        return TripTimeFee;
    }
    public String getTip() {
        return tip;
    }



    public String getTripDistance ()
    {
        return TripDistance;
    }

    public String getDorp ()
    {
        return dorp;
    }

    public String getTripDistanceFee ()
    {
        return TripDistanceFee;
    }

    public String getAirportFee() {
        return airportFee;
    }

}
