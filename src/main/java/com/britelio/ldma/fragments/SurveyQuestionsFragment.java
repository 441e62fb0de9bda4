/*
 * Shows the questions of one survey and sends the user's answers back. When the view is created it
 * fetches the survey named by the SURVEY_ID argument, and the first result's Status picks the
 * list: "1" gives an answerable list with the submit footer, and any other value gives a read-only
 * list with the footer hidden. The submit button acts only once the answerable adapter exists. It
 * copies that adapter's question-to-answer map into a SurveyAnswer, adds the login fields taken
 * from the auth params, and POSTs it as JSON. Both requests share the progress dialog pd, and each
 * of their callbacks hides it.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SurveyClosedQuestionsListAdapter;
import com.britelio.ldma.adapters.SurveyQuestionsListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.SurveyAnswer;
import com.britelio.ldma.models.Surveys;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionsFragment extends BaseFragment {
    ListView surveyQuestionsList;
    LinearLayout llFooter;

    ProgressDialog pd;
    /**
     * Read from the arguments in onCreateView and parsed with Long.parseLong on submit, so it must
     * hold a decimal number or the click handler throws NumberFormatException.
     */
    String surveyId;
    /**
     * Set only when the survey's Status is "1". Its being non-null is the one condition the submit
     * button checks before sending anything.
     */
    SurveyQuestionsListAdapter surveyQuestionsListAdapter = null;
    SurveyClosedQuestionsListAdapter surveyClosedQuestionsListAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getActivityTitle());
    }

    /**
     * Needs an arguments bundle carrying SURVEY_TITLE. A null or empty title is not set here but
     * is still returned, and onResume passes whatever comes back to setTitle.
     */
    @Override
    protected String getActivityTitle() {
        String title = getArguments().getString("SURVEY_TITLE");
        if (title != null && !title.isEmpty()) {
            ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }

        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_survey_questions, container, false);

        // One dialog serves both the load and the submit request, so each callback hides the same
        // instance.
        pd = new ProgressDialog(getActivity());
        llFooter = (LinearLayout) view.findViewById(R.id.llFooter);

        Dialogs.showProgressDialog(pd);

        // The anonymous TypeToken subclass keeps the generic argument Surveys, which a plain class
        // literal would lose, so Gson can build the nested result type.
        Type type = new TypeToken<APIResult<Surveys>>() {
        }.getType();

        HashMap<String, String> params = new HashMap<>();
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);
        // Kept in a field because the submit handler reuses it long after this method returns.
        surveyId = getArguments().getString("SURVEY_ID");
        params.put("surveyId", surveyId);
        ServiceController.executeRequest(getActivity(), new Constants().GET_SURVEY_DETAILS_URL, params, type, new GsonResponse<APIResult<Surveys>>() {
            @Override
            public void callbackSuccess(APIResult<Surveys> model) {
                Dialogs.hideProgressDialog(pd);

                // Only the first entry of ResultList is read, so the reply must hold at least one.
                // The case-insensitive compare makes "1" the only value treated as an open survey.
                if (model.ResultList[0].Status.equalsIgnoreCase("1")) {
                    surveyQuestionsListAdapter = new SurveyQuestionsListAdapter(getActivity().getApplicationContext(), Arrays.asList(model.ResultList[0].questionList));
                    surveyQuestionsList.setAdapter(surveyQuestionsListAdapter);
                } else {
                    // A closed survey gets the read-only adapter. Hiding the footer removes the
                    // submit button, and surveyQuestionsListAdapter stays null, so a click could
                    // not send anyway.
                    llFooter.setVisibility(View.GONE);
                    surveyClosedQuestionsListAdapter = new SurveyClosedQuestionsListAdapter(getActivity().getApplicationContext(), Arrays.asList(model.ResultList[0].questionList));
                    surveyQuestionsList.setAdapter(surveyClosedQuestionsListAdapter);
                }
            }

            @Override
            public void callbackFail(VolleyError responseError) {
                // After a failure no adapter is set, so the list stays empty and submit does
                // nothing because its guard sees a null adapter.
                Dialogs.hideProgressDialog(pd);
            }
        });

        surveyQuestionsList = (ListView) view.findViewById(R.id.survey_questions_list);

        Button btnSubmit = (Button) view.findViewById(R.id.btn_survey_submit);
        // Clearing the transformation method turns off the button's default all-caps rendering, so
        // the label shows exactly as written.
        btnSubmit.setTransformationMethod(null);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (surveyQuestionsListAdapter != null) {
                    Dialogs.showProgressDialog(pd);

                    Type type = new TypeToken<APIResult<Surveys>>() {
                    }.getType();

                    HashMap<String, String> params = new HashMap<>();
                    CommonApi.addAuthenticationParams(getActivity(), params);
                    SurveyAnswer surveyAnswer = new SurveyAnswer();
                    surveyAnswer.authCode = CommonApi.getMD5AuthCode();
                    // The auth params hold the password as it is, as the JSON body takes it
                    surveyAnswer.userPassword = params.get("userPassword");
                    surveyAnswer.userName = params.get("userName");
                    // userType must be present in the auth params and numeric, otherwise parseLong
                    // throws and no answer is sent.
                    surveyAnswer.userType = Long.parseLong(params.get("userType"));
                    surveyAnswer.surveyId = Long.parseLong(surveyId);
                    // Both arrays are sized from the same map and filled in one pass with a shared
                    // index, so questionIds[i] and answerIds[i] always form a pair, in the map's
                    // iteration order.
                    surveyAnswer.answerIds = new long[surveyQuestionsListAdapter.getQuestionsAnswersList().size()];
                    surveyAnswer.questionIds = new long[surveyQuestionsListAdapter.getQuestionsAnswersList().size()];

                    int i = 0;
                    for (Map.Entry entry : surveyQuestionsListAdapter.getQuestionsAnswersList().entrySet()) {
                        // Keys and values go through string concatenation before parsing. For
                        // example, an entry 12 → 40 becomes "12" and "40", giving questionIds[i] =
                        // 12 and answerIds[i] = 40.
                        surveyAnswer.questionIds[i] = Long.parseLong(entry.getKey() + "");
                        surveyAnswer.answerIds[i] = Long.parseLong(entry.getValue() + "");
                        i++;
                    }

                    HashMap<String, Object> answerParams = new HashMap<>();
                    try {
                        String body = SurveyAnswer.fromObjectToJson(surveyAnswer);
                        // The answer is sent as a nested object under "surveyanswer". If the JSON
                        // cannot be built, answerParams stays empty and the request is still sent.
                        answerParams.put("surveyanswer", new JSONObject(body));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Dialogs.showProgressDialog(pd);
                    // This call uses the POST overload with the map of JSON objects, whereas the
                    // load request above used the default method with string params.
                    ServiceController.executeRequest(getActivity(), new Constants().SubmitSurveyAnswer_URL, answerParams, type, new GsonResponse<APIResult<Surveys>>() {
                        @Override
                        public void callbackSuccess(APIResult<Surveys> model) {
                            Dialogs.hideProgressDialog(pd);
                            // The fragment calls Utility.goBackBy(1) only when the submit
                            // succeeds. On failure the dialog closes and the answers stay on
                            // screen, so the user can press submit again.
                            Utility.goBackBy(1);
                        }

                        @Override
                        public void callbackFail(VolleyError responseError) {
                            Dialogs.hideProgressDialog(pd);
                        }
                    }, Request.Method.POST);
                }

            }
        });

        return view;
    }

}
