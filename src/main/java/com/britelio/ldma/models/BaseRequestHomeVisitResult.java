/*
 * Wraps the home visit request result, whose only field is the patient ticket.
 */
package com.britelio.ldma.models;

public class BaseRequestHomeVisitResult {

    public RequestHomeVisitResult requestHomeVisitResult;

    public static class RequestHomeVisitResult {

        public String patientTicket;
    }
}
