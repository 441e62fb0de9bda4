/*
 * Handles the activation code step: entering the code, resending it and cancelling the pending
 * request, each through its own service call. The RegistrationRequest from the arguments supplies
 * the patient number, security code and request type that all three calls send. ACTIVITY_TO_OPEN
 * decides where a confirmed code leads. Empty means account creation, while "1", "2" and "3" lead
 * to other pages. Resends are rate-limited through static fields on Utility (firstClick,
 * activationCounter, startBlock), so the count outlives this fragment and is shared with any other
 * code that reads them.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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
import java.util.Date;
import java.util.HashMap;

public class RegistrationActivationFragment extends BaseFragment {

    RegistrationRequest registrationRequest;
    ImageButton btnProceed,btnReSend,btnCancel;
    EditText etActivationCode;
    /**
     * Reset on every Proceed click, so an earlier error does not block a later valid attempt.
     */
    boolean isEmpty = false;
    /**
     * Read once from the arguments; an empty value selects the account-creation handling of the
     * result.
     */
    String activityToOpen ;
    private ProgressDialog pd;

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

        View view = inflater.inflate(R.layout.activity_registration_activation, container, false);
        btnProceed = (ImageButton)view.findViewById(R.id.btn_proceed);
        btnReSend = (ImageButton)view.findViewById(R.id.btn_re_send);
        btnCancel = (ImageButton)view.findViewById(R.id.btnCancel);
        etActivationCode = ((EditTextWithLeftdrawableCenter)view.findViewById(R.id.et_reg_activation)).etEdittext;
        // One dialog serves all three requests, each showing it before the call and hiding it in
        // both callbacks.
        pd = new ProgressDialog(getActivity());
        registrationRequest = (RegistrationRequest)getArguments().getSerializable("REGISTRATION_REQUEST");
        activityToOpen = getArguments().getString("ACTIVITY_TO_OPEN");
        // Turning a missing value into "" lets the result handler call isEmpty() on it without a
        // null check.
        if (activityToOpen == null){
            activityToOpen = "";
        }

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEmpty = false;
                if(etActivationCode.getText().toString().trim().isEmpty() || etActivationCode.getText().toString().length() == 0){
                    isEmpty = true;
                    etActivationCode.setError(getString(R.string.reg_activation_validty_error_msg));
                }

                if(!isEmpty) {

                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("PatientNo", registrationRequest.getPatientNo());
                    params.put("ActivationCode", etActivationCode.getText().toString().trim());
                    // The request type is sent as text; the account page sets it to 1.
                    params.put("ConfirmActivationType", Integer.toString(registrationRequest.getRequestType()));
                    // The confirmation service answers with integer codes, so the response is
                    // parsed as APIResult<Integer>.
                    final Type type = new TypeToken<APIResult<Integer>>() {
                    }.getType();

                    Dialogs.showProgressDialog(pd);
                    ServiceController.executeRequest(getActivity(),
                            new Constants().SEND_ACTIVATION_CODE_URL, params, type,
                            new GsonResponse<APIResult<Integer>>() {
                                @Override
                                public void callbackSuccess(APIResult<Integer> responseBody) {
                                    Dialogs.hideProgressDialog(pd);
                                    // A null or empty result list ends the handler with only the
                                    // dialog hidden.
                                    if(responseBody.ResultList == null || responseBody.ResultList.length == 0)
                                        return;

                                    // Both branches treat the codes alike: 1 confirms, 2 or 3 show
                                    // the same expiry message, and any other code is only logged.
                                    // They differ only in where a confirmed code leads.
                                    if(!activityToOpen.isEmpty()){
                                        if(responseBody.ResultList[0] == 1){

                                            // A value other than "1", "2" or "3" matches no case,
                                            // so a confirmed code then opens nothing.
                                            switch (activityToOpen){
                                                // "1" opens the new user name page, "2" the new
                                                // password page, both with the patient number.
                                                case "1":
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("PATIENT_NO", registrationRequest.getPatientNo());
                                                    Utility.StartPage(ForgetUserName3Fragment.class.getCanonicalName(), bundle);
                                                    break;
                                                case "2":
                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putSerializable("PATIENT_NO", registrationRequest.getPatientNo());
                                                    Utility.StartPage(ForgetPassword3Fragment.class.getCanonicalName(), bundle1);
                                                    break;
                                                case "3":
                                                    // Case 3 goes to the home page with drawer item 6
                                                    // when a user is logged in, and with item 15
                                                    // otherwise.
                                                    if(CommonApi.getCurrentLoggedInUser(getActivity().getApplicationContext()) != null) {
                                                        Bundle bundle3 = new Bundle();
                                                        bundle3.putSerializable("NAV_DRAWER_SELECTED_ITEM", 6);
                                                        Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle3);
                                                    }else{
                                                        Bundle bundle3 = new Bundle();
                                                        bundle3.putSerializable("NAV_DRAWER_SELECTED_ITEM", 15);
                                                        Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle3);
                                                    }
                                                    break;
                                            }
                                        }else if(responseBody.ResultList[0] == 2 || responseBody.ResultList[0] == 3){
                                            Dialogs.showOkDialog(getActivity(),getString(R.string.reg_activation_expire_error_msg));
                                        }
                                        else{
                                            Log.e(getActivity().getLocalClassName(), "Internal Server Error");
                                        }
                                    }
                                    else {
                                        // In the account-creation flow the home page, with drawer
                                        // item 6, opens only when the user dismisses the success
                                        // message.
                                        if (responseBody.ResultList[0] == 1) {
                                            Dialogs.showOkDialog(getActivity(), getString(R.string.reg_account_creation_success_msg), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putSerializable("NAV_DRAWER_SELECTED_ITEM", 6);
                                                    Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle);
                                                }
                                            });
                                        } else if (responseBody.ResultList[0] == 2 || responseBody.ResultList[0] == 3) {
                                            Dialogs.showOkDialog(getActivity(), getString(R.string.reg_activation_expire_error_msg));
                                        } else {
                                            Log.e(getActivity().getLocalClassName(), "Internal Server Error");
                                        }
                                    }
                                }
                                @Override
                                public void callbackFail(VolleyError error) {
                                    Dialogs.hideProgressDialog(pd);
                                }
                            });
                }
            }
        });

        btnReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend is refused in two cases. The first is three or more sends counted within
                // an hour of firstClick. The second is any time within 300000 ms (3600000/12, five
                // minutes) of startBlock. Because the first test does not look at startBlock, it
                // keeps refusing after the five minutes pass, until an hour after firstClick. For
                // example, three sends spread over ten minutes set no block but still refuse
                // further sends for the rest of that hour.
                if((Utility.firstClick != null && (new Date().getTime() - Utility.firstClick.getTime() <= 3600000) && Utility.activationCounter >= 3) ||
                   (Utility.startBlock != null && (new Date().getTime() - Utility.startBlock.getTime() <= 3600000/12))){
                    // The remaining-time message is shown only when startBlock is set; a refusal
                    // from the hourly count alone gives no feedback.
                    if(Utility.startBlock != null) {
                        long endBloackMill = new Date().getTime() - Utility.startBlock.getTime();
                        long startBlockMill = 3600000 / 12;
                        long remainedMill = startBlockMill - endBloackMill;
                        long remainedMin = remainedMill / 60000;
                        // Example: with startBlock 150000 ms ago, 300000 - 150000 leaves 150000
                        // ms, which prints as 2 minutes and 30 seconds, "2:30".
                        long remainedSec = (remainedMill / 1000) % 60;
                        Toast.makeText(getActivity(), "You are blocked and can try again after : " + remainedMin + ":" + remainedSec, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // The resend is keyed by patient number and security code, and the request
                    // type tells the server which kind of code to send again.
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("PatientNo", registrationRequest.getPatientNo());
                    params.put("SecurityCode", registrationRequest.getSecurityCode());
                    params.put("ResendRequestType", Integer.toString(registrationRequest.getRequestType()));
                    final Type type = new TypeToken<APIResult<Boolean>>() {
                    }.getType();

                    Dialogs.showProgressDialog(pd);
                    ServiceController.executeRequest(getActivity(),
                            new Constants().RESEND_ACTIVATION_CODE_URL, params, type,
                            new GsonResponse<APIResult<Boolean>>() {
                                @Override
                                public void callbackSuccess(APIResult<Boolean> responseBody) {
                                    Dialogs.hideProgressDialog(pd);

                                    // Counters change only after a successful resend, so failed
                                    // calls never count toward the limit.
                                    Utility.startBlock = null;
                                    // The increment comes before the window check, so when the
                                    // window is reset below, the count restarts at 1 rather than
                                    // adding to the old count.
                                    Utility.activationCounter++;
                                    // The counting window starts at the first send and lasts one
                                    // hour; any send after that starts a new window.
                                    if(Utility.firstClick == null || (new Date().getTime() - Utility.firstClick.getTime() > 3600000)) {
                                        Utility.firstClick = new Date();
                                        Utility.activationCounter = 1;
                                    }
                                    // Example: sends at 0, 1 and 2 minutes bring the count to 3
                                    // two minutes after firstClick, under five minutes, so a
                                    // five-minute block starts now.
                                    if (Utility.activationCounter >= 3 && (new Date().getTime() - Utility.firstClick.getTime() < 3600000/12)) {
                                        Utility.startBlock = new Date();
                                    }
                                }

                                @Override
                                public void callbackFail(VolleyError error) {
                                    Dialogs.hideProgressDialog(pd);
                                    // A failed resend leaves the counters unchanged and only
                                    // repeats the remaining block time if a block is active.
                                    if (Utility.startBlock != null) {
                                        long endBloackMill = new Date().getTime() - Utility.startBlock.getTime();
                                        long startBlockMill = 3600000 / 12;
                                        long remainedMill = startBlockMill - endBloackMill;
                                        long remainedMin = remainedMill / 60000;
                                        long remainedSec = (remainedMill / 1000) % 60;
                                        Toast.makeText(getActivity(), "You are blocked and can try again after : " + remainedMin + ":" + remainedSec, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel request is built and sent from the listener given to the confirmation
                // dialog, not directly on the button press.
                Dialogs.showOkCancelDialog(getActivity(), getString(R.string.reg_creation_cancel_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final HashMap<String, String> param = new HashMap<String, String>();
                        param.put("PatientNo", registrationRequest.getPatientNo());
                        param.put("SecurityCode", registrationRequest.getSecurityCode());
                        // Request type 1 is sent as 1, and any other type is sent as 2.
                        if(registrationRequest.getRequestType() == 1)
                            param.put("ResendRequestType", Integer.toString(1));
                        else
                            param.put("ResendRequestType", Integer.toString(2));
                        final Type type = new TypeToken<APIResult<Boolean>>() {
                        }.getType();

                        Dialogs.showProgressDialog(pd);
                        ServiceController.executeRequest(getActivity(),
                                new Constants().CANCEL_ACTIVATION_REQUEST_URL, param, type,
                                new GsonResponse<APIResult<Boolean>>() {
                                    @Override
                                    public void callbackSuccess(APIResult<Boolean> responseBody) {
                                        Dialogs.hideProgressDialog(pd);
                                        // Only a true first result leaves this page, for the home
                                        // page with drawer item 15; false leaves the user here
                                        // with the dialog hidden.
                                        if (responseBody.ResultList[0]) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("NAV_DRAWER_SELECTED_ITEM", 15);
                                            Utility.StartPage(HomeFragment.class.getCanonicalName(), bundle);
                                        }
                                    }

                                    @Override
                                    public void callbackFail(VolleyError error) {
                                        Dialogs.hideProgressDialog(pd);
                                    }
                                });
                    }
                });
            }
        });

        return view;
    }


    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_patient_registration);
    }
}
