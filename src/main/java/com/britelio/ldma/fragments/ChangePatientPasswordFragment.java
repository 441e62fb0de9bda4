/*
 * Lets a patient change their password. onCreateView reads the patient record from the
 * "PATIENT_UPDATE" argument and wires the Save button, whose handler validates the three fields.
 * It then posts an auth code, the patient number, the logged-in username and the new and old
 * passwords to the change-username-and-password service. A progress dialog covers the request. On
 * a true result an OK dialog leads back to MainActivity; otherwise a short "Failed" toast appears.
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

public class ChangePatientPasswordFragment extends BaseFragment {
    Button btnSave;
    EditText etOldPassword, etNewPassword, etConfirmNewPassword;
    PatientUpdateData patientUpdateData;
    RegistrationRequest registrationRequest;
    /**
     * Shared by all checks in one click: reset to false first, set by any failing check, and read
     * once at the end to decide whether to send.
     */
    boolean isEmptyOrError = false;
    /**
     * Kept in a field so both request callbacks can hide the dialog shown just before the request.
     */
    private ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets the action bar title on every resume, so it is restored whenever this fragment returns
     * to the front; the host must be a BaseAppCompatActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_change_patient_password, container, false);

        etOldPassword = ((EditTextWithLeftdrawableCenter) rootView.findViewById(R.id.et_old_password)).etEdittext;
        etNewPassword = ((EditTextWithLeftdrawableCenter) rootView.findViewById(R.id.et_new_password)).etEdittext;
        etConfirmNewPassword = ((EditTextWithLeftdrawableCenter) rootView.findViewById(R.id.et_confirm_new_password)).etEdittext;

        btnSave = (Button) rootView.findViewById(R.id.btn_save);
        // With no transformation method the button label is shown as written instead of in all
        // caps.
        btnSave.setTransformationMethod(null);
        // Arguments must carry a serializable PatientUpdateData under "PATIENT_UPDATE"; if no
        // arguments were set, getArguments returns null and this line throws.
        Bundle arg = getArguments();
        patientUpdateData = (PatientUpdateData) arg.getSerializable("PATIENT_UPDATE");
        registrationRequest = new RegistrationRequest();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all bad fields show their errors
                // together; whitespace-only input counts as empty because of the trim.
                isEmptyOrError = false;
                if (etOldPassword.getText().toString().trim().isEmpty() || etOldPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etOldPassword.setError(getString(R.string.this_field_is_required));
                }
                if (etNewPassword.getText().toString().trim().isEmpty() || etNewPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etNewPassword.setError(getString(R.string.this_field_is_required));
                } else {
                    // Format is checked on the trimmed text, and the request sends that same
                    // trimmed value, so surrounding spaces are neither rejected nor sent.
                    if (!isValid(etNewPassword.getText().toString().trim())) {
                        isEmptyOrError = true;
                        etNewPassword.setError(getString(R.string.reg_pass_validity_error_msg));

                    }
                }
                if (etConfirmNewPassword.getText().toString().trim().isEmpty() || etConfirmNewPassword.getText().toString().length() == 0) {
                    isEmptyOrError = true;
                    etConfirmNewPassword.setError(getString(R.string.this_field_is_required));
                } else {
                    // Both sides are trimmed before comparing, so "secret1 " matches "secret1";
                    // this check runs only when the confirmation field is non-empty.
                    if (!etNewPassword.getText().toString().trim().equals(etConfirmNewPassword.getText().toString().trim())) {
                        isEmptyOrError = true;
                        etConfirmNewPassword.setError(getString(R.string.reg_pass_confirmation_error_msg));
                    }
                }



                if (!isEmptyOrError) {

                    HashMap<String, String> params = new HashMap<>();
                    params.put("authCode", CommonApi.getMD5AuthCode());
                    params.put("PatientNo", patientUpdateData.getPatientNo());
                    // Username comes from the logged-in user rather than from a field, so this
                    // screen sends the existing name alongside the new password.
                    params.put("Username", CommonApi.getCurrentLoggedInUser(getActivity()).UserName);
                    params.put("Password", etNewPassword.getText().toString().trim());
                    // The old password is sent exactly as typed, spaces included, while the new
                    // one is trimmed.
                    params.put("oldPassword", etOldPassword.getText().toString());

                    // The anonymous TypeToken subclass keeps the generic APIResult<Boolean> type,
                    // which a plain class literal would lose, so the response parses into it.
                    Type resultType = new TypeToken<APIResult<Boolean>>() {
                    }.getType();

                    pd = new ProgressDialog(getActivity());
                    Dialogs.showProgressDialog(pd);

                    ServiceController.executeRequest(getActivity().getApplicationContext(), new Constants().ChangeMobileUserNameAndPassword_URL, params, resultType, new GsonResponse<APIResult<Boolean>>() {
                        @Override
                        public void callbackSuccess(APIResult<Boolean> result) {
                            // The response can arrive after the fragment is detached, and
                            // getActivity or getString then fail, so the callback stops here.
                            if (!isAdded())
                                return;
                            Dialogs.hideProgressDialog(pd);
                            if (result.ResultList[0]) {
                                Dialogs.showOkDialog(getActivity(), getString(R.string.password_update_success_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity
                                        // in the task to the front and closes the activities above
                                        // it; 17 is passed under NAV_DRAWER_SELECTED_ITEM.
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
                            // On a network or server error only the dialog is hidden; no message
                            // appears and the typed fields are kept.
                            Dialogs.hideProgressDialog(pd);
                        }
                    });

                }
            }
        });
        return rootView;

    }

    /**
     * Anchored at both ends, so find acts as a full match: "abc12" fails the length lookahead,
     * "abc123!" fails on '!', and "abc_123" passes. The pattern is compiled on each call.
     */
    private boolean isValid(String str) {
        // 6 to 20 characters: letters, digits and $&+,:;=?@#|_-
        Pattern ptrn = Pattern.compile("^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$");
        Matcher match = ptrn.matcher(str);

        return (match.find());
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_change_patient_password);
    }
}
