/*
 * Shows the logged-in patient's profile and lets them edit it in place: country, governorate,
 * area, address, gender and date of birth. onCreateView fetches the profile once and fills both
 * the read-only labels and patientUpdateData, which is the shared record that save and the other
 * change-screens read. The pencil icon switches to edit mode and starts a chain: getCountryList
 * selects the stored country, whose listener calls getGovList, which selects the stored
 * governorate, whose listener calls getAreaList. Save checks that the ids are not -1 and the
 * address is not blank, then posts the edits and leaves edit mode on success.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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
import com.britelio.ldma.models.PatientProfile;
import com.britelio.ldma.models.PatientUpdateData;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PatientProfileFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Fragment-manager tag under which the date picker dialog is shown.
     */
    static final String DATEPICKER_TAG = "datepicker";
    DatePickerDialog datePickerDialog;
    /**
     * Used both to show the server date of birth and to show a newly picked date, so the label has
     * one format either way.
     */
    SimpleDateFormat dateFormatter;

    TextView tvPatientName,tvPatientId, tvMobileNo, tvEmail, tvPatientDOB, tvCountry, tvGovernorate, tvArea, tvAddress;
    ImageView ivEditMobile, ivEditEmail, ivEditUserPassword, ivEditUserName, ivEditCancelProfile, ivEditAddress;
    ImageView ivCurrentGender, ivOtherGender;
    LinearLayout mobileField, emailField, saveField, dobField;
    EditText etCountry, etGovernorate, etArea, etAddress;
    RelativeLayout countryField, govField, areaField;
    Spinner spinnerCountry, spinnerGov, spinnerArea;
    ArrayList<Country> countryList;
    ArrayList<Governorate> govList;
    ArrayList<Area> areaList;
    Country country;
    Governorate gov;
    Area area;
    /**
     * -1 marks "no selection" for countryId, governorateId and areaId; the listeners set it on
     * position 0 and save checks for it.
     */
    int countryId;
    long governorateId;
    long areaId;
    Button btnSave;
    /**
     * True while the editable fields are shown; the pencil/cancel icon reads it to choose between
     * enableEditMode and cancelEditMode.
     */
    boolean isEdit = false;
    GregorianCalendar birthDate;
    /**
     * In this class isFemale is true exactly when gender is 2. Both loaded data and the toggle set
     * them together, so any change must keep them paired.
     */
    boolean isFemale = false;
    /**
     * 1 or 2, sent as "Gender" on save; see isFemale for the pairing rule.
     */
    int gender = 1;
    /**
     * Reset to false at the start of every save click and set by any failed required-field check.
     */
    boolean isEmpty = false;

    /**
     * One dialog shared by every request here, so each callback hides the same instance that the
     * request showed.
     */
    private ProgressDialog pd;

    /**
     * Built once per view, filled by the profile response and the save click, and handed by
     * reference through a Bundle to the mobile, email, user name and password screens.
     */
    private PatientUpdateData patientUpdateData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        // The cast means the host activity must be a BaseAppCompatActivity with a support action
        // bar, or this throws.
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.activity_patient_profile, container, false);

        //find views
        tvPatientName =(TextView) view.findViewById(R.id.tv_patient_name);
        tvPatientId =(TextView) view.findViewById(R.id.tv_patient_id);
        tvPatientDOB =(TextView) view.findViewById(R.id.tv_patient_dob);
        tvMobileNo =(TextView) view.findViewById(R.id.tv_mobile_no);
        tvEmail =(TextView) view.findViewById(R.id.tv_email);
        tvCountry =(TextView) view.findViewById(R.id.tv_country);
        tvGovernorate =(TextView) view.findViewById(R.id.tv_governorate);
        tvArea =(TextView) view.findViewById(R.id.tv_area);
        tvAddress =(TextView) view.findViewById(R.id.tv_address);
        countryField =(RelativeLayout) view.findViewById(R.id.country_field);
        govField =(RelativeLayout) view.findViewById(R.id.gov_field);
        areaField =(RelativeLayout) view.findViewById(R.id.area_field);
        spinnerCountry =(Spinner) view.findViewById(R.id.spinnerCountry);
        spinnerGov =(Spinner) view.findViewById(R.id.spinnerGov);
        spinnerArea =(Spinner) view.findViewById(R.id.spinnerArea);
        // Each list starts with one placeholder row (id -1) at index 0, so list index and spinner
        // position line up and position 0 always means "nothing chosen".
        countryList = new ArrayList<>();
        setDefaultCountrySpinner();
        govList = new ArrayList<>();
        setDefaultGovSpinner();
        areaList = new ArrayList<>();
        setDefaultAreaSpinner();

        ivEditMobile = (ImageView)view.findViewById(R.id.edit_mobile_no);
        ivEditEmail = (ImageView)view.findViewById(R.id.edit_email);
        ivCurrentGender = (ImageView)view.findViewById(R.id.current_gender);
        ivOtherGender = (ImageView)view.findViewById(R.id.other_gender);
        ivEditUserName = (ImageView)view.findViewById(R.id.edit_user_name);
        ivEditUserPassword = (ImageView)view.findViewById(R.id.edit_user_password);
        ivEditCancelProfile = (ImageView)view.findViewById(R.id.edit_cancel_patient_profile);
        ivEditAddress = (ImageView)view.findViewById(R.id.iv_edit_address);
        mobileField = (LinearLayout)view.findViewById(R.id.mobile_field);
        emailField = (LinearLayout)view.findViewById(R.id.email_field);
        etCountry = (EditText)view.findViewById(R.id.et_country);
        etGovernorate = (EditText)view.findViewById(R.id.et_governorate);
        etArea = (EditText)view.findViewById(R.id.et_area);
        etAddress = (EditText)view.findViewById(R.id.et_address);
        btnSave = (Button)view.findViewById(R.id.btn_save);
        saveField = (LinearLayout) view.findViewById(R.id.save_field);
        dobField = (LinearLayout) view.findViewById(R.id.dob_field);
        // A null transformation method stops the button's text from being shown in all capitals,
        // leaving the label as written.
        btnSave.setTransformationMethod(null);

        // The date-of-birth row ignores taps until enableEditMode turns it on.
        dobField.setEnabled(false);

        // Placeholder until the profile response replaces it; getCountryList looks this object up
        // to preselect a row.
        country = new Country();
        // The text fields act as the visible face of the spinners; a tap opens the spinner's
        // dropdown.
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    spinnerCountry.performClick();
            }
        });

        etGovernorate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerGov.performClick();
            }
        });

        etArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerArea.performClick();
            }
        });

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder row, so this branch clears every dependent choice
                // rather than reading from countryList.
                if (position == 0) {
                    etCountry.setText(getString(R.string.default_spinner_country));
                    etGovernorate.getText().clear();
                    etArea.getText().clear();
                    countryId = -1;
                    governorateId = -1;
                    areaId = -1;
                    // patientUpdateData is created later in onCreateView, but this listener only
                    // runs after an adapter is set, which happens after that.
                    patientUpdateData.setMobileNumberLength(0);
                    govList.clear();
                    areaList.clear();
                    // The spinners drop the old rows too, so no row outside the lists can be picked.
                    spinnerGov.setAdapter(null);
                    spinnerArea.setAdapter(null);

                } else {
                    // countryList and the adapter were built in the same order, so position
                    // indexes the list directly; for example position 3 is countryList.get(3), the
                    // third country from the server.
                    etCountry.setText(countryList.get(position).name);
                    countryId = countryList.get(position).id;
                    // The chosen country's area code and mobile length go into patientUpdateData
                    // so the change-mobile screen sees the current choice.
                    patientUpdateData.setAreaCode(countryList.get(position).areaCode);
                    // Copies the pick into the shared country object, so the next getCountryList
                    // call looks for this pick instead of the loaded one.
                    country.id = countryId;
                    country.name = countryList.get(position).name;
                    country.areaCode = countryList.get(position).areaCode;
                    patientUpdateData.setMobileNumberLength(countryList.get(position).mobileNumberLength);
                    etGovernorate.getText().clear();
                    etArea.getText().clear();
                    govList.clear();
                    areaList.clear();
                    spinnerArea.setAdapter(null);
                    // The governorate spinner keeps its old adapter until this request answers;
                    // its success or failure callback replaces it.
                    getGovList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the governorate placeholder also invalidates the area, since areas
                // belong to one governorate.
                if (position == 0) {
                    etGovernorate.setText(getString(R.string.default_spinner_governorate));
                    governorateId = -1;
                    areaId = -1;
                    areaList.clear();
                    spinnerArea.setAdapter(null);
                } else {
                    // Same index alignment as for countries: govList has the placeholder at 0 and
                    // server rows after it.
                    etGovernorate.setText(govList.get(position).name);
                    governorateId = govList.get(position).id;
                    areaId = -1;
                    areaList.clear();
                    etArea.getText().clear();
                    // Uses the governorateId set just above, so these two lines must stay in this
                    // order.
                    getAreaList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Area is optional on save: with areaId -1 the "AreaId" key is simply left out.
                if (position == 0) {
                    etArea.setText(getString(R.string.default_spinner_area));
                    areaId = -1;
                } else {
                    etArea.setText(areaList.get(position).name);
                    areaId = areaList.get(position).id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Locale.US keeps the digits in Western form whatever the device language is.
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        HashMap<String, String> hashMap = new HashMap<>();
        // Adds the login credentials that the profile request needs to the request parameters.
        CommonApi.addAuthenticationParams(this.getActivity(), hashMap);
        Type type = new TypeToken<APIResult<PatientProfile>>() {
        }.getType();

        // Must be created before the request below and before any spinner listener fires, since
        // both write into it.
        patientUpdateData = new PatientUpdateData();

        // The logged-in user name doubles as the patient number on this record.
        patientUpdateData.setPatientNo(CommonApi.getCurrentLoggedInUser(getActivity().getApplicationContext()).UserName);
        pd = new ProgressDialog(this.getActivity());
        Dialogs.showProgressDialog(pd);

        // Asynchronous; the labels stay empty and the progress dialog stays up until one of the
        // callbacks runs.
        ServiceController.<APIResult<PatientProfile>>executeRequest(
                getActivity(),
                new Constants().GET_PATIENT_PROFILE_URL,
                hashMap,
                type,
                new GsonResponse<APIResult<PatientProfile>>() {
                    @Override
                    public void callbackSuccess(APIResult<PatientProfile> data) {
                        // Skips all view work if the fragment has been detached while the request
                        // was in flight.
                        if (!isAdded())
                            return;
                        Dialogs.hideProgressDialog(pd);

                        // Only the first element of ResultList is used; the profile is expected as
                        // a one-element array.
                        tvPatientId.setText(data.ResultList[0].patientNumber);
                        tvPatientDOB.setText(DateUtil.convertDateServerToString(data.ResultList[0].dateOfBirth, dateFormatter));
                        tvPatientName.setText(data.ResultList[0].name);
                        tvMobileNo.setText(data.ResultList[0].mobile);
                        tvEmail.setText(data.ResultList[0].email);
                        tvCountry.setText(data.ResultList[0].country.toString());
                        // These model objects are kept so the spinners can preselect the patient's
                        // current country, governorate and area when edit mode loads the lists.
                        country = data.ResultList[0].country;
                        patientUpdateData.setAreaCode(country.areaCode);
                        tvGovernorate.setText(data.ResultList[0].governorate.toString());
                        gov = data.ResultList[0].governorate;
                        tvArea.setText(data.ResultList[0].area.toString());
                        area = data.ResultList[0].area;
                        tvAddress.setText(data.ResultList[0].address);
                        // Seeds the address editor with the current address so that editing starts
                        // from it.
                        etAddress.setText(tvAddress.getText().toString());
                        // keep the toggle state in step with the loaded gender
                        if(data.ResultList[0].gender == 1)
                        {
                            gender = 1;
                            isFemale = false;
                            ivCurrentGender.setImageResource(R.drawable.ic_user_profile_patient_m);
                            ivOtherGender.setImageResource(R.drawable.ic_user_profile_patient_f);
                        }
                        else
                        {
                            gender = 2;
                            isFemale = true;
                            ivCurrentGender.setImageResource(R.drawable.ic_user_profile_patient_f);
                            ivOtherGender.setImageResource(R.drawable.ic_user_profile_patient_m);
                        }

                        // The server-format date is kept here; cancelEditMode redraws the label
                        // from it, and save falls back to it when no new date was picked.
                        patientUpdateData.setDob(data.ResultList[0].dateOfBirth);
                        patientUpdateData.setUsername(CommonApi.getCurrentLoggedInUser(getActivity().getApplicationContext()).UserName);
                        patientUpdateData.setEmail(data.ResultList[0].email);
                        patientUpdateData.setMobileNumber(data.ResultList[0].mobile);
                        // Taken from the loaded country so the change-mobile screen can check the
                        // length even if edit mode is never opened.
                        patientUpdateData.setMobileNumberLength(data.ResultList[0].country.mobileNumberLength);

                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        // On failure only the dialog is closed; the fields stay empty and no
                        // message is shown.
                        Dialogs.hideProgressDialog(pd);

                    }
                }

        );

        ivEditUserPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                // Passes the shared record itself; the target screen reads username, number and
                // area code from it.
                b.putSerializable("PATIENT_UPDATE", patientUpdateData);
                Utility.StartPage(ChangePatientPasswordFragment.class.getCanonicalName(), b);
            }
        });

        ivEditUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putSerializable("PATIENT_UPDATE", patientUpdateData);
                Utility.StartPage(ChangePatientUserNameFragment.class.getCanonicalName(), b);
            }
        });

        ivEditCancelProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time edit mode is entered the country list is fetched again, which restarts
                // the whole country-governorate-area chain.
                if(!isEdit) {
                    enableEditMode();
                    getCountryList();
                }
                else{
                    cancelEditMode();
                }
            }
        });

        ivOtherGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ivOtherGender shows the choice that is not selected, so a tap swaps the two
                // icons and flips gender between 1 and 2.
                if(isFemale)
                {
                    isFemale = false;
                    gender = 1;
                    ivCurrentGender.setImageResource(R.drawable.ic_user_profile_patient_m);
                    ivOtherGender.setImageResource(R.drawable.ic_user_profile_patient_f);
                }
                else
                {
                    isFemale = true;
                    gender = 2;
                    ivCurrentGender.setImageResource(R.drawable.ic_user_profile_patient_f);
                    ivOtherGender.setImageResource(R.drawable.ic_user_profile_patient_m);
                }
            }
        });

        ivEditMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("PATIENT_UPDATE", patientUpdateData);
                Utility.StartPage(ChangePatientMobileFragment.class.getCanonicalName(), b);

            }
        });

        ivEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("PATIENT_UPDATE", patientUpdateData);
                Utility.StartPage(ChangePatientEmailFragment.class.getCanonicalName(), b);
            }
        });

        dobField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateOfBirth();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check below runs even if an earlier one failed, so every missing field gets
                // its error mark in one pass.
                isEmpty = false;
                if(countryId == -1)
                {
                    isEmpty = true;
                    etCountry.setError(getString(R.string.this_field_is_required));
                }
                if(governorateId == -1)
                {
                    isEmpty = true;
                    etGovernorate.setError(getString(R.string.this_field_is_required));
                }
                // Area is not checked: a save without an area is allowed.
                if(etAddress.getText().toString().trim().isEmpty())
                {
                    isEmpty = true;
                    etAddress.setError(getString(R.string.this_field_is_required));
                }
                if(!isEmpty) {
                    // The id comes from the label filled by the profile response.
                    patientUpdateData.setId(tvPatientId.getText().toString().trim());
                    // birthDate is only set by onDateSet and is cleared by cancelEditMode, so null
                    // means the date was not changed in this session.
                    if(birthDate != null)
                        patientUpdateData.setDob(DateUtil.covertDateToJson(birthDate.getTime()));
                    patientUpdateData.setAddress(etAddress.getText().toString().trim());
                    tvAddress.setText(etAddress.getText().toString().trim());
                    patientUpdateData.setGender(gender);
                    HashMap<String, Object> dataMap = new HashMap<>();
                    // Current credentials are read again here rather than kept from load time, so
                    // a user name changed on another screen is used.
                    userLoginInfo user = CommonApi.getCurrentLoggedInUser(getActivity().getApplicationContext());
                    dataMap.put("authCode", CommonApi.getMD5AuthCode());
                    if(birthDate != null)
                        dataMap.put("DOB", DateUtil.covertDateToJson(birthDate.getTime()));
                    else
                        dataMap.put("DOB", patientUpdateData.getDob());
                    dataMap.put("Username", user.UserName);
                    // Username and Password of the stored login go into the update body alongside
                    // the profile fields.
                    dataMap.put("Password", user.Password);
                    dataMap.put("Gender", gender);
                    // The labels are updated before the server answers, so after a failed save
                    // they still show the new values once edit mode is closed.
                    if (countryId != -1) {
                        dataMap.put("CountryId", countryId);
                        tvCountry.setText(etCountry.getText().toString());
                    }
                    if (governorateId != -1) {
                        dataMap.put("GovernrateId", governorateId);
                        tvGovernorate.setText(etGovernorate.getText().toString());
                    }
                    // With no area chosen the area label keeps its old text and no "AreaId" is
                    // sent.
                    if (areaId != -1) {
                        dataMap.put("AreaId", areaId);
                        tvArea.setText(etArea.getText().toString());
                    }
                    dataMap.put("Address", etAddress.getText().toString().trim());

                    HashMap<String, Object> dataToPost = new HashMap<>();
                    // The whole update is nested as one JSON object under "UpdatedPatientDetails";
                    // the key spellings, such as "GovernrateId", are what the server receives.
                    dataToPost.put("UpdatedPatientDetails", new JSONObject(dataMap));
                    Type type = new TypeToken<APIResult<Boolean>>() {
                    }.getType();
                    // The same dialog used by the load request is shown again; both callbacks hide
                    // it.
                    Dialogs.showProgressDialog(pd);
                    ServiceController.<APIResult<Boolean>>executeRequest(
                            getActivity(),
                            new Constants().UPDATE_PATIENT_PROFILE_URL,
                            dataToPost,
                            type,
                            new GsonResponse<APIResult<Boolean>>() {
                                @Override
                                public void callbackSuccess(APIResult<Boolean> data) {
                                    if (!isAdded())
                                        return;
                                    Dialogs.hideProgressDialog(pd);
                                    // The server answers with a one-element Boolean array; only
                                    // true counts as success.
                                    if (data.ResultList[0]) {
                                        Toast.makeText(getActivity(), "Updated Successfully", Toast.LENGTH_SHORT).show();
                                        // On success edit mode is left, which also clears
                                        // birthDate and redraws the date label from
                                        // patientUpdateData.
                                        cancelEditMode();
                                    } else {
                                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void callbackFail(VolleyError error) {
                                    Dialogs.hideProgressDialog(pd);
                                }
                            }, Request.Method.POST

                    );
                }
            }
        });

        // These four icons start invisible, and enableEditMode and cancelEditMode change only
        // their enabled state and alpha, never their visibility.
        ivEditUserName.setVisibility(View.INVISIBLE);
        ivEditUserPassword.setVisibility(View.INVISIBLE);
        ivEditEmail.setVisibility(View.INVISIBLE);
        ivEditMobile.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Fades the fields that can't be edited here to 0.4 alpha, disables their icons, and swaps
     * each location label for its editable field.
     */
    private void enableEditMode()
    {
        isEdit = true;
        ivEditCancelProfile.setImageResource(R.drawable.ic_cancel_circle);

        mobileField.setAlpha(0.4f);
        emailField.setAlpha(0.4f);
        tvPatientId.setAlpha(0.4f);
        ivEditMobile.setEnabled(false);
        ivEditEmail.setEnabled(false);
        ivEditUserName.setEnabled(false);
        ivEditUserPassword.setEnabled(false);
        ivEditUserName.setAlpha(0.4f);
        ivEditUserPassword.setAlpha(0.4f);
        countryField.setVisibility(View.VISIBLE);
        govField.setVisibility(View.VISIBLE);
        areaField.setVisibility(View.VISIBLE);
        etAddress.setVisibility(View.VISIBLE);
        tvCountry.setVisibility(View.GONE);
        tvGovernorate.setVisibility(View.GONE);
        tvArea.setVisibility(View.GONE);
        tvAddress.setVisibility(View.GONE);
        ivEditAddress.setVisibility(View.VISIBLE);
        saveField.setVisibility(View.VISIBLE);
        // The second gender icon is shown only in edit mode, so gender can be toggled only there.
        ivOtherGender.setVisibility(View.VISIBLE);
        dobField.setEnabled(true);
    }

    /**
     * Reverses enableEditMode. The date label is redrawn from patientUpdateData, so a picked but
     * unsaved date disappears from the screen and is dropped. After a successful save it shows the
     * saved date.
     */
    private void cancelEditMode()
    {
        isEdit = false;
        // Drops any date picked but not saved, so the next save sends the stored date.
        birthDate = null;
        ivEditCancelProfile.setImageResource(R.drawable.ic_edit_circle);

        mobileField.setAlpha(1f);
        emailField.setAlpha(1f);
        tvPatientId.setAlpha(1f);
        ivEditMobile.setEnabled(true);
        ivEditEmail.setEnabled(true);
        ivEditUserName.setEnabled(true);
        ivEditUserPassword.setEnabled(true);
        ivEditUserName.setAlpha(1f);
        ivEditUserPassword.setAlpha(1f);
        countryField.setVisibility(View.GONE);
        govField.setVisibility(View.GONE);
        areaField.setVisibility(View.GONE);
        etAddress.setVisibility(View.GONE);
        tvCountry.setVisibility(View.VISIBLE);
        tvGovernorate.setVisibility(View.VISIBLE);
        tvArea.setVisibility(View.VISIBLE);
        tvAddress.setVisibility(View.VISIBLE);
        ivEditAddress.setVisibility(View.GONE);
        saveField.setVisibility(View.GONE);
        ivOtherGender.setVisibility(View.INVISIBLE);
        tvPatientDOB.setText(DateUtil.convertDateServerToString(patientUpdateData.getDob(), dateFormatter));
        dobField.setEnabled(false);
    }

    /**
     * Opens the picker on today's date; the choice is handled in onDateSet.
     */
    private void setDateOfBirth()
    {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(
                PatientProfileFragment.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Years run from 100 years before the current year up to the current year.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar cal = Calendar.getInstance();
        // The month is 0-based as in Calendar, so monthOfYear 2 with dayOfMonth 5 is formatted as
        // "05/03/" plus the year.
        cal.set(year, monthOfYear, dayOfMonth);
        Calendar today = Calendar.getInstance();
        // cal keeps the current time of day, so today itself is not after today and is accepted;
        // only a later day shows the message.
        if(cal.after(today))
        {

            Toast.makeText(getActivity(), getString(R.string.birth_date_validation_msg), Toast.LENGTH_SHORT).show();
        }
        else
        {
            tvPatientDOB.setText(dateFormatter.format(cal.getTime()));
            // Stored without a time of day; save converts it with DateUtil.covertDateToJson.
            birthDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        }

    }

    /**
     * The three default-row helpers add one placeholder with id -1 and must be called right after
     * the list is cleared so it sits at index 0.
     */
    private void setDefaultAreaSpinner() {
        Area area = new Area();
        area.name = getString(R.string.default_spinner_area);
        area.id = -1;
        areaList.add(area);
    }

    private void setDefaultGovSpinner() {
        Governorate gov = new Governorate();
        gov.name = getString(R.string.default_spinner_governorate);
        gov.id = -1;
        govList.add(gov);
    }

    private void setDefaultCountrySpinner() {
        Country country = new Country();
        country.name = getString(R.string.default_spinner_country);
        country.id = -1;
        countryList.add(country);
    }

    /**
     * Rebuilds countryList from scratch on each call, so repeated edit sessions don't pile up
     * rows.
     */
    private void getCountryList() {
        countryList.clear();
        setDefaultCountrySpinner();
        Type type = new TypeToken<APIResult<Country>>() {
        }.getType();
        // A fresh adapter per call; it is filled only in the success callback, from the whole list
        // including the placeholder.
        final ArrayAdapter<Country> dataAdapter = new ArrayAdapter <>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Dialogs.showProgressDialog(pd);
        ServiceController.<APIResult<Country>>executeRequest(
                getActivity().getApplicationContext(),
                new Constants().GetCountryList_URL,
                null,
                type,
                new GsonResponse<APIResult<Country>>() {
                    @Override
                    public void callbackSuccess(APIResult<Country> data) {
                        // Server rows are appended after the placeholder, so server row i sits at
                        // list and spinner position i + 1.
                        for (int i = 0; i < data.ResultList.length; i++)
                            countryList.add(data.ResultList[i]);

                        dataAdapter.addAll(countryList);
                        spinnerCountry.setAdapter(dataAdapter);
                        // setSelection fires the country listener, which loads governorates; this
                        // is the step that sets off the chain of requests.
                        spinnerCountry.setSelection(countryList.indexOf(country));
                        // This takes the first returned country's length. The selection listener
                        // overwrites it when it reports a real country.
                        patientUpdateData.setMobileNumberLength(data.ResultList[0].mobileNumberLength);
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                }

        );
    }

    /**
     * Fetches governorates for the current countryId and preselects the one kept in gov.
     */
    private void getGovList() {
        govList.clear();
        setDefaultGovSpinner();
        Type type = new TypeToken<APIResult<Governorate>>() {
        }.getType();
        final ArrayAdapter<Governorate> dataAdapter = new ArrayAdapter <>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        HashMap<String, String> dataMap = new HashMap<>();
        // The id is sent as a string request parameter, and the same goes for the area request.
        dataMap.put("CountryId", Integer.toString(countryId));
        Dialogs.showProgressDialog(pd);
        ServiceController.<APIResult<Governorate>>executeRequest(
                getActivity().getApplicationContext(),
                new Constants().GetGovernorateList_URL,
                dataMap,
                type,
                new GsonResponse<APIResult<Governorate>>() {
                    @Override
                    public void callbackSuccess(APIResult<Governorate> data) {
                        for (int i = 0; i < data.ResultList.length; i++)
                            govList.add(data.ResultList[i]);

                        dataAdapter.addAll(govList);
                        spinnerGov.setAdapter(dataAdapter);
                        // Selecting the kept governorate fires its listener, which in turn loads
                        // the areas.
                        spinnerGov.setSelection(govList.indexOf(gov));
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        // On failure the spinner gets an empty adapter and governorateId becomes
                        // -1, so save will mark the governorate field as required.
                        dataAdapter.clear();
                        spinnerGov.setAdapter(dataAdapter);
                        governorateId = -1;
                        Dialogs.hideProgressDialog(pd);
                    }
                }

        );
    }

    /**
     * Fetches areas for the current governorateId and preselects the one kept in area.
     */
    private void getAreaList() {
        areaList.clear();
        setDefaultAreaSpinner();
        Type type = new TypeToken<APIResult<Area>>() {
        }.getType();

        final ArrayAdapter<Area> dataAdapter = new ArrayAdapter <>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        HashMap<String, String> dataMap = new HashMap<>();
        // The parameter name here is "GovernorateID", spelled differently from the key used in the
        // save body.
        dataMap.put("GovernorateID", Long.toString(governorateId));
        Dialogs.showProgressDialog(pd);
        ServiceController.<APIResult<Area>>executeRequest(
                getActivity().getApplicationContext(),
                new Constants().GetAreaList_URL,
                dataMap,
                type,
                new GsonResponse<APIResult<Area>>() {
                    @Override
                    public void callbackSuccess(APIResult<Area> data) {
                        for (int i = 0; i < data.ResultList.length; i++)
                            areaList.add(data.ResultList[i]);

                        dataAdapter.addAll(areaList);
                        spinnerArea.setAdapter(dataAdapter);
                        // Last link of the chain; the area listener only sets etArea and areaId
                        // and starts no further request.
                        spinnerArea.setSelection(areaList.indexOf(area));
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        // As for governorates, the spinner gets the empty adapter, so no area of
                        // the previous governorate can be picked.
                        spinnerArea.setAdapter(dataAdapter);
                        Dialogs.hideProgressDialog(pd);
                    }
                }

        );
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_patient_profile);
    }
    /**
     * Creates the fragment with no arguments; all data is loaded in onCreateView.
     */
    public static PatientProfileFragment newInstance() {
        return new PatientProfileFragment();
    }

}
