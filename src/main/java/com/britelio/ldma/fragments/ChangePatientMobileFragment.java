/*
 * Lets a patient change the mobile number on record: the entered number and the password are
 * checked on the device, an update request is posted, and the activation page opens when the
 * server accepts it. onCreateView reads the PatientUpdateData passed under "PATIENT_UPDATE", shows
 * its area code as a prefix beside the number field and installs the click handler. The handler
 * marks each failing field in one pass. Only when none fails does it show the progress dialog and
 * call ServiceController. The required number length comes from patientUpdateData and is read both
 * by isValidNumber and by the error message.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePatientMobileFragment extends BaseFragment {

    /**
     * The prefix label and the number field both come from one
     * EditTextWithLeftdrawableCenterAndPrefix widget bound in onCreateView.
     */
    TextView tvMobileNoPrefix;
    EditText etPatientNewMobileNo;
    EditText etPatientPassword;
    Button btnProceed;
    /**
     * Current patient record from the arguments, which supplies the area code, the stored number,
     * the required length and the patient number.
     */
    PatientUpdateData patientUpdateData;
    RegistrationRequest registrationRequest;
    /**
     * The Progress loading dialogue.
     */
    private ProgressDialog pd;
    /**
     * Set by any failing check and cleared at the start of each click, so a corrected retry is not
     * blocked by an earlier failure.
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
        return getString(R.string.title_activity_change_patient_mobile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_change_patient_mobile, container,
                false);


        etPatientNewMobileNo = ((EditTextWithLeftdrawableCenterAndPrefix) v.findViewById(R.id.et_patient_mobile)).etEdittext;
        // The same wrapper widget supplies the prefix label. The prefix is only displayed and is
        // never added to the value sent.
        tvMobileNoPrefix = ((EditTextWithLeftdrawableCenterAndPrefix) v.findViewById(R.id.et_patient_mobile)).tvPrefix;
        etPatientPassword = ((EditTextWithLeftdrawableCenter) v.findViewById(R.id.et_patient_password)).etEdittext;
        btnProceed = (Button) v.findViewById(R.id.btn_proceed);
        // A null transformation method makes the button show its label text without
        // transformation.
        btnProceed.setTransformationMethod(null);

        // The arguments must carry a PatientUpdateData under "PATIENT_UPDATE", because the next
        // line and every click read from it.
        patientUpdateData = (PatientUpdateData) getArguments().getSerializable("PATIENT_UPDATE");
        registrationRequest = new RegistrationRequest();
        tvMobileNoPrefix.setText(patientUpdateData.getAreaCode());
        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isEmptyOrError = false;

                // Whitespace-only input counts as empty, and the trimmed text is what is validated
                // and sent.
                if (etPatientNewMobileNo.getText().toString().trim().isEmpty() || etPatientNewMobileNo.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etPatientNewMobileNo.setError(getString(R.string.patient_mobile_is_required));
                } else {
                    if (!isValidNumber(etPatientNewMobileNo.getText().toString().trim())) {
                        isEmptyOrError = true;
                        // The message appends the record's length, or 0 when the record gives
                        // none; with a length of 10 it ends in " 10".
                        Integer mobileLength = patientUpdateData.getMobileNumberLength() == null ? 0 : patientUpdateData.getMobileNumberLength();
                        etPatientNewMobileNo.setError(getString(R.string.patient_mobile_validity_error_msg) + " " + Integer.toString(mobileLength));
                    } else {

                        // The number must differ from the stored one, compared on the typed digits
                        // alone without the prefix.
                        if (etPatientNewMobileNo.getText().toString().trim().equals(patientUpdateData.getMobileNumber())) {
                            isEmptyOrError = true;
                            etPatientNewMobileNo.setError(getString(R.string.mobile_validity_error_msg));
                        }
                    }
                }

                // Checked whatever the number result was, so one click can mark both fields; the
                // password is sent untrimmed.
                if (etPatientPassword.getText().toString().trim().isEmpty() || etPatientPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etPatientPassword.setError(getString(R.string.patient_password_is_required));
                }


                if (!isEmptyOrError) {
                    // The TypeToken keeps the generic type APIResult<PatientValidation> at runtime
                    // so the response can be parsed into it.
                    Type typeOfObject = new TypeToken<APIResult<PatientValidation>>() {
                    }.getType();

                    // The update fields are wrapped in a JSONObject under the single key
                    // "UpdateRequest".
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    HashMap<String, Object> updateRequest = new HashMap<String, Object>();
                    updateRequest.put("authCode", CommonApi.getMD5AuthCode());
                    // Type tells the server which patient field to update; the email screen sends
                    // 4 and this one sends 3.
                    updateRequest.put("Type", 3);
                    updateRequest.put("Value", etPatientNewMobileNo.getText().toString().trim());
                    updateRequest.put("PatientNo", patientUpdateData.getPatientNo());
                    updateRequest.put("Password", etPatientPassword.getText().toString());


                    JSONObject jsonObject = new JSONObject(updateRequest);
                    params.put("UpdateRequest", jsonObject);

                    // A new dialog is made for each request, and pd holds the reference that both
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
                                    // is read, and its code is kept even when validation fails.
                                    Dialogs.hideProgressDialog(pd);
                                    registrationRequest.setSecurityCode(result.ResultList[0].code);
                                    // On success the request gets the patient number and request
                                    // type 2, and it is handed to RegistrationActivationFragment
                                    // with "ACTIVITY_TO_OPEN" set to "3"; otherwise a short
                                    // "Failed" toast is shown.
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
                                    // On a network or server error only the dialog is hidden, and
                                    // the entered values stay for another try.
                                    Dialogs.hideProgressDialog(pd);

                                }
                            }, Request.Method.POST);


                }
            }
        });

        return v;
    }


    /**
     * Accepts 6 to 20 characters, each a letter, a digit or one of $&+,:;=?@#|_-; 5 letters fail,
     * 6 pass.
     */
    private boolean isValid(String email) {
        String regex = "^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$";
        if (Pattern.compile(regex).matcher(email).find()) {

            return true;
        }
        return false;
    }


    /**
     * Builds a pattern that needs exactly mobileLength characters, all digits, and uses 20 when
     * the record has no length. With a length of 10 the pattern is ^(?=.{10}$)[0-9]+$: ten digits
     * pass, while nine or eleven digits, or any non-digit such as a space or a plus sign, fail.
     */
    private boolean isValidNumber(String mobile) {
        Integer mobileLength = patientUpdateData.getMobileNumberLength() == null ? 20 : patientUpdateData.getMobileNumberLength();
        String regex = "^(?=.{" + Integer.toString(mobileLength) + "}$)[0-9]+$";
        if (Pattern.compile(regex).matcher(mobile).find()) {

            return true;
        }
        return false;
    }

}
