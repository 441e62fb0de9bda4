/*
 * Shows the user's surveys in a list that is fetched again from SURVEYS_URL on each resume.
 * onResume adds authentication to the request parameters, shows the progress dialog and lets
 * ServiceController parse the answer as an APIResult of Surveys. On success the rows become list
 * and a new adapter; on failure only the dialog is hidden and the earlier rows stay. Taps read
 * list by position to pass the survey's id and title on, so they depend on a fetch having
 * succeeded first.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.adapters.SurveysListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Surveys;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the signed-in user's surveys. Tapping one opens SurveyQuestionsFragment for that survey.
 */
public class SurveyFragment extends BaseFragment {

    /**
     * Assigned only by a successful response. The click handler indexes it, so it must stay in
     * step with the adapter's rows.
     */
    List<Surveys> list;
    private ListView lvSurveysList;
    private ProgressDialog pd;

    public static SurveyFragment newInstance() {
        return new SurveyFragment();
    }

    public SurveyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey, container, false);

        lvSurveysList = (ListView) rootView.findViewById(R.id.surveys_list);
        // Made once per view and reused by the request of every resume.
        pd = new ProgressDialog(getActivity());

        lvSurveysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SurveyQuestionsFragment reads both keys with getString.
                Bundle bundle = new Bundle();
                // The long id travels as text, for example 42 becomes "42".
                bundle.putString("SURVEY_ID", String.valueOf(list.get(position).surveyId));
                bundle.putString("SURVEY_TITLE", list.get(position).surveyTitle);
                Utility.StartPage(SurveyQuestionsFragment.class.getCanonicalName(), bundle);
            }
        });

        return rootView;
    }

    /**
     * The surveys are fetched again on every resume, so a survey just answered shows closed on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<String, String>();
        CommonApi.addAuthenticationParams(getActivity(), params);

        // The anonymous subclass keeps the generic type at runtime, so Gson can parse ResultList
        // as an array of Surveys.
        Type type = new TypeToken<APIResult<Surveys>>() {
        }.getType();

        // Shown before the request and hidden in both callbacks, so it does not stay up after a
        // failure.
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().SURVEYS_URL,
                params, type, new GsonResponse<APIResult<Surveys>>() {
                    @Override
                    public void callbackSuccess(APIResult<Surveys> response) {
                        Dialogs.hideProgressDialog(pd);
                        // The list keeps the server's order, and this same list goes to the
                        // adapter, which keeps click positions and drawn rows aligned.
                        list = Arrays.asList(response.ResultList);
                        lvSurveysList.setAdapter(new SurveysListAdapter(getActivity().getApplicationContext(), list));
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_fragment_survey);
    }

}
