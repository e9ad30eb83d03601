/*
 * Read-only result of an appointment status update: error fields, two timestamps kept as strings,
 * and an Invoice.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for updateApptStatus parser
 */

public class UpdateStatusPojo implements Serializable {

    private String errFlag;

    private String errNum;

    private String errMsg;

    /**
     * Kept as the raw strings received; nothing here parses them.
     */
    private String appointment_dt;

    private String drop_dt;

    /**
     * Null unless the deserialized reply carried it; check before use.
     */
    private Invoice invoice;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getAppointment_dt() {
        return appointment_dt;
    }

    public String getDrop_dt() {
        return drop_dt;
    }

    public Invoice getInvoice() {
        return invoice;
    }
}
