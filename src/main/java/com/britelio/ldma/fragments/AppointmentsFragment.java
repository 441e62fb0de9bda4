package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.AppointmentListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Appointment;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A {@link Fragment} subclass that shows user appointments if any
 * or allow them to create new schedule an appointment
 */
public class AppointmentsFragment extends Fragment {

    /**
     * A list view object to display users' appointments
     */
    private ListView appointmentsList;

    /**
     * progress dialog to show progress dialog when get all user's appointments
     */
    private ProgressDialog pd;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Use
     * newInstance instead.
     */
    public AppointmentsFragment() {
        // Required empty public constructor
    }

    public static AppointmentsFragment newInstance() {
        return new AppointmentsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_appointments, container, false);

        // Without this call, onCreateOptionsMenu is never invoked and the "new appointment" action
        // does not appear.
        setHasOptionsMenu(true);
        appointmentsList = view.findViewById(R.id.appointments_list);
        return view;
    }

    @Override
    public void onResume() {
        // The appointments are fetched again on every resume, so the list refreshes after
        // returning from booking or editing an appointment.
        super.onResume();
        ActionBar actionBar = ((BaseAppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(getString(R.string.title_fragment_appointments));
        pd = new ProgressDialog(getActivity());

        //prepare request params
        HashMap<String, String> map = new HashMap<>();
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), map);
        // Gson needs an anonymous TypeToken subclass to keep the generic type
        // APIResult<Appointment> at runtime.
        Type type = new TypeToken<APIResult<Appointment>>() {
        }.getType();

        //show progress dialog
        Dialogs.showProgressDialog(pd);
        //execute the request
        ServiceController.executeRequest(getActivity(),
                new Constants().APPOINTMENTS_URL, map,
                type, new GsonResponse<APIResult<Appointment>>() {
                    @Override
                    public void callbackSuccess(APIResult<Appointment> response) {
                        // The user may have left the screen before the reply: it is dropped then
                        if (!isAdded())
                            return;

                        //hide progress dialog
                        Dialogs.hideProgressDialog(pd);
                        // The server's ResultList array is copied into a LinkedList for the
                        // adapter.
                        AppointmentListAdapter adapter = new AppointmentListAdapter(getActivity().getApplicationContext(),
                                new LinkedList<Appointment>(Arrays.asList(response.ResultList)));
                        //set the list adapter
                        appointmentsList.setAdapter(adapter);
                    }

                    // On failure only the dialog is hidden, and the list keeps whatever adapter it
                    // already had.
                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });

        //Add onItem click listener to the list view, when user
        //click on an appointment, allow them to view and edit it.
        appointmentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //get an appointment from the list
                Appointment appointment = (Appointment) appointmentsList.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // The key "APPOINTMENT_DATA" must match the key the details page reads, and
                // Appointment must be Serializable.
                bundle.putSerializable("APPOINTMENT_DATA", appointment);
                //show the appointment details
                Utility.StartPage(UpdateViewAppointmentFragment.class.getCanonicalName(), bundle);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_appointments, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_appointment) {
            Bundle b = new Bundle();
            //show book an appointment fragment
            Utility.StartPage(BookAnAppointmentFragment.class.getCanonicalName(), b);
        }
        // This is reached for every item, including the handled new-appointment action.
        return super.onOptionsItemSelected(item);
    }

}
