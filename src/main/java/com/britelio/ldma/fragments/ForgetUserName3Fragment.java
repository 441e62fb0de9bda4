/*
 * Lets a user choose a new username and password for the patient number passed in the fragment
 * arguments. Save checks the username and password with isValid and the confirmation against the
 * password, and records any failure in isEmptyOrError. The change request is sent only if no check
 * failed. A true result shows a success dialog whose button, like a confirmed Cancel, opens
 * HomeFragment.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetUserName3Fragment extends BaseFragment {

	EditText etUserName, etPassword, etRePassword;
	Button btnSave, btnCancel;
	private ProgressDialog pd;
	String patientNo;
	/**
	 * Reset at the start of each Save click and set by any failed check, so only the current
	 * attempt's errors block the request.
	 */
	boolean isEmptyOrError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Sets the title on each resume; the host must be a BaseAppCompatActivity with a support
	 * action bar.
	 */
	@Override
	public void onResume(){
		super.onResume();
		((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_forget_user_name3, container, false);
		
		// Each field is the inner etEdittext of a custom compound view in the layout; the checks
		// and the request read these.
		etUserName = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_username)).etEdittext;
		etPassword = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_password)).etEdittext;
		etRePassword = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_re_password)).etEdittext;
		
		btnSave = (Button) view.findViewById(R.id.btn_save);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		
		btnSave.setTransformationMethod(null);
		btnCancel.setTransformationMethod(null);
		
		// Requires an arguments bundle holding PATIENT_NO; with no bundle this line throws.
		patientNo = getArguments().getString("PATIENT_NO");
	
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEmptyOrError = false;
				// The username uses the same isValid rule as the password, so it also needs 6 to
				// 20 allowed characters; blank input gets the required error instead. All three
				// fields are checked on every click, so several errors can show together.
				if(!etUserName.getText().toString().trim().isEmpty() && etUserName.getText().toString().length() != 0){
					if(!isValid(etUserName.getText().toString().trim())){
						isEmptyOrError = true;
						etUserName.setError(getString(R.string.reg_username_validity_error_msg));
					}
				}else{
					isEmptyOrError = true;
					etUserName.setError(getString(R.string.this_field_is_required));
				}
				if(!etPassword.getText().toString().trim().isEmpty() && etPassword.getText().toString().length() != 0){
					if(!isValid(etPassword.getText().toString().trim())){
						isEmptyOrError = true;
						etPassword.setError(getString(R.string.reg_pass_validity_error_msg));
					}
				}else{
					isEmptyOrError = true;
					etPassword.setError(getString(R.string.this_field_is_required));
				}
				if(!etRePassword.getText().toString().trim().isEmpty() && etRePassword.getText().toString().length() != 0){
					// Compares trimmed values, so 'abc123 ' confirms 'abc123'; this check runs
					// even when the password failed isValid.
					if(!(etPassword.getText().toString().trim().equals(etRePassword.getText().toString().trim()))){
						isEmptyOrError = true;
						etRePassword.setError(getString(R.string.reg_pass_confirmation_error_msg));
					}
				}else{
					isEmptyOrError = true;
					etRePassword.setError(getString(R.string.this_field_is_required));
				}
				if(!isEmptyOrError){
					HashMap<String, String> params = new HashMap<String, String>();
					CommonApi.addCommonParams(params);
					
					params.put("PatientNo", patientNo);
					params.put("username", etUserName.getText().toString().trim());
					params.put("password", etPassword.getText().toString().trim());
					
					// The anonymous TypeToken subclass keeps the generic type APIResult<Boolean>
					// so the response can be parsed into it.
					Type typeOfList = new TypeToken<APIResult<Boolean>>() {}.getType();
					pd = new ProgressDialog(getActivity());
					Dialogs.showProgressDialog(pd);
					ServiceController.executeRequest(getActivity().getApplicationContext(), new Constants().ChangeUserAndPassword_URL, params, typeOfList, new GsonResponse<APIResult<Boolean>>() {
						
						@Override
						public void callbackSuccess(APIResult<Boolean> response) {
							Dialogs.hideProgressDialog(pd);
							// Only the first element of ResultList is read, so it must exist and
							// be non-null to unbox; a false result just dismisses the progress
							// dialog.
							if(response.ResultList[0]){
								String message = getString(R.string.account_credientials_updated_successfully);
								Dialogs.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Bundle bundle = new Bundle();
										// The home page receives 15 as a boxed Integer under
										// NAV_DRAWER_SELECTED_ITEM; Cancel sends the same value.
										bundle.putSerializable("NAV_DRAWER_SELECTED_ITEM", 15);
										Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle);
									}
								});
							}
						}
						
						@Override
						public void callbackFail(VolleyError error) {
							// A failed request only dismisses the progress dialog.
							Dialogs.hideProgressDialog(pd);
						}
					});
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page stays open until the user confirms in the dialog.
				Dialogs.showOkCancelDialog(getActivity(), getString(R.string.forget_cancel_msg), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("NAV_DRAWER_SELECTED_ITEM", 15);
						Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle);						
					}
				});
			}
		});	
		return view;
	}
	
	/**
	 * Accepts 6 to 20 characters, each a letter, digit or one of $&+,:;=?@#|_-, with the lookahead
	 * checking length: 'user1' fails on length, 'user 01' fails on the space, and 'user_01'
	 * passes.
	 */
	private boolean isValid(String src){
        Pattern patern = Pattern.compile("^(?=.{6,20}$)[a-zA-Z0-9$&+,:;=?@#|_-]+$"); 
        Matcher m = patern.matcher(src);

        // if m.find () is true then 'this' String has passed the RegExp
        String validate = m.find() ? "true" : "false";
        
        if(validate.equalsIgnoreCase("true"))
        	return true;
        else
        	return false;
	}

	@Override
	protected String getActivityTitle() {
		return getActivity().getResources().getString(R.string.title_activity_forget_username);
	}
}
