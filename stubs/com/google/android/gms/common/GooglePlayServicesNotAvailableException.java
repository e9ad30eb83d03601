package com.google.android.gms.common;

/** Stand-in for Google Play services common: declared by the place picker's IntentBuilder; the stand-in never throws it. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
