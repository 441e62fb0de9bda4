/*
 * Lets a patient change their username. onCreateView takes the patient record from the
 * "PATIENT_UPDATE" argument and wires the Save button. Its handler requires a well-formed username
 * that differs from the stored one and requires a non-empty password. It then sends these with an
 * auth code and the patient number to the same change-username-and-password service used for
 * passwords. Success shows an OK dialog that returns to MainActivity, a false result shows a
 * "Failed" toast, and a failed request only hides the progress dialog.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.PatientUpdateData;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePatientUserNameFragment extends BaseFragment {

    Button btnSave;
    EditText etUserName, etPassword;
    PatientUpdateData patientUpdateData;
    RegistrationRequest registrationRequest;
    /**
     * Reset at the start of each click and set by any failed check, so one bad field is enough to
     * stop the request.
     */
    boolean isEmptyOrError = false;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Restores the action bar title each time the fragment resumes; the host activity must be a
     * BaseAppCompatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_change_patient_user_name, container, false);

        etUserName = ((EditTextWithLeftdrawableCenter) rootView.findViewById(R.id.et_patient_username)).etEdittext;
        etPassword = ((EditTextWithLeftdrawableCenter) rootView.findViewById(R.id.et_patient_password)).etEdittext;

        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        btnSave.setTransformationMethod(null);
        Bundle arg = getArguments();
        // Requires a serializable PatientUpdateData under "PATIENT_UPDATE" in the arguments; its
        // patient number goes into the request.
        patientUpdateData = (PatientUpdateData) arg.getSerializable("PATIENT_UPDATE");
        registrationRequest = new RegistrationRequest();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username and password are both checked in the same click, so both fields can
                // show errors at once; whitespace-only text is treated as empty.
                isEmptyOrError = false;
                if (etUserName.getText().toString().trim().isEmpty() || etUserName.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etUserName.setError(getString(R.string.patient_username_is_required));
                } else {
                    // The length and character rules of isValid apply to the trimmed username.
                    if (!isValid(etUserName.getText().toString().trim())) {
                        isEmptyOrError = true;
                        etUserName.setError(getString(R.string.reg_username_validity_error_msg));

                    } else {
                        // Compares the entry with the name stored under "MOBILE_USER_NAME" using
                        // case-sensitive equals, so "Patient01" counts as different from
                        // "patient01" and is accepted.
                        String currentUsername = DataController.getValue(getActivity().getApplicationContext(),
                                "MOBILE_USER_NAME");
                        if (etUserName.getText().toString().trim().equals(currentUsername)) {
                            isEmptyOrError = true;
                            etUserName.setError(getString(R.string.username_validity_error_msg));
                        }
                    }
                }
                if (etPassword.getText().toString().trim().isEmpty() || etPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etPassword.setError(getString(R.string.patient_password_is_required));
                }


                if (!isEmptyOrError) {

                    // Field names are the service's keys; the same parameter set is used by the
                    // password screen.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("authCode", CommonApi.getMD5AuthCode());
                    params.put("PatientNo", patientUpdateData.getPatientNo());
                    params.put("Username", etUserName.getText().toString().trim());
                    // The one password field fills both Password and oldPassword, so the request
                    // carries the same untrimmed value for each, while the username is trimmed.
                    params.put("Password", etPassword.getText().toString());
                    params.put("oldPassword", etPassword.getText().toString());

                    // The TypeToken subclass keeps the generic APIResult<Boolean> type so the
                    // response can be parsed into it.
                    Type resultType = new TypeToken<APIResult<Boolean>>() {
                    }.getType();

                    pd = new ProgressDialog(getActivity());
                    Dialogs.showProgressDialog(pd);

                    ServiceController.executeRequest(getActivity().getApplicationContext(), new Constants().ChangeMobileUserNameAndPassword_URL, params, resultType, new GsonResponse<APIResult<Boolean>>() {
                        @Override
                        public void callbackSuccess(APIResult<Boolean> result) {
                            // The dialog is hidden before ResultList[0] is read, so it closes
                            // whether the update succeeded or not.
                            Dialogs.hideProgressDialog(pd);
                            if (result.ResultList[0]) {
                                Dialogs.showOkDialog(getActivity(), getString(R.string.username_update_success_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // CLEAR_TOP brings an existing MainActivity in the task to
                                        // the front and closes the activities above it; 17 goes
                                        // under NAV_DRAWER_SELECTED_ITEM.
                                        Intent intent = new Intent(getActivity(), MainActivity.class);
                                        intent.putExtra("NAV_DRAWER_SELECTED_ITEM", 17);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });


                            } else {
                                Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            // No message on failure; the dialog closes and the entered username
                            // and password stay in place for another try.
                            Dialogs.hideProgressDialog(pd);
                        }
                    });

                }
            }
        });
        return rootView;

    }

    /**
     * Same rule as the password screen: "user 01" fails on the space, "u1" is too short, and
     * "user_01" passes. find works as a full match because the pattern is anchored.
     */
    private boolean isValid(String str) {
        // 6 to 20 characters: letters, digits and $&+,:;=?@#|_-
        Pattern ptrn = Pattern.compile("^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$");
        Matcher match = ptrn.matcher(str);

        return (match.find());
    }


    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_change_patient_username);
    }

}
