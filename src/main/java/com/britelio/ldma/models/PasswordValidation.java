/*
 * Gson maps the JSON keys Code, ValidationStatus and PatientNumber onto these lower-case fields.
 */
package com.britelio.ldma.models;

import com.google.gson.annotations.SerializedName;

public class PasswordValidation {

    @SerializedName("Code")
    public String code;
    @SerializedName("ValidationStatus")
    public int validationStatus;
    @SerializedName("PatientNumber")
    public String patientNumber;
}
