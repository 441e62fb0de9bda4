/*
 * Holds the server addresses and lookup tables the app uses. The two static bases start from
 * BuildConfig and can be replaced while the app runs. Each instance field joins one base, a slash
 * and an endpoint path: LOGIN_URL and SAVE_USER_TOKEN_URL use USER_LOGIN_URL, and all the others
 * use BASE_URL. The static arrays turn numeric positions into menu names and survey status labels,
 * so their order is part of what they mean.
 */
package com.britelio.ldma.utils;

import com.britelio.ldma.BuildConfig;

/**
 * Only the bases and the tables are static, so any endpoint URL needs an instance, e.g. new
 * Constants().LOGIN_URL, which reads the bases at that moment.
 */
public class Constants {

    // Changed at run time from the HOST_URL and LOGIN_URL settings (CommonApi.setAppUrls).
    public static String BASE_URL = BuildConfig.Host;
    /**
     * Base for the two account endpoints only; changing it leaves every BASE_URL endpoint as it
     * was, and a change to BASE_URL leaves these two as they were.
     */
    public static String USER_LOGIN_URL = BuildConfig.UserLoginUrl;

    // Menu names of the server's content versions (WebResultVersion.menu), compared ignoring case.
    public static String[] ITEMS = {
            "newsletter",       // 0
            "books",            // 1
            "brochures",        // 2
            "press_releases",   // 3
            "expansions",       // 4
            "events",           // 5
            "publications",     // 6
            "contact_us",       // 7
            "test_categories",  // 8
            "branches",         // 9
            "promotions",       // 10
            "scientific_news",  // 11
            "health_tips",      // 12
            "images"            // 13 slider images
    };

    // Indexed by Surveys.Status: 1 open, 2 closed.
    public static String[] SURVEY_STATUS = {"", "Open", "Closed"};

    /**
     * Shared key name for passing a relative's id, so the code that stores it and the code that
     * reads it use the same string.
     */
    public static String RELATIVE_ID_PARAM_KEY = "relativeId";

