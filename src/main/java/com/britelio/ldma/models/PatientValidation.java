/*
 * Server reply to a patient validation: a code and a pass flag, plus the status fields inherited
 * from BaseJSONParser.
 */
package com.britelio.ldma.models;

import com.google.gson.annotations.SerializedName;
import com.britelio.ldma.parsers.BaseJSONParser;

public class PatientValidation extends BaseJSONParser {

    @SerializedName("Code")
    public String code;
    @SerializedName("ValidationStatus")
    public boolean validationStatus;
}
