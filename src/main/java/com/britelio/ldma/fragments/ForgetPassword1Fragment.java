/*
 * First step of password recovery: checks that a user name was entered, sends it to the validation
 * service and, depending on the returned status, either opens the activation screen with a
 * prepared RegistrationRequest or shows an error message. onCreateView wires the single button,
 * and the request's success callback decides the next screen.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.PasswordValidation;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassword1Fragment extends BaseFragment {

	private ProgressDialog pd;

	EditText etUserName;
	Button btnProceed;
	RegistrationRequest registrationRequest;
	/**
	 * Reset at the start of each click, so an earlier empty entry does not block a later valid
	 * one.
	 */
	boolean isEmptyOrError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected String getActivityTitle() {
		return getActivity().getResources().getString(R.string.title_activity_forget_password);
	}

	@Override
	public void onResume() {
		// The title comes from getActivityTitle and is reapplied on each resume.
		super.onResume();
		((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getActivityTitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.activity_forget_password1, container, false);
		etUserName = ((EditTextWithLeftdrawableCenter) view
				.findViewById(R.id.et_reg_username)).etEdittext;

		btnProceed = (Button) view.findViewById(R.id.btn_proceed);
		btnProceed.setTransformationMethod(null);

		// One request object is created per view creation; each successful validation overwrites
		// its fields before it is handed on.
		registrationRequest = new RegistrationRequest();

		btnProceed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				isEmptyOrError = false;
				// Whitespace-only input counts as empty: "   " trims to "" and sets the field's
				// error instead of sending.
				if (etUserName.getText().toString().trim().isEmpty()
						|| etUserName.getText().toString().length() == 0) {
					isEmptyOrError = true;
					etUserName.setError(getString(R.string.this_field_is_required));
				}

				// Start Verification

				if (!isEmptyOrError) {

					// request parameters
					HashMap<String, String> params = new HashMap<String, String>();
					// The trimmed name is sent, together with the shared parameters added by
					// CommonApi.
					params.put("UserName", etUserName.getText().toString().trim());
					CommonApi.addCommonParams(params);

					String url = new Constants().ValidateForgetPassword_URL;

					// The TypeToken captures the generic type APIResult<PasswordValidation> so the
					// response can be parsed into it.
					Type myType = new TypeToken<APIResult<PasswordValidation>>() {
					}.getType();

					pd = new ProgressDialog(getActivity());
					Dialogs.showProgressDialog(pd);
					ServiceController.executeRequest(getActivity()
							.getApplicationContext(), url, params, myType,
							new GsonResponse<APIResult<PasswordValidation>>() {

								@Override
								public void callbackSuccess(
										APIResult<PasswordValidation> result) {
									// Responses arriving after the fragment has left its activity
									// are ignored.
									if (!isAdded())
										return;

									Dialogs.hideProgressDialog(pd);

									// The security code is stored for any status, but only the
									// status-1 branch passes the request on.
									registrationRequest.setSecurityCode(result.ResultList[0].code);

									// 1: user name found, 2: id not found, 3: no e-mail or mobile linked, 4: user name not found
									switch (result.ResultList[0].validationStatus) {
										case 1:
											Bundle b = new Bundle();
											// ACTIVITY_TO_OPEN "2", the patient number and request
											// type 3 travel with the serialized request to
											// RegistrationActivationFragment.
											b.putString("ACTIVITY_TO_OPEN", "2");
											// set patient no
											registrationRequest.setPatientNo(result.ResultList[0].patientNumber);
											// 3: forget password request
											registrationRequest
													.setRequestType(3);
											b.putSerializable(
													"REGISTRATION_REQUEST",
													registrationRequest);
											Utility.StartPage(
													RegistrationActivationFragment.class.getCanonicalName(), b);
											break;
										case 2:
											String msg = getString(R.string.entered_id_dosnt_exist);

											Dialogs.showErrorDialog(
													getActivity(), msg);
											break;
										case 3:
											msg = String.format(getString(
													R.string.forget_pass_no_email_or_mobile_linked_msg),
													"Northwind Diagnostics");

											Dialogs.showErrorDialog(
													getActivity(), msg);
											break;
										case 4:
											msg = getString(R.string.entered_username_dosnt_exist_pls_register);

											Dialogs.showErrorDialog(
													getActivity(), msg);
											break;
										// Any other status closes the dialog and shows nothing.
										default:
											break;
									}
								}

								@Override
								public void callbackFail(VolleyError error) {

									// Failure only closes the dialog; no message is shown, and the
									// user can tap again.
									Dialogs.hideProgressDialog(pd);
								}
							});

				}
			}
		});
		return view;
	}

	/**
	 * Accepts 6 to 20 characters, each a letter, digit or one of $&+,:;=?@#|_-. The lookahead
	 * enforces the length, and the anchors make find() test the whole string, e.g. "abc12" fails
	 * at 5 characters while "john_doe1" passes.
	 */
	private boolean isValid(String userName) {
		Pattern p = Pattern
				.compile("^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$");
		Matcher m = p.matcher(userName);
		if (m.find()) {
			return true;
		} else
			return false;
	}
}
