/*
 * Serializable holder of a patient profile update, with every field private. id, username, address
 * and gender have setters only, so code outside the class writes them but cannot read them back.
 * The other fields have both a getter and a setter.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class PatientUpdateData implements Serializable {

    private String id;
    private String patientNo;
    private String username;
    private String email;
    private String mobileNumber;
    /**
     * Boxed, so unlike gender it stays null when it is never set, and getMobileNumberLength then
     * returns null.
     */
    private Integer mobileNumberLength;
    private String areaCode;
    private String dob;
    private String address;
    /**
     * Stays 0 when setGender is never called.
     */
    private int gender;

    public void setId(String id) {
        this.id = id;
    }

    public String getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Integer getMobileNumberLength() {
        return mobileNumberLength;
    }

    public void setMobileNumberLength(Integer mobileNumberLength) {
        this.mobileNumberLength = mobileNumberLength;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
