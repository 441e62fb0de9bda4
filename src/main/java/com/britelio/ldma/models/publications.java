package com.britelio.ldma.models;

public class publications implements NameGetter {

    public int id;
    public String name;
    public int Active;

    @Override
    public String getName() {
        return name;
    }

    // Publications carry no Arabic name; the adapter maps the English one to a label.
    @Override
    public String getARName() {
        return name;
    }
}
