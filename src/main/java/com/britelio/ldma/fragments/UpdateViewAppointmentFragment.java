/*
 * Shows one existing appointment and lets the user change its branch, visit date and time, payment
 * method and comments, plus the relative's id, mobile and email for relative appointments, then
 * saves or cancels it on the server. onCreateView reads the Appointment from the arguments, links
 * each text field to a hidden spinner or a date picker, and starts two requests: the branch list
 * (from local storage or the server) and the appointment details. Both replies write shared fields
 * (locations, locationsIds, mBranchId), and whichever arrives second selects the booked branch.
 * Save first checks a relative id on the server when needed, then posts the update; both save and
 * cancel go back one screen when the server returns true.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.branchesDataSource;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Appointment;
import com.britelio.ldma.models.AppointmentRequest;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a Serializable Appointment under "APPOINTMENT_DATA" in its arguments; newInstance
 * attaches none, so the caller must set them before the view is created, or getArguments() returns
 * null and onCreateView throws.
 */
public class UpdateViewAppointmentFragment extends Fragment {

    LinearLayout mUpdateViewFragment;
    /**
     * One progress dialog shared by the branch load, the details load, relative validation and
     * cancel; updateAppointment swaps in a new instance before its own request.
     */
    private ProgressDialog pd;
    /**
     * Most of these are the inner EditTexts of the custom field views; etCountryCode is the prefix
     * view of the mobile field.
     */
    EditText etVisitDate, etCountryCode, etRelativeMobileNo, etLocation, etPatientId, etRelativeEmail, etPaymentType, etComments;
    EditTextWithLeftdrawableCenter emailField;
    EditTextWithLeftdrawableCenterAndPrefix mobileField;
    Button btnSave, btnCancel;
    /**
     * Indexed by spinner position, and the position is also sent as the payment method id, so the
     * resource array order must match the server's ids.
     */
    private String[] paymentTypeList;
    private Spinner spinnerPaymentType, spinnerLocation;
    /**
     * Set by any failed check during one save click and read before the server validation starts.
     */
    private boolean isEmpty = false;
    /**
     * Starts at tomorrow 10:00 and is then replaced by the booked date from the details reply, or
     * by the picker's choice.
     */
    GregorianCalendar visitDate;
    SimpleDateFormat dateTimeFormatter;
    /**
     * Stays 0 until the spinner or the details reply sets it.
     */
    int paymentMethodId = 0;
    Appointment appointmentData;
    /**
     * Null until the location spinner reports a selection; copied to the request as branchId.
     */
    private Integer locationId;
    /**
     * Parallel lists: entry i of locations is the name of the branch whose id is
     * locationsIds.get(i), in the same order as the adapter, so one spinner position indexes both.
     */
    ArrayList<String> locations;
    ArrayList<Integer> locationsIds;
    AppointmentRequest appointmentRequest;
    /**
     * The + "" turns the name into a String, so a null UserName becomes the text "null".
     */
    private String selfId = "";

