/*
 * Data holder for a newsletter entry: an id, English and Arabic names served through NameGetter,
 * and the path of its PDF.
 */
package com.britelio.ldma.models;

public class news_letter implements NameGetter {

    public int id;
    public String Name;
    public String ARName;
    public String pdfPath;

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getARName() {
        return ARName;
    }

    public String getpdfPath() {
        return pdfPath;
    }
}
