/*
 * A branch's names, address, phone numbers, coordinates, and its governorate and country ids and
 * names. Getters cover the two names, address, TelNo and both points.
 */
package com.britelio.ldma.models;

public class branches {

    public int id;
    public String Address;
    public String MobileNo;
    public String Name;
    public String ARName;
    public String TelNo;
    public double XPoint;
    public double YPoint;
    public long govId;
    public String govName;
    public int countryId;
    public String countryName;

    /**
     * Same two name methods as NameGetter, but the class does not implement it, so a branch cannot
     * be passed where a NameGetter is required.
     */
    public String getName() {
        return Name;
    }

    public String getARName() {
        return ARName;
    }

    public String getAddress() {
        return Address;
    }

    public String getTelNo() {
        return TelNo;
    }

    public double getXPoint() {
        return XPoint;
    }

    public double getYPoint() {
        return YPoint;
    }
}
