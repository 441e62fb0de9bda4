package com.britelio.ldma.models;

public class RegVitalSigns {

    public int registrationId;
    public String registrationDate;

    // Shown as the list row and as the title of the registration's vital signs
    @Override
    public String toString() {
        return registrationDate;
    }
}
