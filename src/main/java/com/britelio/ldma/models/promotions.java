/*
 * Data holder for a promotion with English and Arabic names and texts, a URL and attached items.
 * It is Serializable, so serializing it also serializes each Attachment in items.
 */
package com.britelio.ldma.models;

import java.io.Serializable;

public class promotions implements NameGetter, Serializable {

    public int id;
    public String Name;
    public String ARName;
    public String URL;
    public String text;
    public String ArText;
    public Attachment[] items;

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

    public String getText() {
        return text;
    }

    public String getArText() {
        return ArText;
    }

    /**
     * Returns the items array itself, so changes made through it change this promotion too.
     */
    public Attachment[] getAttachments() {
        return items;
    }
}
