/*
 * Describes one bank account entry in GetDriverBankData's list, with every value a String and only
 * getters. default_account is kept as text rather than a boolean, so callers test it by comparing
 * strings.
 */
package com.welvevia.pojo;

import java.io.Serializable;

/**
 * Pojo class for a driver's bank account details
 */

public class BankDetailsResponse implements Serializable {
    private String bank_id;
    private String default_account;
    private String routing_number;
    private String account_holder_name;
    private String last4;
    public String getBank_id() {
        return bank_id;
    }

    public String getDefault_account() {
        return default_account;
    }

    public String getRouting_number() {
        return routing_number;
    }

    public String getAccount_holder_name() {
        return account_holder_name;
    }

    public String getLast4() {
        return last4;
    }
}
