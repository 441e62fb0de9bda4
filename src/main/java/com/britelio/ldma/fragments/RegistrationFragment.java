/*
 * Collects a new user's personal details and stores them in the RegistrationRequest taken from the
 * fragment arguments, then opens RegistrationAccountFragment with that request. Country,
 * governorate and area are chained lookups: choosing a country loads its governorates from the
 * server, and choosing a governorate loads its areas. Each lookup list keeps a placeholder row at
 * index 0, so a spinner position is also an index into its list. The country choice sets the phone
 * prefix and the mobile number length that the Next check requires. The registration request must
 * be read from the arguments before the first lookup, because that lookup's reply writes into it.
 */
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Area;
import com.britelio.ldma.models.Country;
import com.britelio.ldma.models.Governorate;
import com.britelio.ldma.models.RegistrationRequest;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the chosen birth date through onDateSet, because it is passed to
 * DatePickerDialog.newInstance as the listener.
 */
public class RegistrationFragment extends BaseFragment implements
        DatePickerDialog.OnDateSetListener {
    private ProgressDialog pd;
    EditText et_name;
    EditText et_mobile_number;
    EditText et_email;
    EditText et_dob;
    EditText et_country;
    EditText et_governrate;
    EditText et_area;
    EditText et_address;
    ImageView male_img;
    ImageView female_img;
    /**
     * The spinner listeners set these to -1 when their placeholder row is selected. Any other row
     * sets them to that row's id.
     */
    int countryId;
    long governorateId, areaId;
    /**
     * Set only together with et_dob's text in onDateSet, and read when the request is built on
     * Next.
     */
    GregorianCalendar birthDate;
    /**
     * Locale.US keeps the day, month and year digits in ASCII whatever the device locale is, e.g.
     * 5 March 1990 prints as 05-03-1990.
     */
    SimpleDateFormat dateFormatter;
    private RegistrationRequest registrationRequest;
    Spinner spinnerCountry;
    Spinner spinnerGov;
    Spinner spinnerArea;
    ArrayList<Country> countryList;
    ArrayList<Governorate> govList;
    ArrayList<Area> areaList;
    DatePickerDialog datePickerDialog;
    static final String DATEPICKER_TAG = "datepicker";
    /**
     * Becomes true when any Next check fails. It is reset at the start of each Next press so that
     * an earlier failure is not carried over.
     */
    boolean isEmpty = false;
    TextView tv_mobile_prefix ;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getActivityTitle());

    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_registration, container,
                false);

        // Needed for onCreateOptionsMenu to be called, which adds the Next action.
        setHasOptionsMenu(true);


        male_img = (ImageView) v.findViewById(R.id.male_image);
        female_img = (ImageView) v.findViewById(R.id.female_image);

        LinearLayout male = (LinearLayout) v.findViewById(R.id.male);
        //set on click when male is selected
        male.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Gender is coded 1 for male and 2 for female. The chosen icon is shown at full
                // opacity and the other is dimmed to 0.4.
                registrationRequest.setGender(1);
                male_img.setAlpha(1f);
                female_img.setAlpha(0.4f);
            }
        });

        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        pd =  new ProgressDialog(getActivity());

        LinearLayout female = (LinearLayout) v.findViewById(R.id.female);
        //set on click when female is selected
        female.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                registrationRequest.setGender(2);
                female_img.setAlpha(1f);
                male_img.setAlpha(0.4f);
            }
        });

        ///// linking IDS /////

        et_name = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_name)).etEdittext;
        et_mobile_number = ((EditTextWithLeftdrawableCenterAndPrefix) v
                .findViewById(R.id.et_mobile_number)).etEdittext;
        // The mobile number view also holds the prefix label that shows the chosen country's area
        // code.
        tv_mobile_prefix= ((EditTextWithLeftdrawableCenterAndPrefix) v
                .findViewById(R.id.et_mobile_number)).tvPrefix;
        et_email = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_email)).etEdittext;
        et_dob = ((EditTextWithLeftdrawableCenter) v.findViewById(R.id.et_dob)).etEdittext;
        et_country = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_country)).etEdittext;
        et_governrate = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_governrate)).etEdittext;
        et_area = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_area)).etEdittext;
        et_address = ((EditTextWithLeftdrawableCenter) v
                .findViewById(R.id.et_address)).etEdittext;

        spinnerCountry = (Spinner) v.findViewById(R.id.spinnerCountry);
        spinnerGov = (Spinner) v.findViewById(R.id.spinnerGov);
        spinnerArea = (Spinner) v.findViewById(R.id.spinnerArea);

        // Each list gets its placeholder row before any listener or lookup can read it.
        countryList = new ArrayList<Country>();
        setDefaultCountrySpinner();

        govList = new ArrayList<Governorate>();
        setDefaultGovSpinner();

        areaList = new ArrayList<Area>();
        setDefaultAreaSpinner();

        ///// set on click for all EditText /////

        et_dob.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                setDateOfBirth();
            }
        });

        et_country.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                spinnerCountry.performClick();
            }
        });

        et_governrate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                spinnerGov.performClick();
            }
        });

        et_area.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                spinnerArea.performClick();
            }
        });

        ///// set on click for all Spinner /////

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 is the placeholder country. Choosing it resets every location choice
                // and sets the required mobile length to 0.
                if (position == 0) {
                    et_country
                            .setText(getString(R.string.default_spinner_country));
                    et_governrate.getText().clear();
                    et_area.getText().clear();
                    countryId = -1;
                    governorateId = -1;
                    areaId = -1;
                    govList.clear();
                    areaList.clear();
                    // The spinners drop the old rows too, so no row outside the lists can be picked.
                    spinnerGov.setAdapter(null);
                    spinnerArea.setAdapter(null);
                    registrationRequest.setMobileNumberLength(0);
                } else {
                    // countryList and the adapter hold the same rows in the same order, so
                    // position indexes countryList directly.
                    et_country.setText(countryList.get(position).name);
                    countryId = countryList.get(position).id;
                    tv_mobile_prefix.setText(countryList.get(position).areaCode);
                    registrationRequest.setMobileNumberLength(countryList.get(position).mobileNumberLength);
                    et_governrate.getText().clear();
                    et_area.getText().clear();
                    govList.clear();
                    areaList.clear();
                    spinnerArea.setAdapter(null);
                    // Clears the stale area spinner first, and then fetches governorates for the
                    // new countryId.
                    getGovList();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Choosing the governorate placeholder also drops any area choice, because areas
                // depend on the governorate.
                if (position == 0) {
                    et_governrate
                            .setText(getString(R.string.default_spinner_governorate));
                    governorateId = -1;
                    areaId = -1;
                    areaList.clear();
                    spinnerArea.setAdapter(null);
                } else {
                    et_governrate.setText(govList.get(position).name);
                    governorateId = govList.get(position).id;
                    areaId = -1;
                    areaList.clear();
                    et_area.getText().clear();
                    // Reloads areas for the newly chosen governorate. areaId stays -1 until an area
                    // row is selected.
                    getAreaList();

                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Unlike country and governorate, the area choice is not checked on Next, so
                // areaId may still be -1 when the request is sent.
                if (position == 0) {
                    et_area.setText(getString(R.string.default_spinner_area));
                    areaId = -1;
                } else {
                    et_area.setText(areaList.get(position).name);
                    areaId = areaList.get(position).id;
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Read before getCountryList runs, because the country reply stores a mobile number length
        // into this object.
        registrationRequest = (RegistrationRequest) getArguments().getSerializable("REGISTRATION_REQUEST");

        getCountryList();
        return v;
    }

    /**
     * Fetches all countries with no parameters and fills the country spinner. The placeholder row
     * stays first and the returned countries follow it.
     */
    private void getCountryList() {
        // The anonymous TypeToken subclass keeps the generic type APIResult<Country> so that Gson
        // can parse the reply into it.
        Type type = new TypeToken<APIResult<Country>>() {
        }.getType();

        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<Country>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(),new Constants().GetCountryList_URL,
                null,type, new GsonResponse<APIResult<Country>>() {
                    @Override
                    public void callbackSuccess(APIResult<Country> object) {

                        for (int i = 0; i < object.ResultList.length; i++) {
                            countryList.add(object.ResultList[i]);
                        }
                        // countryList already begins with the placeholder, so adding the whole
                        // list puts the placeholder at adapter position 0.
                        dataAdapter.addAll(countryList);
                        spinnerCountry.setAdapter(dataAdapter);
                        // Takes the first returned country's number length, which is index 0 of
                        // ResultList and not the placeholder.
                        registrationRequest.setMobileNumberLength(object.ResultList[0].mobileNumberLength);

                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError e) {
                        // On failure only the progress dialog is closed, and the country spinner
                        // keeps no adapter.
                        Dialogs.hideProgressDialog(pd);
                    }
                });



    }

    /**
     * The placeholder row has only a name, which is the prompt text, and is not given an id.
     */
    private void setDefaultAreaSpinner() {
        Area area = new Area();
        area.name = getString(R.string.default_spinner_area);
        areaList.add(area);

    }

    private void setDefaultGovSpinner() {
        Governorate gov = new Governorate();
        gov.name = getString(R.string.default_spinner_governorate);
        govList.add(gov);

    }

    private void setDefaultCountrySpinner() {
        Country country = new Country();
        country.name = getString(R.string.default_spinner_country);
        countryList.add(country);

    }

    /**
     * Rebuilds the governorate list for the current countryId. The list is reset to just the
     * placeholder before the request is sent.
     */
    private void getGovList() {
        govList.clear();
        setDefaultGovSpinner();
        Type type = new TypeToken<APIResult<Governorate>>() {
        }.getType();

        ArrayAdapter dataAdapter = new ArrayAdapter<Governorate>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Sets the still-empty adapter at once, so the spinner shows no governorates from the
        // previous country while the request is pending.
        spinnerGov.setAdapter(dataAdapter);

        HashMap<String, String> params = new HashMap<String,String>();
        // The server expects the id as a string, e.g. countryId 3 is sent as "3".
        params.put("CountryId",Integer.toString(countryId));

        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(),new Constants().GetGovernorateList_URL,
                params,type, new GsonResponse<APIResult<Governorate>>() {
                    @Override
                    public void callbackSuccess(APIResult<Governorate> object) {

                        for (int i = 0; i < object.ResultList.length; i++) {
                            govList.add(object.ResultList[i]);
                        }
                        // The adapter was created empty, so after this it holds the placeholder
                        // followed by the fetched governorates, in govList order.
                        dataAdapter.addAll(govList);
                        spinnerGov.setAdapter(dataAdapter);

                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError e) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });

    }

    /**
     * Reloads areas for governorateId the same way getGovList reloads governorates. The list is
     * reset to the placeholder, an empty adapter is shown, and the fetched rows are filled in.
     */
    private void getAreaList() {
        areaList.clear();
        setDefaultAreaSpinner();
        Type type = new TypeToken<APIResult<Area>>() {
        }.getType();

        ArrayAdapter dataAdapter = new ArrayAdapter<Area>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerArea.setAdapter(dataAdapter);

        HashMap<String, String> params = new HashMap<String,String>();
        // governorateId is a long, so it is formatted with Long.toString, e.g. 12 is sent as "12".
        params.put("GovernorateID",Long.toString(governorateId));

        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(),new Constants().GetAreaList_URL,
                params,type, new GsonResponse<APIResult<Area>>() {
                    @Override
                    public void callbackSuccess(APIResult<Area> object) {

                        for (int i = 0; i < object.ResultList.length; i++) {
                            areaList.add(object.ResultList[i]);
                        }
                        dataAdapter.addAll(areaList);
                        spinnerArea.setAdapter(dataAdapter);

                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError e) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });

    }

    /**
     * Opens the picker at today's date and allows only the last 100 years. If the current year is
     * Y, the range is Y−100 through Y.
     */
    private void setDateOfBirth() {
        Calendar now = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setYearRange(now.get(Calendar.YEAR) - 100,
                now.get(Calendar.YEAR));
        // The tag names the dialog inside the activity's fragment manager.
        datePickerDialog.show(getActivity().getSupportFragmentManager(),
                DATEPICKER_TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_next:

                isEmpty = false;

                // check if all fields are filled
                if (et_name.getText().toString().trim().isEmpty()
                        || (et_name.getText().length() == 0)) {
                    isEmpty = true;
                    et_name.setError(getString(R.string.this_field_is_required));
                }
                // Only a non-empty number goes on to the length check, so an empty field gets the
                // required message and not the length message.
                if (et_mobile_number.getText().toString().trim().isEmpty()
                        || (et_mobile_number.getText().length() == 0)) {
                    isEmpty = true;
                    et_mobile_number
                            .setError(getString(R.string.this_field_is_required));
                }
                else
                {
                    if (!(isValidNumber(et_mobile_number.getText().toString().trim())))
                    {
                        isEmpty = true;
                        // The error ends with the required digit count, e.g. the length message
                        // followed by " 8".
                        et_mobile_number
                                .setError(getString(R.string.patient_mobile_validity_error_msg) + " " + Integer.toString(registrationRequest.getMobileNumberLength()));
                    }
                }
                if (et_email.getText().toString().trim().isEmpty()
                        || (et_email.getText().length() == 0)) {
                    isEmpty = true;
                    et_email.setError(getString(R.string.this_field_is_required));
                }
                if (et_dob.getText().toString().trim().isEmpty()
                        || (et_dob.getText().length() == 0)) {
                    isEmpty = true;
                    et_dob.setError(getString(R.string.this_field_is_required));
                }
                // Country and governorate are checked by id and not by text, because the
                // placeholder row fills the text field with a prompt.
                if (countryId == -1) {
                    isEmpty = true;
                    et_country.setError(getString(R.string.this_field_is_required));
                }
                if (governorateId == -1) {
                    isEmpty = true;
                    et_governrate.setError(getString(R.string.this_field_is_required));
                }
                if (et_address.getText().toString().trim().isEmpty()
                        || (et_address.getText().length() == 0)) {
                    isEmpty = true;
                    et_address
                            .setError(getString(R.string.this_field_is_required));
                }

                // here we start new page if all params filled well
                if (!isEmpty) {

                    Bundle b = new Bundle();

                    registrationRequest.setName(et_name.getText().toString().trim());
                    registrationRequest.setMobileNumber(et_mobile_number.getText().toString().trim());
                    registrationRequest.setEmail(et_email.getText().toString().trim());
                    // birthDate is converted by DateUtil into the date text the request carries.
                    String dob =  DateUtil.covertDateToJson(birthDate.getTime());
                    registrationRequest.setDob(dob);
                    registrationRequest.setCountryId(countryId);
                    registrationRequest.setGovernorate(governorateId);
                    registrationRequest.setAreaId(areaId);
                    registrationRequest.setAddress(et_address
                            .getText().toString().trim());
                    // Marks the request with type 1 before it is handed to the next screen.
                    registrationRequest.setRequestType(1);


                    // Uses the same key the fragment's own arguments were read from, so the next
                    // screen can read the request the same way.
                    b.putSerializable("REGISTRATION_REQUEST", registrationRequest);

                    Utility.StartPage(RegistrationAccountFragment.class.getCanonicalName(), b);
                }

                break;
            default:
                break;
        }

        // Both paths end here, so the result comes from the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the number is all digits and exactly as long as the chosen country
     * requires.
     */
    private boolean isValidNumber(String number) {

        Integer mobileNumberLength = registrationRequest.getMobileNumberLength();
        if (mobileNumberLength == null)
        {
            // A missing length falls back to 20, and the fallback is written back into the
            // request.
            mobileNumberLength = 20;
        }
        registrationRequest.setMobileNumberLength(mobileNumberLength);

        // digits only, exactly mobileNumberLength characters long
        String PHONE_PATTERN = "^(?=.{"+Integer.toString(mobileNumberLength)+"}$)[0-9]+$";
        Pattern pattern = Pattern.compile(PHONE_PATTERN);

        Matcher matcher = pattern.matcher(number);
        boolean matchFound = matcher.find();
        if(matchFound) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {

        // Starts from the current moment and replaces only year, month and day. Calendar months
        // are zero-based, so monthOfYear 2 is March.
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        // A future date is rejected with a toast, and both the field and birthDate keep their
        // previous values.
        if (cal.after(Calendar.getInstance())) {
            Toast.makeText(getActivity(), getString(R.string.birth_date_validation_msg), Toast.LENGTH_SHORT).show();
        }
        else {
            et_dob.setText(dateFormatter.format(cal.getTime()));
            // Stored at midnight of the chosen day and later converted for the request.
            birthDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        }
    }

}
