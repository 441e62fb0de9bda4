/*
 * Data holder for a health tip with English and Arabic names, a URL and two type fields.
 * NameGetter gets the names; URL and TypeName have plain getters, and Type and id have none.
 */
package com.britelio.ldma.models;

public class healthy_tips implements NameGetter {

    public int id;
    public String Name;
    public String ARName;
    public String URL;
    public String Type;
    public String TypeName;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getARName() {
        return ARName;
    }

    public String getURL() {
        return URL;
    }

    public String getTypeName() {
        return TypeName;
    }
}
