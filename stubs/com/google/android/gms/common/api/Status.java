package com.google.android.gms.common.api;

/** Stand-in for Google Play services common: the message of a failed place pick. */
public final class Status {

    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
