/*
 * Pairs one AppointmentDetailData with an Android Location. Both fields are package-private and
 * start as null, and the setters store the given references without copying.
 */
package com.welvevia.pojo;

import android.location.Location;

/**
 * Pojo class for modelling the data for nearest pop-up location
 */
public class ShareRideNearestLocData {
    AppointmentDetailData appointment;

    public AppointmentDetailData getAppointment() {
        return appointment;
    }

    public void setAppointment(AppointmentDetailData appointment) {
        this.appointment = appointment;
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    public void setSelectedLocation(Location selectedLocation) {
        this.selectedLocation = selectedLocation;
    }

    Location selectedLocation;
}
