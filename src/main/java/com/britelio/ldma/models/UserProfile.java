/*
 * A named item with an id, an active flag and a nullable index.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class UserProfile extends BaseJSONParser {

    public int id;
    public String itemName;
    public boolean active;
    public Integer userProfileIndex;
}
