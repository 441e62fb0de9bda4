/*
 * One notification: title, body, action code, optional send type, sent id, URL, page name.
 */
package com.britelio.ldma.models;

public class Notifications {

    public int id;
    public String EventTitle;
    public String EventBody;
    public int NotificationAction;
    public Integer SendTypeId;
    public String SentId;
    public String URL;
    public String PageName;
}
