/*
 * Gson maps the JSON keys Code and ValidationStatus onto these fields.
 */
package com.britelio.ldma.models;

import com.google.gson.annotations.SerializedName;

public class PatientNoValidation {

    @SerializedName("Code")
    public String code;
    @SerializedName("ValidationStatus")
    public int validationStatus;
}
