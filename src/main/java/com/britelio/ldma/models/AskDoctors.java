/*
 * One doctor question with its date, reply, reply date, status label code and image lists for both
 * sides.
 */
package com.britelio.ldma.models;

public class AskDoctors {

    public int id;
    public String question;
    public String questionDate;
    public String reply;
    public String replyDate;
    public int questionStatusLabel;
    public AskDoctorImageList[] questionImageList;
    public AskDoctorImageList[] repliedQuestionImageList;
}
