/*
 * One survey question with its answers, each holding an id, text and percentage.
 */
package com.britelio.ldma.models;

public class SurveyQuestions {

    public int id;
    public String questionTitle;
    public Answer[] answersList;

    public static class Answer {

        public int id;
        public String answerText;
        public double Percentage;
    }
}
