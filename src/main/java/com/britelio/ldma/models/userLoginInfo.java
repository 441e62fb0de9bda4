/*
 * Data holder for a user's login record: credentials, contact details, three role flags and
 * ResultVersion, all public fields without accessors.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class userLoginInfo extends BaseJSONParser {

    public int id;
    public String UserName;
    public String Password;
    public String FullName;
    public String MobileNo;
    public String Email;
    public boolean IsDoctor;
    public boolean IsPayer;
    public boolean IsCenter;
    public int ResultVersion;
}
