/*
 * Holds the file name of one image in a question or reply.
 */
package com.britelio.ldma.models;

public class AskDoctorImageList {

    public String fileName;
}
