/*
 * Starts username recovery by checking a patient number with the server. Proceed rejects a blank
 * field locally; otherwise it sends the number and acts on the first returned validation record.
 * Status 1 opens RegistrationActivationFragment with a filled-in RegistrationRequest, statuses 2
 * to 4 show error dialogs, and any other value does nothing. The request object is created once
 * per view and reused across attempts.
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
import com.britelio.ldma.models.PatientNoValidation;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ForgetUserName1Fragment extends BaseFragment {

	EditText etRegistration;
	Button btnProceed;
	/**
	 * Each response overwrites its security code whatever the status, so after several attempts it
	 * holds the latest code.
	 */
	RegistrationRequest registrationRequest;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_forget_user_name1, container, false);
		
		etRegistration = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_id)).etEdittext;
		btnProceed = (Button) view.findViewById(R.id.btn_proceed);
		
		btnProceed.setTransformationMethod(null);

		registrationRequest = new RegistrationRequest();
		
		btnProceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so only a non-blank trimmed number
				// reaches the server.
				if(etRegistration.getText().toString().trim().isEmpty() || etRegistration.getText().toString().trim().length() == 0)
				{
					etRegistration.setError(getString(R.string.reg_id_error_msg));
				}else{
					HashMap<String, String> params = new HashMap<String, String>();
					CommonApi.addCommonParams(params);

					params.put("PatientNo", etRegistration.getText().toString().trim());
					
					Type typeOfList = new TypeToken<APIResult<PatientNoValidation>>() {}.getType();
					pd = new ProgressDialog(getActivity());
					Dialogs.showProgressDialog(pd);
					ServiceController.executeRequest(getActivity().getApplicationContext(), new Constants().ValidateForgetUserName_URL, params, typeOfList, new GsonResponse<APIResult<PatientNoValidation>>() {
						
						@Override
						public void callbackSuccess(APIResult<PatientNoValidation> response) {
							Dialogs.hideProgressDialog(pd);
							// Only the first element of ResultList is read, so the array must hold
							// at least one record.
							registrationRequest.setSecurityCode(response.ResultList[0].code);
							switch (response.ResultList[0].validationStatus) {
							case 1:
								Bundle bundle = new Bundle();
								bundle.putString("ACTIVITY_TO_OPEN", "1");	
								// The patient number is read from the field again when the
								// response arrives, not taken from the value that was sent.
								registrationRequest.setPatientNo(etRegistration.getText().toString().trim());
								// Request type 3 and ACTIVITY_TO_OPEN "1" travel with the request
								// object to RegistrationActivationFragment.
								registrationRequest.setRequestType(3);
								bundle.putSerializable("REGISTRATION_REQUEST", registrationRequest);
								Utility.StartPage(RegistrationActivationFragment.class.getCanonicalName(), bundle);
								break;
							case 2:
								String message2 = getString(R.string.entered_id_dosnt_exist);
								Dialogs.showErrorDialog(getActivity(), message2);
								break;
							case 3:
								// The resource text is used as a format string, with "Sample
								// Clinic" filling its first placeholder.
								String message3 = String.format(getString(R.string.forget_no_email_or_mobile_linked_msg), "Sample Clinic");
								Dialogs.showErrorDialog(getActivity(), message3);
								break;
							case 4:
								String message4 = getString(R.string.entered_id_dosnt_exist_pls_register);
								Dialogs.showErrorDialog(getActivity(), message4);
								break;
							default:
								break;
							}
						}
						
						@Override
						public void callbackFail(VolleyError error) {
							// Failures only dismiss the progress dialog; no message is shown.
							Dialogs.hideProgressDialog(pd);
						}
					});
				}
			}
		});

		return view;
	}

	@Override
	protected String getActivityTitle() {
		// Needs an attached activity, since it reads resources through getActivity().
		return getActivity().getResources().getString(R.string.title_activity_forget_username);
	}
}
