/*
 * Data holder for a scientific news item: English and Arabic names through NameGetter, and its
 * details string.
 */
package com.britelio.ldma.models;

public class scientific_news implements NameGetter {

    public int id;
    public String Name;
    public String ARName;
    public String details;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getARName() {
        return ARName;
    }
}
