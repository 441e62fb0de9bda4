/*
 * Lets a patient change the email address on record: the new address and the password are checked
 * on the device, an update request is posted, and the activation page opens when the server
 * accepts it. onCreateView reads the PatientUpdateData passed under "PATIENT_UPDATE", binds the
 * views and installs a click handler on the proceed button. The handler runs every field check and
 * marks each failing field through setError in one pass. Only when no check fails does it build
 * the request, show the progress dialog and call ServiceController. The dialog field pd is shared
 * between the handler that opens it and the two callbacks that close it.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.PatientUpdateData;
import com.britelio.ldma.models.PatientValidation;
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

public class ChangePatientEmailFragment extends BaseFragment {

    /**
     * Inner text fields of the custom EditTextWithLeftdrawableCenter widgets, bound in
     * onCreateView and null before it runs.
     */
    EditText etPatientNewEmail;
    EditText etPatientPassword;
    Button btnProceed;
    /**
     * Current patient record from the fragment arguments; its email is compared with the new one,
     * and its patient number is sent with the request and copied into registrationRequest.
     */
    PatientUpdateData patientUpdateData;
    RegistrationRequest registrationRequest;
    /**
     * The Progress loading dialogue.
     */
    private ProgressDialog pd;
    /**
     * Set by any failing check during a click and cleared at the start of each click, so an
     * earlier failure does not block a corrected retry.
     */
    boolean isEmptyOrError = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the action bar title on every resume; the cast requires the host activity to be a
     * BaseAppCompatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivityTitle());
    }
    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_change_patient_email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_change_patient_email, container,
                false);


        // findViewById returns the wrapper widget, and etEdittext is the editable field inside it.
        etPatientNewEmail = ((EditTextWithLeftdrawableCenter) v.findViewById(R.id.et_patient_email)).etEdittext;
        etPatientPassword = ((EditTextWithLeftdrawableCenter) v.findViewById(R.id.et_patient_password)).etEdittext;
        btnProceed = (Button) v.findViewById(R.id.btn_proceed);
        // A null transformation method makes the button show its label text without
        // transformation.
        btnProceed.setTransformationMethod(null);

        // The arguments must carry a PatientUpdateData under "PATIENT_UPDATE", because the checks
        // and the request read from it.
        patientUpdateData = (PatientUpdateData) getArguments().getSerializable("PATIENT_UPDATE");
        registrationRequest = new RegistrationRequest();
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isEmptyOrError = false;

                // Text of only whitespace counts as empty, and the trimmed text is what is
                // validated and sent.
                if (etPatientNewEmail.getText().toString().trim().isEmpty() || etPatientNewEmail.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etPatientNewEmail.setError(getString(R.string.patient_email_is_required));
                } else {
                    if (!isValidEmail(etPatientNewEmail.getText().toString().trim())) {
                        isEmptyOrError = true;
                        etPatientNewEmail.setError(getString(R.string.invalid_email_address));
                    } else {

                        // The new email must differ from the stored one; equals is case-sensitive,
                        // so an address that differs only in letter case passes.
                        if (etPatientNewEmail.getText().toString().trim().equals(patientUpdateData.getEmail())) {
                            isEmptyOrError = true;
                            etPatientNewEmail.setError(getString(R.string.email_validity_error_msg));
                        }
                    }
                }

                // This check runs whatever the email result was, so one click can mark both
                // fields; the password itself is sent untrimmed.
                if (etPatientPassword.getText().toString().trim().isEmpty() || etPatientPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etPatientPassword.setError(getString(R.string.patient_password_is_required));
                }


                if (!isEmptyOrError) {
                    // The TypeToken keeps the generic type APIResult<PatientValidation> at runtime
                    // so the response can be parsed into it.
                    Type typeOfObject = new TypeToken<APIResult<PatientValidation>>() {
                    }.getType();

                    // The update fields go into a JSONObject nested under the single key
                    // "UpdateRequest" of the outer params map.
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    HashMap<String, Object> updateRequest = new HashMap<String, Object>();
                    updateRequest.put("authCode", CommonApi.getMD5AuthCode());
                    // Type tells the server which patient field to update; the mobile screen sends
                    // 3 and this one sends 4.
                    updateRequest.put("Type", 4);
                    updateRequest.put("Value", etPatientNewEmail.getText().toString().trim());
                    updateRequest.put("PatientNo", patientUpdateData.getPatientNo());
                    updateRequest.put("Password", etPatientPassword.getText().toString());


                    JSONObject jsonObject = new JSONObject(updateRequest);
                    params.put("UpdateRequest", jsonObject);

                    // A new dialog is made for each request, and pd holds the reference that the
                    // callbacks hide.
                    pd = new ProgressDialog(getActivity());
                    Dialogs.showProgressDialog(pd);

                    ServiceController.executeRequest(
                            getActivity().getApplicationContext(),
                            new Constants().UPDATE_PATIENT_DATA_REQUEST_URL,
                            params,
                            typeOfObject, new GsonResponse<APIResult<PatientValidation>>() {
                                @Override
                                public void callbackSuccess(APIResult<PatientValidation> result) {
                                    // The dialog is hidden first. Only the first ResultList entry
                                    // is read, and its code is stored even when validation fails.
                                    Dialogs.hideProgressDialog(pd);
                                    registrationRequest.setSecurityCode(result.ResultList[0].code);
                                    // On success the request gets the patient number and request
                                    // type 2, and it is passed to RegistrationActivationFragment
                                    // under "REGISTRATION_REQUEST" with "ACTIVITY_TO_OPEN" set to
                                    // "3".
                                    if (result.ResultList[0].validationStatus) {

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("ACTIVITY_TO_OPEN", "3");
                                        registrationRequest.setPatientNo(patientUpdateData.getPatientNo());
                                        registrationRequest.setRequestType(2);
                                        bundle.putSerializable("REGISTRATION_REQUEST", registrationRequest);
                                        Utility.StartPage(RegistrationActivationFragment.class.getCanonicalName(), bundle);
                                    } else
                                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();


                                }

                                @Override
                                public void callbackFail(VolleyError e) {
                                    // On a network or server error only the dialog is hidden; no
                                    // message appears and the entered values stay for another try.
                                    Dialogs.hideProgressDialog(pd);

                                }
                            }, Request.Method.POST);


                }
            }
        });

        return v;
    }


    /**
     * Accepts 6 to 20 characters, each a letter, a digit or one of $&+,:;=?@#|_-. The lookahead
     * fixes the length and the class must cover the whole string, so 5 letters fail and 6 letters
     * pass.
     */
    private boolean isValid(String email) {
        String regex = "^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$";
        if (Pattern.compile(regex).matcher(email).find()) {

            return true;
        }
        return false;
    }

    /**
     * Requires a local part of letters, digits, _, - or +, optionally followed by dot-separated
     * parts of letters, digits, _ or -. Then comes @ and a domain label, and the address must end
     * in a dot and two or more letters. A domain with no dot, or whose last part is one letter or
     * holds a digit, is rejected.
     */
    private boolean isValidEmail(String email) {
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        if (Pattern.compile(regex).matcher(email).find()) {

            return true;
        }
        return false;
    }

}