    /**
     * Sets no arguments; see the class comment.
     */
    public static UpdateViewAppointmentFragment newInstance() {
        return new UpdateViewAppointmentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container; the same view is returned at the end.
        mUpdateViewFragment = (LinearLayout) inflater.inflate(R.layout.fragment_update_view_appointment, container, false);
        locations = new ArrayList<>();
        locationsIds = new ArrayList<>();
        appointmentRequest = new AppointmentRequest();

        // Used both to prefill the patient id for type 0 appointments and to reject the user's own
        // id as a relative id.
        selfId = CommonApi.getCurrentLoggedInUser(Utility.getApplicationContext()).UserName + "";

        appointmentData = (Appointment) getArguments().getSerializable("APPOINTMENT_DATA");

        pd = new ProgressDialog(getActivity());

        etLocation = ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_location)).etEdittext;
        etPatientId = ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_patient_id)).etEdittext;
        emailField = (EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_email);
        mobileField = (EditTextWithLeftdrawableCenterAndPrefix) mUpdateViewFragment.findViewById(R.id.etMobileNumber);
        etRelativeEmail = emailField.etEdittext;
        etPaymentType = ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_payment)).etEdittext;
        etRelativeMobileNo = mobileField.etEdittext;
        etCountryCode = mobileField.tvPrefix;
        etComments = ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.etComments)).etEdittext;

        // Type 0 hides the contact fields and locks the patient id to the logged-in user's name;
        // type 1 keeps them editable for a relative.
        if(appointmentData.appointmentType==0){
            mobileField.setVisibility(View.GONE);
            emailField.setVisibility(View.GONE);
            etPatientId.setEnabled(false);
            etPatientId.setText(selfId);
        }
        spinnerPaymentType = (Spinner) mUpdateViewFragment.findViewById(R.id.spinnerPaymentMethod);
        spinnerLocation = (Spinner) mUpdateViewFragment.findViewById(R.id.spinnerLocation);

        btnSave = (Button) mUpdateViewFragment.findViewById(R.id.btn_save);
        btnCancel = (Button) mUpdateViewFragment.findViewById(R.id.btn_cancel);
        // A null transformation shows the button text as written, without the default all-caps
        // styling.
        btnSave.setTransformationMethod(null);
        btnCancel.setTransformationMethod(null);

        paymentTypeList = getResources().getStringArray(R.array.payment_type);
        // The text field only mirrors the hidden spinner; a tap opens the spinner's dropdown, and
        // the selection listener writes the chosen text back.
        etPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPaymentType.performClick();
            }
        });
        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position doubles as the id sent to the server, e.g. the third entry sends 2.
                paymentMethodId = position;
                etPaymentType.setText(paymentTypeList[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        etLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerLocation.performClick();
            }
        });
        spinnerLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes both parallel lists, so they must hold the same entries in
                // the same order as the adapter.
                locationId = locationsIds.get(position);
                etLocation.setText(locations.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Starts empty; getLocations appends the names with addAll once they are loaded.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(dataAdapter);


        etVisitDate = ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.etDateTime)).etEdittext;

        // Day-month-year with a 24-hour time; the details reply uses the same pattern, so both
        // fill the field in one format.
        dateTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        visitDate = new GregorianCalendar();
        // Only a placeholder; the details reply overwrites both the field and visitDate with the
        // booked date.
        setDefaultDate(visitDate);
        etVisitDate.setText(dateTimeFormatter.format(visitDate.getTime()));

        etVisitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at the current visitDate and blocks past dates; the listener
                // then moves anything earlier than tomorrow 10:00 forward.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(visitDate.getTime())
                        .setIs24HourTime(true)
                        .setMinDate(new GregorianCalendar().getTime())
                        .build()
                        .show();
            }
        });


        // Registration status 0 makes the screen view-only: buttons hidden and every editable
        // field disabled.
        if (appointmentData.registrationStatus == 0) {

            btnSave.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            etLocation.setEnabled(false);
            ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_location)).ivArrow.setEnabled(false);
            etVisitDate.setEnabled(false);
            ((EditTextWithLeftdrawableCenter) mUpdateViewFragment.findViewById(R.id.et_payment)).ivArrow.setEnabled(false);
            etPaymentType.setEnabled(false);
            etComments.setEnabled(false);
            etPatientId.setEnabled(false);

            // Type 0 needs no disabling here because those contact fields are already hidden.
            if (appointmentData.appointmentType == 1) {
                etCountryCode.setEnabled(false);
                etRelativeMobileNo.setEnabled(false);
                etRelativeEmail.setEnabled(false);
            }
        }else{
            // The country prefix is enabled only for editable relative appointments.
            if(appointmentData.appointmentType == 1){
                etCountryCode.setEnabled(true);
            }
        }
        // Both requests start here and may finish in either order; each reply checks the other's
        // data before selecting the booked branch.
        getLocations(dataAdapter);
        getAppointmentById();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Cleared first so that errors from an earlier click do not block this one.
                isEmpty = false;

                // Type 0 skips validation and saves at once; type 1 saves only after the server
                // confirms the relative.
                if (appointmentData.appointmentType == 0) {
                    updateAppointment();

                } else if (appointmentData.appointmentType == 1) {

                    // The checks do not return early, so an id error and a missing-contact error
                    // can both show in one click.
                    if (etPatientId.getText().toString().isEmpty()) {
                        isEmpty = true;
                        etPatientId.setError(getString(R.string.enter_relative_id));

                    } else if (etPatientId.getText().toString().equals(selfId)) {
                        isEmpty = true;
                        etPatientId.setError(getString(R.string.you_cant_enter_self_id));
                    }

                    // At least one of mobile number or email is needed; either alone passes.
                    if (etRelativeMobileNo.getText().toString().isEmpty() && etRelativeEmail.getText().toString().isEmpty()) {
                        isEmpty = true;
                        Dialogs.showErrorDialog(getActivity(), getString(R.string.enter_relative_mobile_or_email));
                    }

                    // The relative id and contact details go to the server, and the update is sent
                    // only when the first element of ResultList is true.
                    if (!isEmpty) {


                        HashMap<String, String> userParams = new HashMap<>();
                        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), userParams);
                        userParams.put(Constants.RELATIVE_ID_PARAM_KEY, etPatientId.getText().toString());
                        userParams.put("email", etRelativeEmail.getText().toString());
                        userParams.put("countryCode", etCountryCode.getText().toString());

                        userParams.put("MobileNumber", etRelativeMobileNo.getText().toString());

                        Type type = new TypeToken<APIResult<Boolean>>() {
                        }.getType();

                        ServiceController.executeRequest(getActivity(), new Constants().validateRelative_URL, userParams, type, new GsonResponse<APIResult<Boolean>>() {
                            @Override
                            public void callbackSuccess(APIResult<Boolean> resp) {

                                Dialogs.hideProgressDialog(pd);
                                // A false result shows an error and leaves the form as it is for
                                // the user to correct.
                                if (!resp.ResultList[0]) {
                                    Dialogs.showErrorDialog(getActivity(), getString(R.string.no_user_with_entered_id));
                                } else {
                                    updateAppointment();
                                }

                            }

                            @Override
                            public void callbackFail(VolleyError error) {

                                Dialogs.hideProgressDialog(pd);
                            }
                        });
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent until the user confirms in the dialog; the request runs from its
                // click listener.
                Dialogs.showOkCancelDialog(getActivity(), getString(R.string.cancel_appointment_msg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        HashMap<String, String> userParams = new HashMap<>();
                        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), userParams);
                        userParams.put("AppointmentID", String.valueOf(appointmentData.id));


                        Type type = new TypeToken<APIResult<Boolean>>() {
                        }.getType();

                        ServiceController.executeRequest(getActivity(), new Constants().CancelAppointment_URL, userParams, type, new GsonResponse<APIResult<Boolean>>() {
                            @Override
                            public void callbackSuccess(APIResult<Boolean> resp) {
                                Dialogs.hideProgressDialog(pd);
                                // A false result leaves the screen open and shows no message.
                                if (resp.ResultList[0]) {
                                    Utility.goBackBy(1);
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


        return mUpdateViewFragment;
    }

    /**
     * Stays -1 until the details reply stores the booked branch, so getLocations can select it if
     * the branch list arrives later.
     */
    private int mBranchId = -1;
    /**
     * Receives the picker's result; a cancel keeps the previous date.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {

            // Never allow a visit date earlier than the default (tomorrow at 10:00)
            GregorianCalendar calendar = new GregorianCalendar();
            // The calendar becomes the current time plus one day at 10:00:00; a choice later
            // today, for example, is moved to tomorrow 10:00.
            setDefaultDate(calendar);
            if (date.before(calendar.getTime())) {
                date.setTime(calendar.getTimeInMillis());
            }
            // The text and visitDate are updated together, so a save sends exactly what the field
            // shows.
            etVisitDate.setText(dateTimeFormatter.format(date.getTime()));
            visitDate = new GregorianCalendar();
            visitDate.setTime(date);
        }

        @Override
        public void onDateTimeCancel() {

        }

    };


    /**
     * Fills the parallel lists and the adapter from the branches table, or from the server when
     * the version check for ITEMS[9] reports an update or the table is empty.
     */
    private void getLocations(final ArrayAdapter<String> dataAdapter) {

        final branchesDataSource mBranchs = new branchesDataSource(getActivity().getApplicationContext());


        if (DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[9]) || mBranchs.isEmpty()) {


            Dialogs.showProgressDialog(pd);

            ServiceController.executeRequest(getActivity(), new Constants().LOAD_ALL_LABS_URL, null, branches[].class, new GsonResponse<branches[]>() {
                @Override
                public void callbackSuccess(branches[] resp) {
                    // The user may have left the screen before the reply: it is dropped then
                    if (!isAdded())
                        return;

                    // Stored branches are cleared before the fresh list is inserted, so the table
                    // holds only the latest reply.
                    mBranchs.clear();
                    Dialogs.hideProgressDialog(pd);

                    // Records the loaded version, so later screens read the table until the server
                    // reports a newer one.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[9]);

                    // Appends each branch to both lists and the table in reply order, keeping the
                    // indices aligned.
                    for (int i = 0; i < resp.length; i++) {
                        locations.add(resp[i].getName());
                        locationsIds.add(resp[i].id);
                        mBranchs.insert(resp[i]);
                    }

                    dataAdapter.addAll(locations);

                    // Covers the case where the details reply came first: the booked branch is
                    // selected now instead of in that reply.
                    if (mBranchId != -1) {
                        int pos = locationsIds.indexOf(mBranchId);
                        if (pos != -1) {
                            etLocation.setText(locations.get(pos));
                            spinnerLocation.setSelection(pos);
                        }
                    }
                }

                @Override
                public void callbackFail(VolleyError error) {

                    Dialogs.hideProgressDialog(pd);

                }
            });

        } else {
            // Cached path: the same lists are filled from the table, with no request and no
            // progress dialog.
            List<branches> locationslist = mBranchs.getAllItems();
            for (int i = 0; i < locationslist.size(); i++) {
                locations.add(locationslist.get(i).getName());
                locationsIds.add(locationslist.get(i).id);
            }
            dataAdapter.addAll(locations);

            if (mBranchId != -1) {
                int pos = locationsIds.indexOf(mBranchId);
                if (pos != -1) {
                    etLocation.setText(locations.get(pos));
                }
            }
        }
    }


    /**
     * Loads the full appointment and fills the branch, date, payment method, comments and, for
     * type 1, the relative's fields.
     */
    private void getAppointmentById() {

        HashMap<String, String> userParams = new HashMap<>();
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), userParams);
        userParams.put("AppointmentID", String.valueOf(appointmentData.id));
        Type type = new TypeToken<APIResult<AppointmentRequest>>() {
        }.getType();


        // The branch load may be showing this same dialog: a new one would leave that one up
        Dialogs.showProgressDialog(pd);

        ServiceController.executeRequest(getActivity(), new Constants().GetAppointmentbyID_URL, userParams, type, new GsonResponse<APIResult<AppointmentRequest>>() {
            @Override
            public void callbackSuccess(APIResult<AppointmentRequest> resp) {

                Dialogs.hideProgressDialog(pd);

                // Stored so that getLocations can select the branch if the branch list arrives
                // after this reply.
                mBranchId = resp.ResultList[0].branch_Id;
                // An empty list means the branches are still loading; getLocations then does the
                // selection from mBranchId.
                if (locationsIds.size() > 0) {
                    int pos = locationsIds.indexOf(mBranchId);
                    if (pos != -1) {
                        etLocation.setText(locations.get(pos));
                        spinnerLocation.setSelection(pos);
                    }
                }

                String formattedDate = DateUtil.convertDateServerToString(resp.ResultList[0].appointmentDate, new SimpleDateFormat("dd-MM-yyyy HH:mm"));


                etVisitDate.setText(formattedDate);
                // A save keeps the booked date unless another one is picked
                visitDate.setTimeInMillis(Long.parseLong(resp.ResultList[0].appointmentDate.substring(6, resp.ResultList[0].appointmentDate.length() - 7)));
                // The server's payment id is used directly as both the spinner position and the
                // array index.
                paymentMethodId = resp.ResultList[0].paymentMethod;
                spinnerPaymentType.setSelection(paymentMethodId);
                etPaymentType.setText(paymentTypeList[paymentMethodId]);
                etComments.setText(resp.ResultList[0].comments);
                // Relative contact fields and the relative id come from the reply only for type 1;
                // type 0 keeps selfId.
                if (appointmentData.appointmentType == 1) {
                    etCountryCode.setText(resp.ResultList[0].countryCode);
                    etRelativeMobileNo.setText(resp.ResultList[0].mobileNumber);
                    etRelativeEmail.setText(resp.ResultList[0].email);
                    etPatientId.setText(resp.ResultList[0].patientID);
                }
                Dialogs.hideProgressDialog(pd);

            }

            @Override
            public void callbackFail(VolleyError error) {

                Dialogs.hideProgressDialog(pd);
            }
        });


    }

    /**
     * Copies the current form state onto the reused AppointmentRequest, converts it to JSON and
     * posts it under the key "appointmentRequest".
     */
    private void updateAppointment() {

        // branchId is whatever the location spinner last selected: the booked branch once both
        // loads arrived, or the user's pick.
        appointmentRequest.branchId = locationId;
        appointmentRequest.paymentMethodId = paymentMethodId;

        // Sends visitDate, which holds the booked date unless the picker changed it.
        appointmentRequest.visitDate = DateUtil.covertDateToJson(visitDate.getTime());

        // Empty text leaves this field of the reused request object as it already was, instead of
        // clearing it.
        if(!etComments.getText().toString().isEmpty()) {
            appointmentRequest.comments = etComments.getText().toString();
        }

        HashMap<String, String> userParams = new HashMap<>();
        // The auth and common params are collected in a map only to copy their values onto the
        // request object; the map itself is not sent.
        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), userParams);
        CommonApi.addCommonParams(userParams);


        appointmentRequest.Username = userParams.get("userName");
        // The auth params hold the password as it is, as the JSON body takes it
        appointmentRequest.userPassword = userParams.get("userPassword");
        // Integer.valueOf throws NumberFormatException if userType is missing or not numeric.
        appointmentRequest.userType = Integer.valueOf(userParams.get("userType"));
        appointmentRequest.authCode = userParams.get("authCode");

        if (appointmentData.appointmentType == 1) {

            if(!etCountryCode.getText().toString().isEmpty()) {
                appointmentRequest.countryCode = etCountryCode.getText().toString();
            }
            if(!etRelativeMobileNo.getText().toString().isEmpty()) {
                appointmentRequest.mobileNumber = etRelativeMobileNo.getText().toString();
            }
            if(!etRelativeEmail.getText().toString().isEmpty()) {
                appointmentRequest.email = etRelativeEmail.getText().toString();
            }
        }

        // Always sent; for type 0 it is selfId, written into the disabled field in onCreateView.
        appointmentRequest.patientId = etPatientId.getText().toString();
        appointmentRequest.appointementId = appointmentData.id;


        // If the conversion throws JSONException, the trace is printed and the map is posted
        // without the request entry.
        final HashMap<String, Object> userParamsObject = new HashMap<>();
        try {
            final String appointmentRequestJsonString = AppointmentRequest.fromObjectToJson(appointmentRequest);
            JSONObject appointmentRequestJson = new JSONObject(appointmentRequestJsonString);

            userParamsObject.put("appointmentRequest", appointmentRequestJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Type responseType = new TypeToken<APIResult<Boolean>>() {
        }.getType();

        // A fresh dialog is made for each save and replaces the shared one.
        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);

        // Sent as POST with the JSON object as the body value, unlike the other requests here,
        // which pass string maps.
        ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().UpdateAppointment_URL, userParamsObject, responseType, new GsonResponse<APIResult<Boolean>>() {

            @Override
            public void callbackSuccess(APIResult<Boolean> postData) {

                Dialogs.hideProgressDialog(pd);

                // True shows a confirmation toast and goes back one screen; false leaves the form
                // open with no message.
                if(postData.ResultList[0]){
                    Toast.makeText(Utility.getApplicationContext(),getString(R.string.updated_appointment_msg),Toast.LENGTH_SHORT).show();
                    Utility.goBackBy(1);
                }

            }

            @Override
            public void callbackFail(VolleyError error) {
                Dialogs.hideProgressDialog(pd);

            }
        }, Request.Method.POST);
    }

    /**
     * Changes the calendar passed in: moves it one day ahead and sets 10:00:00, leaving
     * milliseconds unchanged; add rolls the month and year, so the last day of a month becomes the
     * first day of the next.
     */
    private void setDefaultDate(GregorianCalendar date) {
        date.add(Calendar.DATE, 1);
        date.set(Calendar.HOUR_OF_DAY, 10);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
    }


}
