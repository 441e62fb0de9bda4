/*
 * Shows a payer profile as read-only text. As soon as the view is built, it sends the
 * authentication parameters to the payer profile endpoint behind a progress dialog. The success
 * callback copies the first returned record into the nine text views bound in onCreateView. The
 * request runs each time the view is created.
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
import com.britelio.ldma.models.PayerProfile;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PayerProfileFragment extends BaseFragment{
    TextView tvPayerName;
    TextView tvApplyDate;
    TextView tvExpiryDate;
    TextView tvCurrency;
    TextView tvTelephone;
    TextView tvFaxNo;
    TextView tvContactPerson;
    TextView tvEmail;
    TextView tvAllowedCredit;
    ProgressDialog pd;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void onResume(){
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mFragment=inflater.inflate(R.layout.activity_payer_profile,container,false);
        tvPayerName=(TextView)mFragment.findViewById(R.id.tv_payer_name);
        tvApplyDate=(TextView)mFragment.findViewById(R.id.tv_apply_date);
        tvExpiryDate=(TextView)mFragment.findViewById(R.id.tv_expiry_date);
        tvCurrency=(TextView)mFragment.findViewById(R.id.tv_currency);
        tvTelephone=(TextView)mFragment.findViewById(R.id.tv_telephone);
        tvFaxNo=(TextView)mFragment.findViewById(R.id.tv_fax);
        tvContactPerson=(TextView)mFragment.findViewById(R.id.tv_contact_person);
        tvEmail=(TextView)mFragment.findViewById(R.id.tv_email);
        tvAllowedCredit=(TextView)mFragment.findViewById(R.id.tv_allowed_credit);
        final HashMap<String, String> params = new HashMap<String, String>();
        // The authentication values are the only parameters of this request.
        CommonApi.addAuthenticationParams(getActivity(), params);
        Type type = new TypeToken<APIResult<PayerProfile>>() {
        }.getType();
        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);


        ServiceController.executeRequest(getActivity(), new Constants().GET_PAYER_PROFILE_URL, params, type, new GsonResponse<APIResult<PayerProfile>>() {
            @Override
            public void callbackSuccess(APIResult<PayerProfile> response) {
                // Only ResultList[0] is used and its fields are written straight into the views,
                // which are all bound above before the request is sent.
                Dialogs.hideProgressDialog(pd);
                tvPayerName.setText(response.ResultList[0].name);
                // Server dates are reformatted through DateUtil into day/month/year separated by
                // slashes.
                tvApplyDate.setText(DateUtil.convertDateServerToString(response.ResultList[0].applyDate, new SimpleDateFormat("dd/MM/yyyy")));
                tvExpiryDate.setText(DateUtil.convertDateServerToString(response.ResultList[0].expiryDate, new SimpleDateFormat("dd/MM/yyyy")));
                tvEmail.setText(response.ResultList[0].email);
                tvCurrency.setText(response.ResultList[0].currency);
                tvTelephone.setText(response.ResultList[0].telephone);
                tvFaxNo.setText(response.ResultList[0].faxNo);
                tvContactPerson.setText(response.ResultList[0].contactPerson);
                // Credit is shown with Double.toString and the currency appended, e.g. 1500.0 and
                // USD give "1500.0 USD".
                tvAllowedCredit.setText(Double.toString(response.ResultList[0].allowedCredit)+ " " + response.ResultList[0].currency);
            }

            @Override
            public void callbackFail(VolleyError error) {
                // Failure only hides the dialog and leaves the text views as laid out.
                Dialogs.hideProgressDialog(pd);
            }
        });
    return mFragment;
    }

    @Override
    protected String getActivityTitle() {
       return getString(R.string.title_activity_payer_profile);
    }
}
