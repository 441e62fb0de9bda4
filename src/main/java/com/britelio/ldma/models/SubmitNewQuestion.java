/*
 * New doctor question payload: auth code, credentials, question text, image and extension arrays.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class SubmitNewQuestion extends BaseJSONParser {

    public String AuthCode;
    public String Username;
    public String Password;
    public String QuestionText;
    public String[] Images;
    public String[] ImagesExtention;
}
