/*
 * One visit's results: visit time, service number, patient number and name, result URLs.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class GroupedResultList extends BaseJSONParser {

    public String visitTime;
    public int serviceNumber;
    public String patientNo;
    public String patientName;
    public String[] resultsUrls;
}
