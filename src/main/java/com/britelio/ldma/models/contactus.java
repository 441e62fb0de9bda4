package com.britelio.ldma.models;

public class contactus implements NameGetter {

    public int id;
    public String Name;
    public String URL;
    public int Active;

    @Override
    public String getName() {
        return Name;
    }

    // Links carry no Arabic name; the adapter maps the English one to a label.
    @Override
    public String getARName() {
        return Name;
    }

    public String getUrl() {
        return URL;
    }
}
