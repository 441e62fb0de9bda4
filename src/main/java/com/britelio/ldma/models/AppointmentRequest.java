/*
 * Serializable appointment payload that carries the fields sent when booking or changing an
 * appointment and, separately, the differently named fields read back from an appointment lookup.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

import java.io.Serializable;

public class AppointmentRequest extends BaseJSONParser implements Serializable {

    // Sent with a new or changed appointment
    public int appointementId;
    /**
     * Boxed, so unlike the other ids it can stay null when unset.
     */
    public Integer branchId;
    public int paymentMethodId;
    public String visitDate;
    public String comments;
    public String Username;
    public String userPassword;
    public int userType;
    public String authCode;
    public String[] patientsIds;
    public String patientId;
    public String countryCode;
    public String mobileNumber;
    public String email;

    // Read from GetAppointmentbyID
    public int branch_Id;
    public String appointmentDate;
    public int paymentMethod;
    public String patientID;
}
