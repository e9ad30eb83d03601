/*
 * Read-only result of a wallet update: an error flag, number and message as strings.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for UpdateCustomerWallet parser
 */

public class UpdateCustomerWallet implements Serializable {

    /**
     * Never assigned here; null until deserialized.
     */
    private String errFlag;

    private String errNum;

    private String errMsg;

    public String getErrFlag() {
        return errFlag;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
