/*
 * Holds a single name string for each patient title entry.
 */
package com.britelio.ldma.models;

public class PatientTitles {

    public String name;
}
