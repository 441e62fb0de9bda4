/*
 * Shows the patients chosen for an appointment and, when Submit is pressed, posts the appointment
 * request to the server. Both the patient list and the request come from the fragment arguments
 * under "APPOINTMENT_PATIENTS" and "APPOINTMENT_REQUEST_DATA", which must be set before the view
 * is created. The request object is turned into a JSON string and then into a JSONObject, and it
 * is sent under "appointmentRequest". On success the returned appointment numbers are shown in a
 * toast and the app goes back two steps.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.RelativesListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AppointmentPatientData;
import com.britelio.ldma.models.AppointmentRequest;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReviewAppointmentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReviewAppointmentFragment extends Fragment {

    /**
     * Returns a fragment with no arguments, so the caller must attach the two argument entries
     * before the fragment is shown.
     */
    public static ReviewAppointmentFragment newInstance() {
        return new ReviewAppointmentFragment();
    }
    /**
     * The inflated root layout, kept so the patient list and button can be found within it.
     */
    private LinearLayout reviewAppointmentFragment;
    private ArrayList<AppointmentPatientData> patientsData;

    private AppointmentRequest appointmentRequestData;

    private ListView patientsList;

    private Button btnSubmit;

    private ProgressDialog pd;

    public ReviewAppointmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        reviewAppointmentFragment = (LinearLayout) inflater.inflate(
                R.layout.fragment_review_appointment, container, false);
        patientsData = (ArrayList<AppointmentPatientData>)getArguments().getSerializable("APPOINTMENT_PATIENTS");
        appointmentRequestData = (AppointmentRequest)getArguments().getSerializable("APPOINTMENT_REQUEST_DATA");
        patientsList = (ListView) reviewAppointmentFragment.findViewById(R.id.patients_list);
        btnSubmit = (Button) reviewAppointmentFragment.findViewById(R.id.submit_appointment);
        // Clearing the transformation shows the button label as written, without a transformation
        // such as all caps.
        btnSubmit.setTransformationMethod(null);
        // Lists the patients in the order of the passed list.
        patientsList.setAdapter(new RelativesListAdapter(Utility.getApplicationContext(),patientsData,true));
        setEvents();
        return reviewAppointmentFragment;

    }

    private void setEvents() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The values are Objects because the request goes in as a JSONObject and not as a
                // string.
                HashMap<String, Object> params = new HashMap<String, Object>();


                try {
                    String appointmentRequestJsonString = AppointmentRequest.fromObjectToJson(appointmentRequestData);
                    JSONObject appointmentRequest = new JSONObject(appointmentRequestJsonString);
                    params.put("appointmentRequest", appointmentRequest);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The reply's ResultList holds integers, the appointment numbers shown in the
                // success toast.
                Type type = new TypeToken<APIResult<Integer>>() {
                }.getType();

                // A new progress dialog is created for each press of Submit.
                pd = new ProgressDialog(getActivity());
                Dialogs.showProgressDialog(pd);

                    ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().SubmitAppointment_URL,
                            params, type, new GsonResponse<APIResult<Integer>>() {

                                @Override
                                public void callbackSuccess(
                                        APIResult<Integer> object) {

                                    // The user may have left the screen before the reply: it is
                                    // dropped then
                                    if (!isAdded())
                                        return;

                                    Dialogs.hideProgressDialog(pd);

                                    Toast.makeText(Utility.getApplicationContext(), getString
                                            (R.string.success_your_appointment_no) + " " + Arrays.toString(object.ResultList), Toast.LENGTH_SHORT).show();
                                    // Returns two steps back through Utility, leaving this review
                                    // screen.
                                    Utility.goBackBy(2);

                                }

                                @Override
                                public void callbackFail(VolleyError e) {

                                    // Only the progress dialog is closed, so Submit can be pressed
                                    // again to retry.
                                    Dialogs.hideProgressDialog(pd);
                                }
                            }, Request.Method.POST);


            }
        });


    }

    @Override
    public void onResume() {
        // Sets the booking title each time the screen resumes, because the activity's action bar
        // is shared with other screens.
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_fragment_book_an_appointment));

    }



}
