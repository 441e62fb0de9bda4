package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

/**
 * The service's common answer: Status (from BaseJSONParser, "200" on success), the error text,
 * the search key of paged searches, and the result rows.
 */
public class APIResult<T> extends BaseJSONParser {

    public String ErrorEn;
    public String SearchKey;
    public T[] ResultList;
}
