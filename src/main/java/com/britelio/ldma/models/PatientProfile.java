/*
 * A patient's profile: number, birth date, contact details, address, gender code, and country,
 * governorate and area objects.
 */
package com.britelio.ldma.models;

public class PatientProfile {

    public String patientNumber;
    public String dateOfBirth;
    public String name;
    public String mobile;
    public String email;
    public String address;
    public int gender;
    public Country country;
    public Governorate governorate;
    public Area area;
}
