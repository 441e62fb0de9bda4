/*
 * Holds a slide image URL and a second URL string.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class AllImages extends BaseJSONParser {

    public String imageSlideUrl;
    public String url;
}
