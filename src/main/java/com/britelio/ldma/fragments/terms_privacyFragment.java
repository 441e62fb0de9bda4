/*
 * Shows the privacy policy text from the first LabInfo record. JSON saved under "LAB_INFO" in
 * DataController is parsed first, and the cached copy is used when parsing gives an array. When
 * parsing gives null, the records are fetched from LAB_INFO_URL while a progress dialog is
 * showing. The fetched records are saved under the same key and the first record's privacy form is
 * displayed. onResume sets the action bar title from getActivityTitle.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.LabInfo;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;

public class terms_privacyFragment extends BaseFragment {
    TextView privacy_policy_tv;

    public terms_privacyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View mFragment=inflater.inflate(R.layout.activity_terms_privacy, container, false);

        privacy_policy_tv = (TextView) mFragment.findViewById(R.id.privacy_policy_tv);
        // The same key is written on a successful fetch, so after one success later opens skip the
        // network.
        LabInfo[] labInfoArray = LabInfo.fromJsonToObject(DataController.getValue(getActivity().getApplicationContext(),
                "LAB_INFO"), LabInfo[].class);

        // Only a null parse result leads to a request.
        if(labInfoArray == null){

            // Final and local because the anonymous callbacks below need it to hide the dialog.
            final ProgressDialog pd = new ProgressDialog(getActivity());
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(), new Constants().LAB_INFO_URL, null
                    , LabInfo[].class, new GsonResponse<LabInfo[]>() {
                        @Override
                        public void callbackSuccess(LabInfo[] result) {

                            // Saved with fromObjectToJson so that fromJsonToObject above can read
                            // it back on the next open.
                            DataController.saveValue(getActivity().getApplicationContext(),"LAB_INFO",LabInfo.fromObjectToJson(result));

                            // Only the first record's privacy form is used.
                            privacy_policy_tv.setText(result[0].getPrivacyForm());
                            Dialogs.hideProgressDialog(pd);
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            // Nothing is cached on failure, so opening this screen again retries
                            // the request.
                            Dialogs.hideProgressDialog(pd);
                            ErrorDialog.show(getActivity(),mFragment.findViewById(R.id.terms_privacy_activity));
                        }
                    });
        }else{
            privacy_policy_tv.setText(labInfoArray[0].getPrivacyForm());
        }

        return mFragment;
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_terms_privacy);
    }
}
