/*
 * Survey answers: auth fields, user type, survey id, and arrays of question and answer ids.
 */
package com.britelio.ldma.models;

import com.britelio.ldma.parsers.BaseJSONParser;

public class SurveyAnswer extends BaseJSONParser {

    public String authCode;
    public String userName;
    public String userPassword;
    public long userType;
    public long surveyId;
    public long[] questionIds;
    public long[] answerIds;
}
