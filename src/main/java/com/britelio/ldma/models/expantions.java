/*
 * A NameGetter row with an id, two names and a URL that getURL returns.
 */
package com.britelio.ldma.models;

public class expantions implements NameGetter {

    public int id;
    public String Name;
    public String ARName;
    public String URL;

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
}
