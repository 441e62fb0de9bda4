package com.britelio.ldma.models;

public class Surveys {

    // sent back as SURVEY_ID by SurveyFragment
    public long surveyId;
    public String surveyTitle;
    // "1" open, "2" closed; an index into Constants.SURVEY_STATUS
    public String Status;
    public SurveyQuestions[] questionList;
}
