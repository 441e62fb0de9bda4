/*
 * Collects a user name, password and password confirmation and checks them on the device. It then
 * posts a create-account request built from the RegistrationRequest passed in the arguments, which
 * already holds the details gathered earlier. This page adds the user name and password to that
 * object and sends it as one JSON body. When the server answers true, the same object is handed to
 * the activation page with request type 1. Validation errors are shown on the fields themselves
 * and stop the request.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationAccountFragment extends BaseFragment {

    EditText etUserName,etPassword,etRePassword;
    Button btnCreateAccount;
    RegistrationRequest registrationRequest;
    private ProgressDialog pd;
    /**
     * Reset at the start of every click and set by any failed check, so one bad field blocks the
     * request while every field still shows its own error.
     */
    boolean isEmptyOrError = false;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_registration_account, container, false);

        etUserName = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_username)).etEdittext;
        etPassword = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_password)).etEdittext;
        etRePassword = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_re_password)).etEdittext;
        btnCreateAccount = (Button)view.findViewById(R.id.btnCreate);
        // The same dialog is shown before the request and hidden in both the success and the
        // failure callback.
        pd = new ProgressDialog(Utility.getCurrentAcitveActivity());

        // With no transformation the button label shows exactly as written in resources instead of
        // being changed, for example to capitals, by the theme.
        btnCreateAccount.setTransformationMethod(null);
        // Every later step reads and fills this object, so the page that opens this fragment must
        // put a RegistrationRequest under this key.
        registrationRequest = (RegistrationRequest)getArguments().getSerializable("REGISTRATION_REQUEST");


        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEmptyOrError = false;

                // The user name and the password both go through isValid, so the same length and
                // character rule applies to each.
                if(etUserName.getText().toString().trim().isEmpty() || etUserName.getText().toString().length() == 0){
                    isEmptyOrError = true;
                    etUserName.setError(getString(R.string.this_field_is_required));
                }
                else if(!isValid(etUserName.getText().toString().trim())){
                    isEmptyOrError = true;
                    etUserName.setError(getString(R.string.reg_username_validity_error_msg));
                }

                if(etPassword.getText().toString().trim().isEmpty() || etPassword.getText().toString().length() == 0){
                    isEmptyOrError = true;
                    etPassword.setError(getString(R.string.this_field_is_required));
                }
                else if(!isValid(etPassword.getText().toString().trim())){
                    isEmptyOrError = true;
                    etPassword.setError(getString(R.string.reg_pass_validity_error_msg));
                }

                if(etRePassword.getText().toString().trim().isEmpty() || etRePassword.getText().toString().length() == 0){
                    isEmptyOrError = true;
                    etRePassword.setError(getString(R.string.this_field_is_required));
                }
                else if(!etPassword.getText().toString().trim().equals(etRePassword.getText().toString().trim())){
                    isEmptyOrError = true;
                    etRePassword.setError(getString(R.string.reg_pass_confirmation_error_msg));
                }

                if(!isEmptyOrError) {
                    registrationRequest.setMobileUserName(etUserName.getText().toString().trim());
                    registrationRequest.setPassword(etPassword.getText().toString().trim());


                    // The fields go into a map, which is wrapped as one JSONObject and posted as
                    // the single "registrationRequest" parameter.
                    final HashMap<String, Object> param = new HashMap<String, Object>();
                    HashMap<String, Object> object = new HashMap<String, Object>();
                    object.put("authCode", CommonApi.getMD5AuthCode());
                    object.put("PatientNo", registrationRequest.getPatientNo());
                    object.put("MobileUserName", registrationRequest.getMobileUserName());
                    object.put("Password", registrationRequest.getPassword());
                    object.put("IsNew", registrationRequest.isNew());
                    // Profile details are sent only for a new patient; an existing patient is sent
                    // with PatientNo and the new credentials alone.
                    if(registrationRequest.isNew()) {
                        object.put("Name", registrationRequest.getName());
                        object.put("MobileNumber", registrationRequest.getMobileNumber());
                        object.put("Email", registrationRequest.getEmail());
                        object.put("Dob", registrationRequest.getDob());
                        object.put("Gender", registrationRequest.getGender());
                        object.put("CountryId", registrationRequest.getCountryId());
                        object.put("Governorate", registrationRequest.getGovernorate());
                        // An AreaId of -1 is left out of the body entirely instead of being sent.
                        if(registrationRequest.getAreaId() != -1) {
                            object.put("AreaId", registrationRequest.getAreaId());
                        }
                        object.put("Address", registrationRequest.getAddress());
                    }
                    JSONObject jobject = new JSONObject(object);
                    param.put("registrationRequest", jobject);
                    // The TypeToken keeps the generic type, so the response is parsed as
                    // APIResult<Boolean>.
                    final Type type = new TypeToken<APIResult<Boolean>>() {
                    }.getType();

                    Dialogs.showProgressDialog(pd);
                    ServiceController.executeRequest(getActivity(),
                            new Constants().PATIENT_CREATE_ACCOUNT_URL, param, type,
                            new GsonResponse<APIResult<Boolean>>() {
                                @Override
                                public void callbackSuccess(APIResult<Boolean> responseBody) {
                                    Dialogs.hideProgressDialog(pd);
                                    // Only the first result is read; when it is false the user
                                    // stays on this page with the dialog hidden.
                                    if(responseBody.ResultList[0]){
                                        Bundle bundle = new Bundle();
                                        // Request type 1 is what the activation page later sends
                                        // as ConfirmActivationType and ResendRequestType.
                                        registrationRequest.setRequestType(1);
                                        bundle.putSerializable("REGISTRATION_REQUEST", registrationRequest);
                                        Utility.StartPage(RegistrationActivationFragment.class.getCanonicalName(), bundle);
                                    }
                                }
                                @Override
                                public void callbackFail(VolleyError error) {
                                    Dialogs.hideProgressDialog(pd);
                                }
                            }, Request.Method.POST);
                }
            }
        });

        return view;
    }

    // Must be between 6 and 20 characters from the allowed set
    private boolean isValid(String password) {
        // The lookahead fixes the whole length at 6 to 20, and the class allows letters, digits
        // and the listed symbols, with the trailing "-" taken literally. For example "abc12" fails
        // on length, "abc 123" fails on the space, and "abc_123" passes. Callers pass trimmed
        // text.
        Pattern p = Pattern.compile("^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$");
        java.util.regex.Matcher m = p.matcher(password);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_patient_registration);
    }

}
