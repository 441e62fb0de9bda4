/*
 * Serializable holder of one patient's id, mobile number, email and patient type code.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class AppointmentPatientData implements Serializable {

    public String patientId;
    public String mobileNumber;
    public String email;
    public int patientType;

    /**
     * Sets all four fields at once; they stay public and can be changed afterwards.
     */
    public AppointmentPatientData(String patientId, String mobileNumber, String email, int patientType) {
        this.patientId = patientId;
        this.mobileNumber = mobileNumber;
        this.email = email;
        this.patientType = patientType;
    }
}
