/*
 * Home visit request body: auth code, patient details, visit date, location ids and coordinates,
 * all as strings, plus arrays of attachments and their extensions.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class SubmitHomeVisit extends BaseJSONParser {

    public String authCode;
    public String patientName;
    public String visitDate;
    public String dob;
    public String gender;
    public String phone;
    public String address;
    public String countryId;
    public String govId;
    public String areaId;
    public String longitude;
    public String latitude;
    public String[] Attachments;
    public String[] AttachmentsExtention;
}
