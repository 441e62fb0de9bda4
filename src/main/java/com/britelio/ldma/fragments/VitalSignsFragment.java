/*
 * Lists the vital-sign registrations of the logged-in user and opens the readings of the
 * registration the user taps. The patient number comes from the UserName of the profile JSON
 * stored under User_Profile. The success callback writes the shared field list and the click
 * listener reads it. Taps can happen only after list is set, because the list view has no rows
 * until that same callback sets the adapter. Each tap passes the row's registration id and its
 * text to VitalSignFragment.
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
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.SimpleListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.RegVitalSigns;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VitalSignsFragment extends BaseFragment {

    /**
     * Set only in the success callback. Its positions match the rows, because the adapter is built
     * from this same list.
     */
    List<RegVitalSigns> list;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The title comes from getActivityTitle and is set again each time the fragment resumes.
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_vital_signs, container, false);

        final ListView lvVitalSignsList = (ListView) rootView.findViewById(R.id.vital_signs_list);

        HashMap<String, String> postParams = new HashMap<String, String>();
        // Parses the stored User_Profile JSON and sends its UserName as PatientNo, so a profile
        // must already be stored under that key.
        postParams.put("PatientNo",userLoginInfo.fromJsonToObject(DataController.getValue(getActivity().getApplicationContext(), "User_Profile"),userLoginInfo.class).UserName);

        // The authentication fields are added after PatientNo and are posted in the same map.
        CommonApi.addAuthenticationParams(getActivity(), postParams);

        // The anonymous TypeToken subclass keeps the generic type, so Gson parses ResultList as
        // RegVitalSigns elements.
        Type type = new TypeToken<APIResult<RegVitalSigns>>() {
        }.getType();


        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().GET_VITAL_SIGNS_LIST_URL,
                postParams, type, new GsonResponse<APIResult<RegVitalSigns>>() {
                    @Override
                    public void callbackSuccess(APIResult<RegVitalSigns> response) {
                        // Stops when the fragment is no longer attached, because getActivity()
                        // would then be null in the lines below.
                        if (!isAdded())
                            return;
                        Dialogs.hideProgressDialog(pd);
                        // A fixed-size view of the reply array. The click listener indexes into it
                        // by row position.
                        list = Arrays.asList(response.ResultList);
                        SimpleListColorAdapter adapter = new SimpleListColorAdapter(getActivity().getApplicationContext(), list);
                        lvVitalSignsList.setAdapter(adapter);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });

        // Registered before the reply arrives. It is harmless because there are no rows to tap
        // until list has been assigned.
        lvVitalSignsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent,
                                                                    View view,
                                                                    int position,
                                                                    long id) {
                                                // The keys must match what VitalSignFragment reads:
                                                // VITAL_REG_ID for the request and VITAL_DATE for
                                                // its title.
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("VITAL_REG_ID", list.get(position).registrationId);
                                                // The entry's toString() text becomes the title of
                                                // the detail page.
                                                bundle.putSerializable("VITAL_DATE", list.get(position).toString());
                                                Utility.StartPage(VitalSignFragment.class.getCanonicalName(), bundle);
                                            }

                                        }
                );

        return rootView;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.vital_signs);
    }

}
