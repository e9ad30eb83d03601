package com.crashlytics.android;

/** Stand-in for the Crashlytics crash-reporting kit: handed to Fabric.with, reports nothing. */
public class Crashlytics {
}
