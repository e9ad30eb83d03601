/*
 * Holds one message's booking fields. The coordinate getters turn the stored text into doubles,
 * with empty text giving 0.0; the other fields are returned as stored, and ExpirySecond is an int.
 */
package com.welvevia.pojo;

/**
 * Pojo class for Pubnub response parser
 */


public class PubnubResponse {

    private String dt;
    private String DropAddress;
    private String DropLong;
    private String DropLat;
    private String lt;
    private int ExpirySecond;
    private String chn;
    private String adr2;
    private String bid;
    private String lg;

    public String getDt() {
        return dt;
    }

    public String getDropAddress() {
        return DropAddress;
    }

    /**
     * Precondition: DropLong must be non-null. An empty string returns 0.0 and "77.5" returns
     * 77.5, while non-numeric text makes parseDouble throw NumberFormatException.
     */
    public double getDropLong() {
        double lat=0;
        if(!DropLong.isEmpty())
             lat = Double.parseDouble(DropLong);
        return lat;
    }

    public double getDropLat() {
        double lat=0;
        if(!DropLat.isEmpty())
             lat = Double.parseDouble(DropLat);
        return lat;
    }

    /**
     * Follows the same empty-to-0.0 rule and non-null precondition as getDropLong.
     */
    public double getLt() {
        double lat=0;
        if(!lt.isEmpty())
            lat = Double.parseDouble(lt);
        return lat;
    }

    public int getExpirySecond() {
        return ExpirySecond;
    }

    public String getChn() {
        return chn;
    }

    public String getAdr2() {
        return adr2;
    }

    public String getBid() {
        return bid;
    }

    /**
     * Follows the same rule for lg: empty text gives 0.0, and otherwise the text is parsed.
     */
    public double getLg() {
        double lng=0;
        if(!lg.isEmpty())
            lng = Double.parseDouble(lg);
        return lng;
    }
}
