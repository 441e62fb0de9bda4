package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

/**
 * Pairs a menu name and id with an integer version.
 */
public class WebResultVersion extends BaseJSONParser {

    public int id;
    public String menu;
    public int version;
}