    // Each service URL is built when the object is created, so a changed BASE_URL or
    // USER_LOGIN_URL applies to every later request.
    public String LOGIN_URL = USER_LOGIN_URL + "/LOGIN";
    public String SAVE_USER_TOKEN_URL = USER_LOGIN_URL + "/SAVE_USER_TOKEN";
    /**
     * Every field from here depends on BASE_URL; an instance created before a change keeps the old
     * strings, since each field is a plain String computed once.
     */
    public String ALL_IMAGES_URL = BASE_URL + "/ALL_IMAGES";
    public String APPOINTMENTS_URL = BASE_URL + "/APPOINTMENTS";
    public String ASK_DOCTORS_URL = BASE_URL + "/ASK_DOCTORS";
    public String BOOKS_URL = BASE_URL + "/BOOKS";
    public String BROCHURES_URL = BASE_URL + "/BROCHURES";
    public String CancelAppointment_URL = BASE_URL + "/CancelAppointment";
    public String CANCEL_ACTIVATION_REQUEST_URL = BASE_URL + "/CANCEL_ACTIVATION_REQUEST";
    public String ChangeMobileUserNameAndPassword_URL = BASE_URL + "/ChangeMobileUserNameAndPassword";
    public String ChangeUserAndPassword_URL = BASE_URL + "/ChangeUserAndPassword";
    public String CONTACT_US_URL = BASE_URL + "/CONTACT_US";
    public String DELETE_QUESTION_URL = BASE_URL + "/DELETE_QUESTION";
    public String EVENTS_URL = BASE_URL + "/EVENTS";
    public String EXPANSIONS_URL = BASE_URL + "/EXPANSIONS";
    public String GetAllHealthTips_URL = BASE_URL + "/GetAllHealthTips";
    public String GetAppointmentbyID_URL = BASE_URL + "/GetAppointmentbyID";
    public String GetAreaList_URL = BASE_URL + "/GetAreaList";
    public String GetCountryList_URL = BASE_URL + "/GetCountryList";
    public String GetGovernorateList_URL = BASE_URL + "/GetGovernorateList";
    public String GetNewNotificationsCount_URL = BASE_URL + "/GetNewNotificationsCount";
    public String GetPageServices_URL = BASE_URL + "/GetPageServices";
    public String GetPageStandardServicesList_URL = BASE_URL + "/GetPageStandardServicesList";
    public String GetPatientTitles_URL = BASE_URL + "/GetPatientTitles";
    public String GetPromotions_URL = BASE_URL + "/GetPromotions";
    public String GetServiceListSetting_URL = BASE_URL + "/GetServiceListSetting";
    public String GetUserbyId_URL = BASE_URL + "/GetUserbyId";
    /**
     * The quoted path, not the field name, is what the server receives: a field can be renamed
     * freely, but editing its string, including its exact spelling and case, changes the request.
     */
    public String GetUserLatestNotificatons_URL = BASE_URL + "/GetUserLatestNotificatons";
    public String GetUserResultByAccession_URL = BASE_URL + "/GetUserResultByAccession";
    public String GetUserResult_URL = BASE_URL + "/GetUserResult";
    public String GET_DOCTOR_PROFILE_URL = BASE_URL + "/GET_DOCTOR_PROFILE";
    public String GET_PATIENT_PROFILE_URL = BASE_URL + "/GET_PATIENT_PROFILE";
    public String GET_PAYER_PROFILE_URL = BASE_URL + "/GET_PAYER_PROFILE";
    public String GET_QUESTION_URL = BASE_URL + "/GET_QUESTION";
    public String GET_SURVEY_DETAILS_URL = BASE_URL + "/GET_SURVEY_DETAILS";
    public String GET_VITAL_SIGNS_LIST_URL = BASE_URL + "/GET_VITAL_SIGNS_LIST";
    public String GET_VITAL_SIGN_BY_REG_ID_URL = BASE_URL + "/GET_VITAL_SIGN_BY_REG_ID";
    public String LAB_INFO_URL = BASE_URL + "/LAB_INFO";
    public String LoadUserNotificationSetting_URL = BASE_URL + "/LoadUserNotificationSetting";
    public String LOAD_ALL_LABS_URL = BASE_URL + "/LOAD_ALL_LABS";
    public String NEWSLETTER_URL = BASE_URL + "/NEWSLETTER";
    public String PATIENT_CREATE_ACCOUNT_URL = BASE_URL + "/PATIENT_CREATE_ACCOUNT";
    public String PATIENT_REGISTER_URL = BASE_URL + "/PATIENT_REGISTER";
    public String PRESS_RELEASE_URL = BASE_URL + "/PRESS_RELEASE";
    public String PUBLICATION_URL = BASE_URL + "/PUBLICATION";
    public String RemoveUserToken_URL = BASE_URL + "/RemoveUserToken";
    public String RequestHomeVisit_URL = BASE_URL + "/RequestHomeVisit";
    public String RequestUserResults_URL = BASE_URL + "/RequestUserResults";
    public String RESEND_ACTIVATION_CODE_URL = BASE_URL + "/RESEND_ACTIVATION_CODE";
    public String SaveUserNotificationSetting_URL = BASE_URL + "/SaveUserNotificationSetting";
    public String SCIENTIFIC_NEWS_URL = BASE_URL + "/SCIENTIFIC_NEWS";
    public String SEND_ACTIVATION_CODE_URL = BASE_URL + "/SEND_ACTIVATION_CODE";
    public String SubmitAppointment_URL = BASE_URL + "/SubmitAppointment";
    public String SubmitNewQuestion_URL = BASE_URL + "/SubmitNewQuestion";
    public String SubmitSurveyAnswer_URL = BASE_URL + "/SubmitSurveyAnswer";
    public String SURVEYS_URL = BASE_URL + "/SURVEYS";
    public String TEST_CATEGORIES_URL = BASE_URL + "/TEST_CATEGORIES";
    public String UpdateAppointment_URL = BASE_URL + "/UpdateAppointment";
    public String UpdateDoctorQuestion_URL = BASE_URL + "/UpdateDoctorQuestion";
    public String UpdateUserNotficationStatus_URL = BASE_URL + "/UpdateUserNotficationStatus";
    public String UPDATE_PATIENT_DATA_REQUEST_URL = BASE_URL + "/UPDATE_PATIENT_DATA_REQUEST";
    public String UPDATE_PATIENT_PROFILE_URL = BASE_URL + "/UPDATE_PATIENT_PROFILE";
    public String USER_PROFILE_URL = BASE_URL + "/USER_PROFILE";
    public String ValidateForgetPassword_URL = BASE_URL + "/ValidateForgetPassword";
    public String ValidateForgetUserName_URL = BASE_URL + "/ValidateForgetUserName";
    public String validateRelative_URL = BASE_URL + "/validateRelative";
    /**
     * A new endpoint follows the same pattern: a public field joining BASE_URL, a slash and the
     * exact server path.
     */
    public String WEB_RESULT_VERSION_URL = BASE_URL + "/WEB_RESULT_VERSION";
}
