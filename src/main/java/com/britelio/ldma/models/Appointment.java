/*
 * Serializable appointment summary: id, type code, date text and registration status.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class Appointment implements Serializable {

    public int id;
    public int appointmentType;
    public String appointmentDate;
    public int registrationStatus;
}
