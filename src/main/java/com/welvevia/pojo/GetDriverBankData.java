/*
 * Wraps a bank-details reply: error fields as text and a list of BankDetailsResponse entries. The
 * list is stored in the field named data but is exposed as getBankDetailsResponse, and it is
 * returned without copying.
 */
package com.welvevia.pojo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pojo class for GetDriverBankData parser
 */

public class GetDriverBankData implements Serializable {
    private String errNum;
    private String errMsg;
    private ArrayList<BankDetailsResponse> data;
    private String errFlag;

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public ArrayList<BankDetailsResponse> getBankDetailsResponse() {
        return data;
    }

    public String getErrFlag() {
        return errFlag;
    }
}
