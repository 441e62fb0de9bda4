/*
 * Fetches a doctor profile from the server when the view is built and fills seven text views from
 * it. onCreateView finds the views, adds CommonApi's authentication parameters to the request and
 * shows a progress dialog. The success callback writes the first result's fields, and either
 * outcome hides the dialog.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.DoctorProfile;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;

import java.lang.reflect.Type;
import java.util.HashMap;

public class DoctorProfileFragment extends BaseFragment {

    TextView tvDoctorName;
    TextView tvMobileNo;
    TextView tvPhoneNo;
    TextView tvEmail;
    TextView tvSpeciality;
    TextView tvClinicPhone;
    TextView tvClinicAddress;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_doctor_profile, container, false);

        tvDoctorName = (TextView) view.findViewById(R.id.tv_doctor_name);
        tvMobileNo = (TextView) view.findViewById(R.id.tv_mobile_no);
        tvPhoneNo = (TextView) view.findViewById(R.id.tv_phone_no);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        tvSpeciality = (TextView) view.findViewById(R.id.tv_speciality);
        tvClinicPhone = (TextView) view.findViewById(R.id.tv_clinic_phone);
        tvClinicAddress = (TextView) view.findViewById(R.id.tv_clinic_address);

        HashMap<String, String> params = new HashMap<>();
        // The request's only parameters are the ones CommonApi adds for authentication.
        CommonApi.addAuthenticationParams(getActivity(), params);

        // The TypeToken keeps the generic argument, so the reply parses as an APIResult of
        // DoctorProfile. A plain class literal would lose it to erasure.
        Type type = new TypeToken<APIResult<DoctorProfile>>() {
        }.getType();

        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        // Both callbacks hide the progress dialog first, so a failure only removes the dialog and
        // leaves the fields unchanged.
        ServiceController.executeRequest(getActivity(), new Constants().GET_DOCTOR_PROFILE_URL, params, type, new GsonResponse<APIResult<DoctorProfile>>() {
            @Override
            public void callbackSuccess(APIResult<DoctorProfile> response) {
                Dialogs.hideProgressDialog(pd);
                // An empty or missing list leaves the text views as the layout defines them.
                if (response.ResultList == null || response.ResultList.length == 0)
                    return;
                // Only the first entry is shown, and any further entries are ignored.
                tvDoctorName.setText(response.ResultList[0].name);
                tvMobileNo.setText(response.ResultList[0].mobile);
                tvPhoneNo.setText(response.ResultList[0].phone);
                tvEmail.setText(response.ResultList[0].email);
                tvSpeciality.setText(response.ResultList[0].speciality);
                tvClinicPhone.setText(response.ResultList[0].clinicPhoneNo);
                tvClinicAddress.setText(response.ResultList[0].clinicAddress);
            }

            @Override
            public void callbackFail(VolleyError error) {
                Dialogs.hideProgressDialog(pd);
            }
        });

        return view;
    }


    /**
     * onResume uses this to set the action bar title each time the page is shown.
     */
    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_doctor_profile);
    }
}
