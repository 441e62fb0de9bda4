/*
 * One event with two headers, text, image path, date and two double coordinates.
 */
package com.britelio.ldma.models;

public class Events {

    public int id;
    public String header;
    public String ARheader;
    public String text;
    public String imagePath;
    public String date;
    public double Xpoint;
    public double Ypoint;
}
