/*
 * Serializable bean for a registration request: patient number and security code, request type and
 * new flag, account user name and password, and the profile data of name, contacts, birth date,
 * gender, location ids and address. Every field is private and has one getter and one setter.
 * Primitive fields read 0 or false until they are set, while the boxed mobile number length reads
 * null.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class RegistrationRequest implements Serializable {

    private String patientNo;
    private String securityCode;
    private int requestType;
    /**
     * Read through isNew() and written through setIsNew, not through a setter named setNew.
     */
    private boolean isNew;
    private String mobileUserName;
    private String password;
    private String name;
    private String mobileNumber;
    /**
     * Boxed, so getMobileNumberLength can return null; unboxing that into an int would throw
     * NullPointerException.
     */
    private Integer mobileNumberLength;
    private String email;
    private String dob;
    private int gender;
    private int countryId;
    /**
     * Held as long, like areaId, while countryId is an int.
     */
    private long governorate;
    private long areaId;
    private String address;

    public String getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(String patientNo) {
        this.patientNo = patientNo;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getMobileUserName() {
        return mobileUserName;
    }

    public void setMobileUserName(String mobileUserName) {
        this.mobileUserName = mobileUserName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    // Nothing in the registration screens asks for it, so it stays 0.
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public long getGovernorate() {
        return governorate;
    }

    public void setGovernorate(long governorate) {
        this.governorate = governorate;
    }

    public long getAreaId() {
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
