/*
 * Holds a doctor's name, contact details, speciality, clinic phone and clinic address.
 */
package com.britelio.ldma.models;

public class DoctorProfile {

    public String name;
    public String mobile;
    public String phone;
    public String email;
    public String speciality;
    public String clinicPhoneNo;
    public String clinicAddress;
}
