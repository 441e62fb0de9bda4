/*
 * Runs the appointment-booking screen, where the user picks a branch, a visit date and time, a
 * payment method, and whether the patient is the logged-in user, one or more relatives, or both.
 * When the view is built, it checks the device's location providers. If either is on, a Google
 * Play services location client connects and its last known fix is sent to the branch-list
 * service; otherwise coordinates 0,0 are sent. The branches that come back fill the location
 * spinner. Each relative is checked against the server before it joins the list. The proceed menu
 * action validates the form, fills an AppointmentRequest and hands it with the patient list to the
 * review screen.
 */
package com.britelio.ldma.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.RelativesListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.branchesDataSource;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AppointmentPatientData;
import com.britelio.ldma.models.AppointmentRequest;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own connection and location listener, so the callbacks below run only after
 * connectGPS has built and connected the client.
 */
public class BookAnAppointmentFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public static final String TAG = BookAnAppointmentFragment.class.getSimpleName();
    private LinearLayout mBookAppointment;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog pd;
    private Spinner spinnerLocation;
    /**
     * The chosen branch id. -1 marks that no real fix was used and that a default entry leads the
     * spinner; -2 is set while the location client connects. Proceeding is refused only while the
     * value equals -1.
     */
    private Integer locationId;
    private EditText etComments;
    /**
     * Request code handed to Play services when a failed connection offers a resolution.
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private LocationRequest mLocationRequest;
    /**
     * Parallel to locationsIds: index i of both lists describes the same spinner entry.
     */
    public ArrayList<String> locations;
    private EditText etLocation, etRelativeId;
    public ArrayList<Integer> locationsIds;
    public ArrayAdapter<String> dataAdapter;
    private LinearLayout sectionOne, sectionTwo, sectionThree;
    private LinearLayout sectionOneHeader, sectionTwoHeader, sectionThreeHeader;
    private ImageView imgSelf, imgRelative;
    ListView relativesList;
    /**
     * Filled only when proceed is tapped, then copied into the bundle and cleared, so it is empty
     * between taps.
     */
    ArrayList<AppointmentPatientData> allPatientsData;
    TextView tvIdSelf, tvNameSelf;
    private EditText etRelativeMobileNo;
    private EditText etRelativeEmail;
    /**
     * Backs the relatives list adapter. Entries join only after server validation and leave
     * through the clear dialog or a long press.
     */
    List<AppointmentPatientData> relativesData;
    /**
     * Reused as a "validation failed" flag by the add-relative and proceed handlers, and each of
     * them resets it first.
     */
    private boolean isEmpty = false;
    private boolean selfChecked = false;
    private boolean relativeChecked = false;
    private String selfId = "";
    userLoginInfo userLoginInfo;
    AppointmentRequest appointmentRequest;
    private EditText etPaymentType;
    private Spinner spinnerPaymentType;
    private String[] paymentTypeList;
    /**
     * Spinner position used directly as the payment method id; it starts at 0, the first entry's
     * position.
     */
    int paymentMethodId = 0;
    EditText etCountryCode;
    EditText etVisitDate;
    SimpleDateFormat dateTimeFormatter;
    /**
     * Starts at tomorrow 10:00 and is replaced whenever the picker returns a date.
     */
    GregorianCalendar visitDate;

    public static BookAnAppointmentFragment newInstance() {
        return new BookAnAppointmentFragment();
    }

    public BookAnAppointmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the proceed menu from onCreateOptionsMenu is not shown.
        setHasOptionsMenu(true);
        mBookAppointment = (LinearLayout) inflater.inflate(R.layout.fragment_book_an_appointment, container, false);
        locations = new ArrayList<String>();
        locationsIds = new ArrayList<>();
        appointmentRequest = new AppointmentRequest();
        sectionOne = (LinearLayout) mBookAppointment.findViewById(R.id.section_one);
        sectionOneHeader = (LinearLayout) mBookAppointment.findViewById(R.id.section_one_header);
        sectionTwo = (LinearLayout) mBookAppointment.findViewById(R.id.section_two);
        sectionTwoHeader = (LinearLayout) mBookAppointment.findViewById(R.id.section_two_header);
        sectionThree = (LinearLayout) mBookAppointment.findViewById(R.id.section_three);
        sectionThreeHeader = (LinearLayout) mBookAppointment.findViewById(R.id.section_three_header);
        imgSelf = (ImageView) mBookAppointment.findViewById(R.id.img_self);
        imgRelative = (ImageView) mBookAppointment.findViewById(R.id.img_relative);
        tvIdSelf = (TextView) mBookAppointment.findViewById(R.id.id_self);
        tvNameSelf = (TextView) mBookAppointment.findViewById(R.id.name_self);
        relativesList = (ListView) mBookAppointment.findViewById(R.id.relativesList);
        relativesData = new ArrayList<>();
        allPatientsData = new ArrayList<>();
        // The adapter holds the relativesData list itself, so changing that list and calling
        // notifyDataSetChanged refreshes the rows.
        relativesList.setAdapter(new RelativesListAdapter(Utility.getApplicationContext(), relativesData));
        userLoginInfo = CommonApi.getCurrentLoggedInUser(Utility.getApplicationContext());
        // Kept so the add-relative check can reject the user's own id.
        selfId = String.valueOf(userLoginInfo.UserName);
        tvIdSelf.setText(selfId);
        tvNameSelf.setText(userLoginInfo.FullName);
        pd = new ProgressDialog(getActivity());
        // The custom compound views expose their inner EditText through etEdittext, and the
        // listeners and reads below use that inner field.
        etLocation = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.et_location)).etEdittext;
        etRelativeId = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.et_relative_id)).etEdittext;
        etRelativeMobileNo = ((EditTextWithLeftdrawableCenterAndPrefix) mBookAppointment.findViewById(R.id.etMobileNumber)).etEdittext;
        etRelativeEmail = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.et_email)).etEdittext;
        etPaymentType = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.et_payment)).etEdittext;
        // The country code comes from the prefix field of the same compound view that holds the
        // relative's mobile number.
        etCountryCode = ((EditTextWithLeftdrawableCenterAndPrefix) mBookAppointment.findViewById(R.id.etMobileNumber)).tvPrefix;
        etComments = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.etComments)).etEdittext;
        spinnerPaymentType = (Spinner) mBookAppointment.findViewById(R.id.spinnerPaymentMethod);
        spinnerLocation = (Spinner) mBookAppointment.findViewById(R.id.spinnerLocation);
        paymentTypeList = getResources().getStringArray(R.array.payment_type);

        // A tap on the text field opens the spinner's drop-down, and the spinner's selection then
        // writes its label back into the field.
        etPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPaymentType.performClick();
            }
        });

        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the third entry, for example, gives paymentMethodId 2 and shows
                // paymentTypeList[2].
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
        spinnerLocation.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The position maps through the parallel lists. With the default entry
                        // present, position 0 gives -1 and position 1 gives the first returned
                        // branch's id.
                        locationId = locationsIds.get(i).intValue();
                        etLocation.setText(locations.get(i));

                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        // Starts empty and is filled only when the branch request in handleNewLocation succeeds.
        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLocation.setAdapter(dataAdapter);
        etCountryCode.setEnabled(true);
        // Starts branch loading, either at once or after the location client connects.
        connectGPS();
        // The three headers work as an accordion: each shows its own section and hides the other
        // two.
        sectionOneHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionOne.setVisibility(View.VISIBLE);
                sectionTwo.setVisibility(View.GONE);
                sectionThree.setVisibility(View.GONE);
            }
        });
        imgSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the self patient. Checking it also opens section two by running that
                // header's click listener.
                if (selfChecked == true) {
                    selfChecked = false;
                    imgSelf.setImageResource(R.drawable.ic_unchecked);
                } else {
                    selfChecked = true;
                    imgSelf.setImageResource(R.drawable.checked_right);
                    sectionTwoHeader.callOnClick();
                }
            }
        });
        sectionTwoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionTwo.setVisibility(View.VISIBLE);
                sectionOne.setVisibility(View.GONE);
                sectionThree.setVisibility(View.GONE);
            }
        });
        imgRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With relatives already listed, unchecking asks for confirmation. OK clears the
                // inputs and the list; Cancel checks the box again, because the flag has already
                // been cleared here. With an empty list, unchecking needs no dialog.
                if (relativeChecked == true) {
                    relativeChecked = false;
                    imgRelative.setImageResource(R.drawable.ic_unchecked);
                    if (relativesData.size() > 0) {
                        Dialogs.showOkCancelDialog(getActivity(), getString(R.string.are_you_sure_you_want_to_clear_data), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                etRelativeId.getText().clear();
                                etCountryCode.getText().clear();
                                etRelativeMobileNo.getText().clear();
                                etRelativeEmail.getText().clear();
                                relativesData.clear();
                                ((RelativesListAdapter) relativesList.getAdapter()).notifyDataSetChanged();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                relativeChecked = true;
                                imgRelative.setImageResource(R.drawable.checked_right);
                            }
                        });
                    }
                } else {
                    relativeChecked = true;
                    imgRelative.setImageResource(R.drawable.checked_right);
                    // Checking relatives opens section three through its header listener.
                    sectionThreeHeader.callOnClick();
                }
            }
        });

        sectionThreeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionThree.setVisibility(View.VISIBLE);
                sectionOne.setVisibility(View.GONE);
                sectionTwo.setVisibility(View.GONE);
            }
        });
        etVisitDate = ((EditTextWithLeftdrawableCenter) mBookAppointment.findViewById(R.id.etDateTime)).etEdittext;
        // Pattern of day-month-year then 24-hour hours and minutes, used both for the first text
        // and for picker results.
        dateTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        visitDate = new GregorianCalendar();
        // setDefaultDate changes visitDate in place, so the text below shows tomorrow 10:00.
        setDefaultDate(visitDate);
        etVisitDate.setText(dateTimeFormatter.format(visitDate.getTime()));
        etVisitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current visitDate, shows a 24-hour clock, refuses any
                // time before now and sends its result to listener.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(visitDate.getTime())
                        .setIs24HourTime(true)
                        .setMinDate(new GregorianCalendar().getTime())
                        .build()
                        .show();
            }
        });

        Button btnAddRelative = (Button) mBookAppointment.findViewById(R.id.btn_add_relative);
        btnAddRelative.setTransformationMethod(null);
        btnAddRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check sets isEmpty and marks the field. The mobile-or-email check is
                // separate, so both an id error and its dialog can appear from one tap.
                isEmpty = false;
                if (etRelativeId.getText().toString().isEmpty()) {
                    isEmpty = true;
                    etRelativeId.setError(getString(R.string.enter_relative_id));
                } else if (etRelativeId.getText().toString().equals(selfId)) {
                    isEmpty = true;
                    etRelativeId.setError(getString(R.string.you_cant_enter_self_id));
                } else if (isRelativeIdAdded(etRelativeId.getText().toString())) {
                    isEmpty = true;
                    etRelativeId.setError(getString(R.string.relative_id_already_added));
                }
                if (etRelativeMobileNo.getText().toString().isEmpty() && etRelativeEmail.getText().toString().isEmpty()) {
                    isEmpty = true;
                    Dialogs.showErrorDialog(getActivity(), getString(R.string.enter_relative_mobile_or_email));
                }
                if (!isEmpty) {
                    // Authentication params go in first, then the relative's id, email, country
                    // code and mobile number.
                    HashMap<String, String> data = new HashMap<>();
                    CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), data);
                    data.put(Constants.RELATIVE_ID_PARAM_KEY, etRelativeId.getText().toString());
                    data.put("email", etRelativeEmail.getText().toString());
                    data.put("countryCode", etCountryCode.getText().toString());
                    data.put("MobileNumber", etRelativeMobileNo.getText().toString());
                    // TypeToken keeps the generic type so the response can be parsed as APIResult
                    // of Boolean.
                    Type type = new TypeToken<APIResult<Boolean>>() {
                    }.getType();
                    ServiceController.executeRequest(getActivity(), new Constants().validateRelative_URL, data, type, new GsonResponse<APIResult<Boolean>>() {
                        @Override
                        public void callbackSuccess(APIResult<Boolean> response) {
                            Dialogs.hideProgressDialog(pd);
                            // A false first result means no account matches the entered id; any
                            // other answer adds the relative.
                            if (response.ResultList[0] == false) {
                                Dialogs.showErrorDialog(getActivity(), getString(R.string.no_user_with_entered_id));
                            } else {
                                relativeChecked = true;
                                imgRelative.setImageResource(R.drawable.checked_right);
                                // The fields are read when the reply arrives, not when the request
                                // is sent. The stored phone is the country code followed by the
                                // number, and the last argument is 1, where the self entry uses 0.
                                relativesData.add(new AppointmentPatientData(etRelativeId.getText().toString(), etCountryCode.getText().toString() + etRelativeMobileNo.getText().toString(), etRelativeEmail.getText().toString(), 1));
                                ((RelativesListAdapter) relativesList.getAdapter()).notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void callbackFail(VolleyError result) {
                            Dialogs.hideProgressDialog(pd);
                            Toast.makeText(Utility.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // A long press asks to remove the pressed relative. Returning true consumes the event, so
        // no item click follows.
        relativesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.ask_doctor_delete_title))
                        .setMessage(getString(R.string.relative_delete_msg))
                        .setPositiveButton(getActivity().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes by the position captured at the long press.
                                        relativesData.remove(position);
                                        ((RelativesListAdapter) relativesList.getAdapter()).notifyDataSetChanged();

                                    }

                                })
                        .setNegativeButton(getActivity().getString(R.string.cancel_btn),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

                return true;
            }
        });
        return mBookAppointment;
    }


    /**
     * Checks GPS and network providers separately, and an exception from either check counts as
     * disabled. A null LocationManager leaves both false and takes the no-location path.
     */
    private void connectGPS() {

        LocationManager service = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
        boolean enabled = false, netenabled = false;
        try {
            if (service != null) {
                enabled = service
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
        }
        try {
            if (service != null) {
                netenabled = service
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception e) {
        }
        // Check if GPS is turned ON or NOT
        if (!enabled && !netenabled) {
            // Not trying to get user location because there are no enabled
            // providers
            locationId = -1;
            // With no provider on, branches load for coordinates 0,0. The -1 makes the reply add a
            // default entry first.
            handleNewLocation(0, 0);
        } else {
            // Marks that a fix is pending. onConnected changes it to -1 only if no last location
            // exists.
            locationId = -2;
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            // High-accuracy request with a 10 000 ms interval and a 1 000 ms fastest interval.
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000).setFastestInterval(1 * 1000);

            mGoogleApiClient.connect();
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_proceed, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every check runs, so several errors can show at once, and any of them stops the
        // navigation.
        if (item.getItemId() == R.id.action_proceed) {
            isEmpty = false;
            // -1 means the default spinner entry is chosen or no fix was used and nothing else was
            // picked.
            if (locationId == -1) {
                isEmpty = true;
                etLocation.setError(getString(R.string.this_field_is_required));
            }
            if (etVisitDate.getText().toString().trim().equals("")) {
                isEmpty = true;
                etVisitDate.setError(getString(R.string.this_field_is_required));
            }
            if (selfChecked == false && relativeChecked == false) {
                isEmpty = true;
                Dialogs.showErrorDialog(getActivity(), getString(R.string.you_have_to_enter_patient_data));
            }
            // Relatives checked with none validated is refused.
            if (relativeChecked == true && relativesData.size() == 0) {
                isEmpty = true;
                Dialogs.showErrorDialog(getActivity(), getString(R.string.you_have_to_select_one_relatuive));
            }
            if (!isEmpty) {
                // The same appointmentRequest object is reused across proceed taps, and its fields
                // are overwritten here.
                appointmentRequest.branchId = locationId;
                appointmentRequest.paymentMethodId = paymentMethodId;
                // The visit time goes through DateUtil into the JSON date form the request
                // carries.
                appointmentRequest.visitDate = DateUtil.covertDateToJson(visitDate.getTime());
                // Only a non-empty comment is copied onto the request.
                if (!etComments.getText().toString().isEmpty()) {
                    appointmentRequest.comments = etComments.getText().toString();
                }
                // Builds the same auth and common params used for requests, and the credentials
                // are copied from that map into the request body.
                HashMap<String, String> userAuthParams = new HashMap<>();
                CommonApi.addAuthenticationParams(Utility.getApplicationContext(), userAuthParams);
                CommonApi.addCommonParams(userAuthParams);
                appointmentRequest.Username = userAuthParams.get("userName");
                // The auth params hold the password as it is, as the JSON body takes it
                appointmentRequest.userPassword = userAuthParams.get("userPassword");
                // Integer.valueOf throws NumberFormatException if userType is missing or not
                // numeric.
                appointmentRequest.userType = Integer.valueOf(userAuthParams.get("userType"));
                appointmentRequest.authCode = userAuthParams.get("authCode");
                // Self comes first, then relatives, and patientsIds keeps that order.
                if (selfChecked) {
                    allPatientsData.add(new AppointmentPatientData(userLoginInfo.UserName, userLoginInfo.MobileNo, userLoginInfo.Email, 0));
                }
                if (relativeChecked) {
                    allPatientsData.addAll(relativesData);
                }
                // Self plus two relatives, for example, gives three ids with the user's id at
                // index 0.
                appointmentRequest.patientsIds = new String[allPatientsData.size()];
                for (int i = 0; i < allPatientsData.size(); i++) {
                    appointmentRequest.patientsIds[i] = allPatientsData.get(i).patientId;
                }
                Bundle bundle = new Bundle();
                // ArrayList.clone makes a shallow copy, so clearing allPatientsData below does not
                // empty the list placed in the bundle.
                bundle.putSerializable("APPOINTMENT_PATIENTS", (Serializable) allPatientsData.clone());
                bundle.putSerializable("APPOINTMENT_REQUEST_DATA", appointmentRequest);
                // Clearing lets a later proceed rebuild the list without duplicate patients.
                allPatientsData.clear();
                Utility.StartPage(ReviewAppointmentFragment.class.getCanonicalName(), bundle);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Longitude is sent as XPoint and latitude as YPoint. On success the returned branches are
     * appended to the spinner entries.
     */
    private void handleNewLocation(double lat, double lng) {
        new branchesDataSource(getActivity().getApplicationContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("XPoint", Double.toString(lng));
        params.put("YPoint", Double.toString(lat));
        // The progress dialog stays up until either callback hides it.
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().LOAD_ALL_LABS_URL, params, branches[].class, new GsonResponse<branches[]>() {
            @Override
            public void callbackSuccess(branches[] response) {
                // The user may have left the screen before the reply: it is dropped then
                if (!isAdded())
                    return;

                Dialogs.hideProgressDialog(pd);
                // Records the loaded version under Constants.ITEMS[9] through DataController.
                DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[9]);
                // The default entry goes in first so that spinner index 0 maps to id -1.
                if (locationId == -1) {
                    locations.add(getString(R.string.default_spinner_location));
                    locationsIds.add(locationId);
                }
                for (int i = 0; i < response.length; i++) {
                    locations.add(response[i].getName());
                    locationsIds.add(Integer.valueOf(response[i].id));
                }
                // Appends every collected name to the adapter that backs the spinner.
                dataAdapter.addAll(locations);
            }

            @Override
            public void callbackFail(VolleyError result) {
                // On failure only the dialog is hidden, and the spinner keeps whatever entries it
                // had.
                Dialogs.hideProgressDialog(pd);
            }
        });
    }


    @Override
    public void onConnected(Bundle arg0) {
        // If neither fine nor coarse location is granted, fine location is requested with code 2
        // and the answer arrives in onRequestPermissionsResult; otherwise the last fix is read at
        // once.
        if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // With no last fix, branches load for 0,0 with the default entry, as in the
            // no-provider path.
            if (mLastLocation == null) {
                locationId = -1;
                handleNewLocation(0, 0);
            } else {
                handleNewLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());

            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used in onConnected.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Rechecks the permissions before reading the fix, and returns if neither is
                    // held.
                    if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (mLastLocation == null) {
                        locationId = -1;
                        handleNewLocation(0, 0);
                    } else {
                        handleNewLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    }

                }
                return;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // When Play services can resolve the failure, its screen is started. Otherwise branches
        // load for 0,0, and locationId stays at -2, so no default entry is added.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            handleNewLocation(0, 0);
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Left empty; branch loading uses only the last known location.
     */
    @Override
    public void onLocationChanged(Location arg0) {

    }


    /**
     * Linear search by patientId over the validated relatives. A null list counts as not added.
     */
    private boolean isRelativeIdAdded(String id) {
        if (relativesData == null) {
            return false;
        }
        for (int i = 0; i < relativesData.size(); i++) {
            if (relativesData.get(i).patientId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the action bar title each time the screen resumes, including when the user comes back
     * from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_fragment_book_an_appointment));
    }

    @Override
    public void onDestroyView() {
        // The location client is made with the view (connectGPS), so it is let go with it
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onDestroyView();
    }

    /**
     * Receives the picker's choice. Any time before tomorrow 10:00 is raised to tomorrow 10:00;
     * choosing today at 15:00, for example, gives tomorrow 10:00.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // now becomes tomorrow 10:00 and serves as the earliest allowed visit time.
            GregorianCalendar now = new GregorianCalendar();
            setDefaultDate(now);
            if (date.before(now.getTime())) {
                // setTime changes the Date object the picker passed in.
                date.setTime(now.getTimeInMillis());
            }
            etVisitDate.setText(dateTimeFormatter.format(date.getTime()));
            // A fresh calendar replaces visitDate, so the one shown to the picker earlier is not
            // changed.
            visitDate = new GregorianCalendar();
            visitDate.setTime(date);
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    // Moves the given calendar to tomorrow at 10:00:00
    private void setDefaultDate(GregorianCalendar date) {
        // Adding to DAY_OF_MONTH carries into the next month or year at a month's end, and
        // milliseconds keep their current value.
        date.add(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 10);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
    }
}
