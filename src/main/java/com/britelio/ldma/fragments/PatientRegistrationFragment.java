/*
 * Collects a patient number and, from the Proceed menu action, asks the server how that number may
 * be registered, then routes the user according to the returned status. The shared
 * RegistrationRequest field is filled with the security code and patient details, then passed on
 * in a Bundle under REGISTRATION_REQUEST to the next page. A progress dialog is shown while the
 * request runs and is hidden on both success and failure.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.PatientNoValidation;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PatientRegistrationFragment extends BaseFragment{
    EditTextWithLeftdrawableCenter etRegistration;
    ProgressDialog pd;
    Button btnProceed;
    /**
     * Created in onCreateView and filled step by step in the success callback, so it carries data
     * only after a successful lookup.
     */
    RegistrationRequest registrationRequest;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public void onResume(){
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mFragment=inflater.inflate(R.layout.activity_patient_registration,container,false);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        etRegistration=(EditTextWithLeftdrawableCenter)mFragment.findViewById(R.id.et_reg_id);
        pd = new ProgressDialog(getActivity());
        registrationRequest=new RegistrationRequest();
        return mFragment;
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_patient_registration);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_proceed, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_proceed) {
            // An empty or whitespace-only number shows an inline error on the field and sends no
            // request.
            if(etRegistration.etEdittext.getText().toString().trim().isEmpty()||etRegistration.etEdittext.getText().length()==0)
            {
                etRegistration.etEdittext.setError(getString(R.string.reg_id_error_msg));
            }
            else
            {
                final HashMap<String, String> params = new HashMap<String, String>();
                // The anonymous TypeToken subclass captures the generic type, so Gson can parse
                // the reply into an APIResult of PatientNoValidation.
                final Type type = new TypeToken<APIResult<PatientNoValidation>>() {
                }.getType();
                params.put("PatientNo", etRegistration.etEdittext.getText().toString());
                // Shared request parameters are merged into the same map after PatientNo is put
                // in.
                CommonApi.addCommonParams(params);

                Dialogs.showProgressDialog(pd);
                ServiceController.executeRequest(getActivity(), new Constants().PATIENT_REGISTER_URL, params, type, new GsonResponse<APIResult<PatientNoValidation>>() {
                    @Override
                    public void callbackSuccess(APIResult<PatientNoValidation> response) {
                        Dialogs.hideProgressDialog(pd);
                        // Only the first entry of ResultList is read. The code is stored before
                        // the status switch, so every branch that navigates carries it.
                        registrationRequest.setSecurityCode(response.ResultList[0].code);

                        // Statuses 1 and 3 end in an error dialog. Status 2 continues with an
                        // existing patient (isNew false) and status 4 with a new one (isNew true).
                        // Any other value does nothing once the dialog is hidden.
                        switch(response.ResultList[0].validationStatus)
                        {
                            case 1:
                            {
                                String errorMessage=getString(R.string.already_registered_msg);
                                Dialogs.showErrorDialog(getActivity(), errorMessage);
                            }break;
                            case 2:
                            {
                                Bundle bundleParams=new Bundle();
                                registrationRequest.setPatientNo(etRegistration.etEdittext.getText().toString().trim());
                                registrationRequest.setIsNew(false);
                                registrationRequest.setRequestType(1);
                                bundleParams.putSerializable("REGISTRATION_REQUEST", registrationRequest);
                                Utility.StartPage(  RegistrationAccountFragment.class.getCanonicalName(),bundleParams);
                            }break;
                            case 4:
                            {
                                Bundle bundleParams=new Bundle();
                                registrationRequest.setPatientNo(etRegistration.etEdittext.getText().toString().trim());
                                registrationRequest.setIsNew(true);
                                registrationRequest.setRequestType(1);
                                bundleParams.putSerializable("REGISTRATION_REQUEST", registrationRequest);
                                Utility.StartPage(  RegistrationFragment.class.getCanonicalName(),bundleParams);
                            }break;
                            case 3:
                            {
                                // The message resource is formatted with two fixed arguments that
                                // fill its placeholders.
                                String errorMessage=String.format(getString(R.string.no_email_or_mobile_linked_msg),"www.google.com","Example Clinic");
                                Dialogs.showErrorDialog(getActivity(), errorMessage);
                            }break;
                            default:break;
                        }
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        // On failure only the dialog is hidden; no message is shown and the
                        // request object is left as it was.
                        Dialogs.hideProgressDialog(pd);
                    }
                });
            }
        }
        // The base result is returned for every item, including after the proceed action has been
        // handled.
        return super.onOptionsItemSelected(item);
    }

}
