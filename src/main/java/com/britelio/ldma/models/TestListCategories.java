package com.britelio.ldma.models;

public class TestListCategories implements NameGetter {

    public int id;
    public String name;

    @Override
    public String getName() {
        return name;
    }

    // Categories carry one name only, shown and searched in both languages.
    @Override
    public String getARName() {
        return name;
    }
}
