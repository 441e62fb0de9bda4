/*
 * A SubmitNewQuestion payload plus a QuestionId string.
 */
package com.britelio.ldma.models;

public class UpdateDoctorQuestion extends SubmitNewQuestion {

    public String QuestionId;
}
