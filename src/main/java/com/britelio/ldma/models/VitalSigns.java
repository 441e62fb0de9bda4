/*
 * One vital sign reading: its id, name and value as text.
 */
package com.britelio.ldma.models;

public class VitalSigns {

    public int vitalSignsId;
    public String vitalSignsName;
    public String vitalSignsValue;
}
