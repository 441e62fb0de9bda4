/*
 * Data holder for one result entry: patient name and number, report name, URL, visit date and
 * timestamp. It extends BaseJSONParser instead of implementing NameGetter, and PatientNumber and
 * VisitDate have no getters.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class result_list_items extends BaseJSONParser {

    public int id;
    public String Name;
    public String PatientNumber;
    public String ReportName;
    public String URL;
    public String VisitDate;
    public String Timestamp;

    public int getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getReportName() {
        return ReportName;
    }

    public String getURL() {
        return URL;
    }

    public String getTimestamp() {
        return Timestamp;
    }
}
