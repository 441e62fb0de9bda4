/*
 * Collects a home visit request (patient name, mobile number, birth date, gender, visit date and
 * time, address, an optional country, governorate and area chain, map coordinates and photos) and
 * posts it as JSON to the server. onCreateView binds the views, starts the patient-title and
 * country requests and wires every listener. Choosing a country fetches its governorates, and
 * choosing a governorate fetches its areas; each list keeps a placeholder at index 0, so a spinner
 * position is also the list index. Photos come back through onActivityResult as URIs that are read
 * and Base64-encoded only when the form is submitted.
 */
package com.britelio.ldma.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.Area;
import com.britelio.ldma.models.BaseRequestHomeVisitResult;
import com.britelio.ldma.models.Country;
import com.britelio.ldma.models.Governorate;
import com.britelio.ldma.models.PatientTitles;
import com.britelio.ldma.models.SubmitHomeVisit;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenterAndPrefix;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the screen for the request and as the listener for the birth date dialog, whose choice
 * arrives in onDateSet.
 */
public class HomeVisitFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    private LinearLayout mHomeVisitLayout;
    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormatter, dateTimeFormatter;
    /**
     * birthDate stays null until onDateSet accepts a date, and onDateSet fills the birth date
     * field at the same time. visitDate starts at the moment the view is built and is replaced by
     * each accepted pick.
     */
    GregorianCalendar birthDate, visitDate;
    /**
     * etLong and etLat carry coordinates as text; only onActivityResult fills them, from the place
     * picker, and submit sends them only when both are non-empty.
     */
    EditText etPatientName, etMobileNumber, etDateOfBirth, etGender, etAddress, etVisitDate, et_country, et_governrate, et_area, etLong, etLat;
    TextView tv_mobile_prefix;
    Spinner spinnerCountry, spinnerGov, spinnerArea;
    ImageView ivLocationPicker;
    ArrayList<String> titles;
    /**
     * Form-wide failure flag: the submit handler resets it first, and any failed field check sets
     * it, so one bad field blocks the request.
     */
    boolean isEmpty = false;
    /**
     * -1 marks "nothing chosen" for these ids; the index-0 branches of the spinner listeners set
     * it, and submit leaves out any id still at -1.
     */
    int countryId;
    long governorateId, areaId;
    ProgressDialog pd;
    /**
     * Each list holds a placeholder at index 0 followed by server items, so position i in a
     * spinner maps straight to get(i).
     */
    ArrayList<Country> countryList;
    ArrayList<Governorate> govList;
    ArrayList<Area> areaList;
    /**
     * Indexed by the gender spinner position, so the order of this array must match the spinner's
     * entries.
     */
    String[] genders;
    AlertDialog.Builder alertDialogBuilder;
    //Camera
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 2;
    /**
     * Kept in step with the thumbnails in attachmentImages: the long-press delete removes the URI
     * at the thumbnail's child index, so both must be added in the same order.
     */
    private ArrayList<Uri> imagesUri = new ArrayList<Uri>();
    LinearLayout attachmentImages;
    //Location
    static final int PLACE_PICKER_REQUEST = 3;
    /**
     * Null until a country is chosen; it then sets the digit count that isValidNumber requires and
     * the number shown in the length error.
     */
    private Integer phoneNoLength = null;
    /**
     * Takes a picked date and time, moves it forward to now if it is in the past, then shows it
     * and stores it as visitDate.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            GregorianCalendar now = new GregorianCalendar();
            // A visit cannot be scheduled in the past
            if (date.before(now.getTime())) {
                // Example: picking 09:00 today at 10:30 puts 10:30 in the field and in visitDate.
                date.setTime(now.getTimeInMillis());
            }
            etVisitDate.setText(dateTimeFormatter.format(date.getTime()));
            visitDate = new GregorianCalendar();
            visitDate.setTime(date);
        }

        @Override
        public void onDateTimeCancel() {
        }
    };
    /**
     * Gives the fragment an empty arguments bundle; nothing is read from it here.
     */
    public static HomeVisitFragment newInstance() {
        HomeVisitFragment fragment = new HomeVisitFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HomeVisitFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mHomeVisitLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_visit, container, false);
        // One progress dialog is shared by every request; each request shows it, and both its
        // success and failure callbacks hide it.
        pd = new ProgressDialog(getActivity());
        ImageView cameraButton = mHomeVisitLayout.findViewById(R.id.imOpenCamera);
        Spinner mSpinnerGender = mHomeVisitLayout.findViewById(R.id.spinnerGender);
        // The compound input views expose their inner EditText as etEdittext and, for the mobile
        // field, the prefix label as tvPrefix.
        etPatientName = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etPatientName)).etEdittext;
        etVisitDate = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etDateTime)).etEdittext;
        etMobileNumber = ((EditTextWithLeftdrawableCenterAndPrefix) mHomeVisitLayout.findViewById(R.id.etMobileNumber)).etEdittext;
        tv_mobile_prefix = ((EditTextWithLeftdrawableCenterAndPrefix) mHomeVisitLayout.findViewById(R.id.etMobileNumber)).tvPrefix;
        // The prefix shows the chosen country's area code, which the country listener writes into
        // it.
        tv_mobile_prefix.setEnabled(true);
        etDateOfBirth = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etBirthDate)).etEdittext;
        etAddress = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etAddress)).etEdittext;
        etGender = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etGender)).etEdittext;
        et_country = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.et_country)).etEdittext;
        et_governrate = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.et_governrate)).etEdittext;
        et_area = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.et_area)).etEdittext;
        etLong = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etLongitude)).etEdittext;
        etLat = ((EditTextWithLeftdrawableCenter) mHomeVisitLayout.findViewById(R.id.etLatitude)).etEdittext;
        spinnerCountry = mHomeVisitLayout.findViewById(R.id.spinnerCountry);
        spinnerGov = mHomeVisitLayout.findViewById(R.id.spinnerGov);
        spinnerArea = mHomeVisitLayout.findViewById(R.id.spinnerArea);
        attachmentImages = mHomeVisitLayout.findViewById(R.id.attachment_images);
        // Each placeholder is added before any adapter or request exists, so index 0 is always
        // present when results are appended after it.
        countryList = new ArrayList<>();
        setDefaultCountrySpinner();
        govList = new ArrayList<>();
        setDefaultGovSpinner();
        areaList = new ArrayList<>();
        setDefaultAreaSpinner();
        // The read-only text fields only forward clicks to their spinners; the spinner listeners
        // write the chosen name back into these fields.
        et_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCountry.performClick();
            }
        });
        et_governrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerGov.performClick();
            }
        });
        et_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerArea.performClick();
            }
        });

        ivLocationPicker = mHomeVisitLayout.findViewById(R.id.iv_location_picker);
        // On a device without a camera the button gets no listener, so neither the camera nor the
        // gallery path can be opened from it.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            cameraButton.setClickable(false);
        else
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The five-photo limit is checked before permission, so a full list shows the
                    // message without asking for anything.
                    if(imagesUri.size() == 5) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.ask_doctor_question_images_validation_msg), Toast.LENGTH_SHORT).show();
                    }
                    else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    else
                        selectImage();
                }
            });

        ivLocationPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen place comes back in onActivityResult under PLACE_PICKER_REQUEST. If
                // Play services can't build the intent, the error is only logged and nothing
                // opens.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        titles = new ArrayList<>();
        Dialogs.showProgressDialog(pd);
        // Fetches the patient titles and appends their names, in server order, to the titles list
        // and its adapter.
        ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().GetPatientTitles_URL, null,
                PatientTitles[].class, new GsonResponse<PatientTitles[]>() {
                    @Override
                    public void callbackSuccess(PatientTitles[] response) {
                        for (int i = 0; i < response.length; i++) {
                            titles.add(response[i].name);
                        }
                        dataAdapter.addAll(titles);
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                }
        );
        //Set Spinner Gender
        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpinnerGender.performClick();
            }
        });
        genders = getResources().getStringArray(R.array.gender_entries);
        // Copies the label at the selected position into the gender field, which submit sends as
        // the gender text.
        mSpinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                etGender.setText(genders[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button submitBtn = mHomeVisitLayout.findViewById(R.id.btnSubmit);
        submitBtn.setTransformationMethod(null);

        // The birth date format is fixed to Locale.US digits; the visit format uses the device
        // locale, and both put day before month, then a four-digit year.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        dateTimeFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        etDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateOfBirth();
            }
        });
        // Filling the visit field with the current time at startup lets a form be sent without
        // ever opening the visit picker.
        visitDate = new GregorianCalendar();
        etVisitDate.setText(dateTimeFormatter.format(visitDate.getTime()));
        etVisitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a picker dialog for the visit date and time; its callback writes both the
                // field and visitDate.
                SublimePickerFragment pickerFrag = new SublimePickerFragment();
                pickerFrag.setCallback(new SublimePickerFragment.Callback() {
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute, SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                        GregorianCalendar date = new GregorianCalendar();
                        GregorianCalendar selectedDateTime = new GregorianCalendar();
                        // Builds the visit moment from the picked day plus the picked hour and
                        // minute. Seconds and milliseconds stay at the moment this calendar was
                        // created, and the SECOND value later goes to the server.
                        selectedDateTime.set(selectedDate.getFirstDate().get(Calendar.YEAR), selectedDate.getFirstDate().get(Calendar.MONTH),
                                selectedDate.getFirstDate().get(Calendar.DATE), hourOfDay, minute);
                        // A moment earlier than now becomes now, the same rule the slide listener
                        // applies.
                        if(selectedDateTime.before(date)) {
                            selectedDateTime = date;
                        }
                        etVisitDate.setText(dateTimeFormatter.format(selectedDateTime.getTime()));
                        visitDate = new GregorianCalendar();
                        visitDate.setTime(selectedDateTime.getTime());
                    }
                });
                // Options ----------------
                Pair<Boolean, SublimeOptions> optionsPair = getOptions();

                Bundle bundle = new Bundle();
                bundle.putParcelable("SUBLIME_OPTIONS", optionsPair.second);
                pickerFrag.setArguments(bundle);

                pickerFrag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                pickerFrag.show(getActivity().getSupportFragmentManager(), "SUBLIME_PICKER");
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEmpty = false;
                // An empty number is reported first; otherwise the length rule applies only after
                // a country has set phoneNoLength. Example: with length 10, "12345" fails and the
                // error reads the message followed by " 10".
                if (etMobileNumber.getText().toString().trim().equals("")) {
                    isEmpty = true;
                    etMobileNumber.setError(getString(R.string.please_fill_missed_data));
                }
                else if(!isValidNumber(etMobileNumber.getText().toString().trim()) && phoneNoLength != null) {
                    isEmpty = true;
                    etMobileNumber.setError(getString(R.string.mobile_no_length_error_msg) + " " + Integer.toString(phoneNoLength));
                }
                if (etPatientName.getText().toString().trim().equals("")) {
                    isEmpty = true;
                    etPatientName.setError(getString(R.string.please_fill_missed_data));
                }
                if (etVisitDate.getText().toString().trim().equals("")) {
                    isEmpty = true;
                    etVisitDate.setError(getString(R.string.please_fill_missed_data));
                }
                if (etDateOfBirth.getText().toString().trim().equals("")) {
                    isEmpty = true;
                    etDateOfBirth.setError(getString(R.string.please_fill_missed_data));
                }
                // Keeps the birth date error in step with the field: an empty text shows the error
                // again, and any text clears it.
                etDateOfBirth.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (etDateOfBirth.getText().toString().trim().equals("")) {
                            isEmpty = true;
                            etDateOfBirth.setError(getString(R.string.please_fill_missed_data));
                        } else {
                            etDateOfBirth.setError(null);
                        }
                    }
                });

                // Birth date and visit date are turned into server strings only after every check
                // passed, so birthDate has been set by then.
                if (!isEmpty) {
                    // Calendar months start at 0, hence the +1: MONTH 2 is sent as "3". Hour,
                    // minute and second go along as separate strings for the visit date only.
                    String strVisitDate = DateUtil.covertDateToStringForServer(Integer.toString(visitDate.get(GregorianCalendar.YEAR)),
                            Integer.toString(visitDate.get(GregorianCalendar.MONTH) + 1), Integer.toString(visitDate.get(GregorianCalendar.DAY_OF_MONTH)),
                            Integer.toString(visitDate.get(GregorianCalendar.HOUR_OF_DAY)), Integer.toString(visitDate.get(GregorianCalendar.MINUTE)), Integer.toString(visitDate.get(GregorianCalendar.SECOND)));
                    String strBirthDate = DateUtil.covertDateToStringForServer(Integer.toString(birthDate.get(GregorianCalendar.YEAR)),
                            Integer.toString(birthDate.get(GregorianCalendar.MONTH) + 1), Integer.toString(birthDate.get(GregorianCalendar.DAY_OF_MONTH)));
                    SubmitHomeVisit submitHomeVisit = new SubmitHomeVisit();
                    HashMap<String, String> commonParams = new HashMap<>();
                    // The shared request parameters are built only to copy out the auth code.
                    CommonApi.addCommonParams(commonParams);
                    submitHomeVisit.authCode = commonParams.get("authCode");
                    submitHomeVisit.patientName = etPatientName.getText().toString();
                    submitHomeVisit.visitDate = strVisitDate;
                    submitHomeVisit.dob = strBirthDate;
                    submitHomeVisit.gender = etGender.getText().toString();
                    submitHomeVisit.phone = etMobileNumber.getText().toString();
                    // Optional fields: address goes only when typed, each location id only when
                    // not -1, and coordinates only when both are present.
                    if (!etAddress.getText().toString().isEmpty()) {
                        submitHomeVisit.address = etAddress.getText().toString();
                    }
                    if (countryId != -1) {
                        submitHomeVisit.countryId = String.valueOf(countryId);
                    }
                    if(governorateId != -1) {
                        submitHomeVisit.govId = String.valueOf(governorateId);
                    }
                    if(areaId != -1) {
                        submitHomeVisit.areaId = String.valueOf(areaId);
                    }
                    if(!etLong.getText().toString().isEmpty() && !etLat.getText().toString().isEmpty()) {
                        submitHomeVisit.longitude = String.valueOf(etLong.getText().toString());
                        submitHomeVisit.latitude = String.valueOf(etLat.getText().toString());
                    }

                    List<String> attachmentsFiles = new ArrayList<>();
                    List<String> attachmentsExtentions = new ArrayList<>();
                    // Every stored photo is read from disk now; URIs whose text holds "http:" are
                    // skipped and not attached.
                    for (Uri uri: imagesUri) {
                        if(uri.toString().contains("http:"))
                            continue;
                        // getMimeType yields a file extension such as "jpg", which is sent
                        // alongside the file at the same index.
                        String imageType = getMimeType(getActivity(), uri);
                        String imagePath = getRealPathFromURI(getActivity(), uri);
                        String imageString = getImageAsBase64(imagePath);
                        // A photo that can't be read any more stops the submit, rather than
                        // going without it
                        if (imageString == null) {
                            Toast.makeText(getActivity(), getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        attachmentsFiles.add(imageString);
                        attachmentsExtentions.add(imageType);
                    }
                    // Both arrays are filled in the same loop, so entry i of the extensions
                    // describes entry i of the Base64 files; they are set only when at least one
                    // photo was read.
                    if (attachmentsFiles.size() > 0) {
                        submitHomeVisit.Attachments = attachmentsFiles.toArray(new String[attachmentsFiles.size()]);
                        submitHomeVisit.AttachmentsExtention = attachmentsExtentions.toArray(new String[attachmentsFiles.size()]);
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    // The whole request object is serialised to JSON and sent as a single
                    // "parameter" entry of the body.
                    String json = SubmitHomeVisit.fromObjectToJson(submitHomeVisit);
                    try {
                        params.put("parameter", new JSONObject(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Dialogs.showProgressDialog(pd);
                    // Posts the request; on success the popup shows the ticket returned by the
                    // server, and on failure only the progress dialog is closed.
                    ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().RequestHomeVisit_URL, params,
                            BaseRequestHomeVisitResult.class, new GsonResponse<BaseRequestHomeVisitResult>() {
                                @Override
                                public void callbackSuccess(BaseRequestHomeVisitResult response) {
                                    Dialogs.hideProgressDialog(pd);
                                    //Show Pop Up
                                    Dialogs.showOkDialog(getActivity(), String.format(getString(R.string.home_visit_msg_success), response.requestHomeVisitResult.patientTicket));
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
        // Position 0 is the placeholder: it clears the lower levels, resets all three ids to -1
        // and empties both lower lists. Any other position takes the country's id, area code and
        // phone length, then reloads governorates.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 0) {
                    et_country.setText(getString(R.string.default_spinner_country));
                    et_governrate.getText().clear();
                    et_area.getText().clear();
                    countryId = -1;
                    governorateId = -1;
                    areaId = -1;
                    govList.clear();
                    areaList.clear();
                    // Their pickers drop the old entries too, which these lists no longer hold
                    spinnerGov.setAdapter(null);
                    spinnerArea.setAdapter(null);
                } else {
                    // Both the dial prefix and the required digit count change with the country,
                    // so a number typed earlier is rechecked against the new length on submit.
                    et_country.setText(countryList.get(i).name);
                    countryId = countryList.get(i).id;
                    tv_mobile_prefix.setText(countryList.get(i).areaCode);
                    phoneNoLength = countryList.get(i).phoneNumberLength;
                    et_governrate.getText().clear();
                    et_area.getText().clear();
                    govList.clear();
                    areaList.clear();
                    getGovList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerGov.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 clears the area level; any other position stores the governorate id
                // and loads its areas.
                if(i == 0) {
                    et_governrate.setText(getString(R.string.default_spinner_governorate));
                    governorateId = -1;
                    areaId = -1;
                    areaList.clear();
                    // The area picker and field drop the old entries too, which areaList no
                    // longer holds
                    spinnerArea.setAdapter(null);
                    et_area.getText().clear();
                } else {
                    et_governrate.setText(govList.get(i).name);
                    governorateId = govList.get(i).id;
                    areaList.clear();
                    et_area.getText().clear();
                    getAreaList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 leaves areaId at -1, so no area is sent; otherwise the chosen area's
                // id is stored.
                if(i == 0) {
                    et_area.setText(getString(R.string.default_spinner_area));
                    areaId = -1;
                } else {
                    et_area.setText(areaList.get(i).name);
                    areaId = areaList.get(i).id;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        getCountryList();
        return mHomeVisitLayout;
    }

    /**
     * Builds a regex whose lookahead demands exactly the given length and whose body allows digits
     * only; with no country set, the length is 20. Example with length 10: "0123456789" passes,
     * while "012345678" (9 digits) and "01234a6789" fail.
     */
    private boolean isValidNumber(String mobile) {
        int length = 20;
        if(phoneNoLength != null) {
            length = phoneNoLength;
        }
        Pattern p = Pattern.compile("^(?=.{"+Integer.toString(length)+"}$)[0-9]+$");
        Matcher m = p.matcher(mobile);
        if (m.find()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Appends the server countries after the placeholder, then attaches the adapter; the country
     * spinner has no adapter until this response arrives.
     */
    private void getCountryList() {
        Type type = new TypeToken<APIResult<Country>>() {
        }.getType();
        ArrayAdapter<Country> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().GetCountryList_URL, null,
                type, new GsonResponse<APIResult<Country>>() {
                    @Override
                    public void callbackSuccess(APIResult<Country> response) {
                        // The response's ResultList is copied in order, so list positions follow
                        // the server's order starting at 1.
                        for (int i = 0; i < response.ResultList.length; i++) {
                            countryList.add(response.ResultList[i]);
                        }
                        dataAdapter.addAll(countryList);
                        spinnerCountry.setAdapter(dataAdapter);
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });
    }

    /**
     * Clears the list, puts the placeholder back and attaches the still-empty adapter, so the old
     * governorates vanish while the request for CountryId runs. On success the adapter gets the
     * whole list, placeholder included.
     */
    private void getGovList() {
        govList.clear();
        setDefaultGovSpinner();
        Type type = new TypeToken<APIResult<Governorate>>() {
        }.getType();
        ArrayAdapter<Governorate> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGov.setAdapter(dataAdapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("CountryId", Integer.toString(countryId));
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().GetGovernorateList_URL, params,
                type, new GsonResponse<APIResult<Governorate>>() {
                    @Override
                    public void callbackSuccess(APIResult<Governorate> response) {
                        for (int i = 0; i < response.ResultList.length; i++) {
                            govList.add(response.ResultList[i]);
                        }
                        // The adapter gets the full list, placeholder first, so its positions
                        // match govList and the spinner listener can index it directly.
                        dataAdapter.addAll(govList);
                        spinnerGov.setAdapter(dataAdapter);
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });
    }

    /**
     * Same pattern as getGovList, one level down: reset to the placeholder, show an empty picker,
     * then fill it with the areas of governorateId, sent as a long.
     */
    private void getAreaList() {
        areaList.clear();
        setDefaultAreaSpinner();
        Type type = new TypeToken<APIResult<Area>>() {
        }.getType();
        ArrayAdapter<Area> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(dataAdapter);
        HashMap<String, String> params = new HashMap<>();
        params.put("GovernorateID", Long.toString(governorateId));
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().GetAreaList_URL, params,
                type, new GsonResponse<APIResult<Area>>() {
                    @Override
                    public void callbackSuccess(APIResult<Area> response) {
                        for (int i = 0; i < response.ResultList.length; i++) {
                            areaList.add(response.ResultList[i]);
                        }
                        dataAdapter.addAll(areaList);
                        spinnerArea.setAdapter(dataAdapter);
                        Dialogs.hideProgressDialog(pd);
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                    }
                });
    }

    /**
     * Handles three results: a picked place sets the coordinates; a camera or gallery result adds
     * a round 100 dp thumbnail and its URI. Example: at density 2.0, 100 dp is 200 px and the 2 dp
     * border is 4 px.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, getActivity());
                LatLng latLng = place.getLatLng();
                String toastMsg = String.format("Place: %s, Lat: %s, Long: %s", place.getName(), latLng.latitude, latLng.longitude);
                Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_LONG).show();
                etLong.setText(String.valueOf(latLng.longitude));
                etLat.setText(String.valueOf(latLng.latitude));
            }
        } else {
            int dimensionInDp = 100;
            Resources r = getActivity().getResources();
            int dimensionInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, r.getDisplayMetrics());
            CircleImageView imageV = new CircleImageView(getActivity().getApplicationContext());
            Dialogs.setOnLongClickListener(imageV, getActivity(), new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //Delete operation
                    imagesUri.remove(attachmentImages.indexOfChild(v));
                    attachmentImages.removeView(v);
                    return true;
                }
            });
            //Set Layout Params
            imageV.setLayoutParams(new ViewGroup.LayoutParams(dimensionInPx, dimensionInPx));
            imageV.setBorderWidth((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, r.getDisplayMetrics())));
            imageV.setBorderColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.nav_drawer_bg));
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
                // Without an output URI the camera returns a small bitmap in the "data" extra; it
                // is saved to the media store to get a URI that submit can read again.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                Uri uri = getImageUri(getActivity().getApplicationContext(), imageBitmap);
                imagesUri.add(uri);
                imageV.setImageBitmap(imageBitmap);
                imageV.setPadding(0, 0, 5, 0);
                attachmentImages.addView(imageV);
            } else if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == Activity.RESULT_OK) {
                // A gallery pick is already a content URI, so it is stored as is and read at
                // submit time.
                Uri selectedImage = data.getData();
                imageV.setImageURI(selectedImage);
                imageV.setPadding(0, 0, 5, 0);
                attachmentImages.addView(imageV);
                imagesUri.add(selectedImage);
            }
        }
    }

    /**
     * The placeholders set only a name; their ids are never read, because index 0 is handled apart
     * in each spinner listener.
     */
    private void setDefaultAreaSpinner() {
        Area area = new Area();
        area.name = getString(R.string.default_spinner_area);
        areaList.add(area);
    }

    private void setDefaultGovSpinner() {
        Governorate governorate = new Governorate();
        governorate.name = getString(R.string.default_spinner_governorate);
        govList.add(governorate);
    }

    private void setDefaultCountrySpinner() {
        Country country = new Country();
        country.name = getString(R.string.default_spinner_country);
        countryList.add(country);
    }

    /**
     * A future day is refused with a message, and the field and birthDate stay as they were. Today
     * passes, because this calendar keeps the current time and was created before the comparison
     * calendar.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        Calendar today = Calendar.getInstance();
        if(calendar.after(today)) {
            Toast.makeText(getActivity(), getString(R.string.birth_date_validation_msg), Toast.LENGTH_SHORT).show();
        } else {
            etDateOfBirth.setText(dateFormatter.format(calendar.getTime()));
            // birthDate holds the day at midnight; only year, month and day are sent.
            birthDate = new GregorianCalendar(year, month, day);
        }
    }

    /**
     * Opens at today and limits the years to the last hundred up to the current one, so older
     * birth years can't be picked.
     */
    private void setDateOfBirth() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
    }

    static final String DATEPICKER_TAG = "datepicker";

    /**
     * Assumes the host activity is a BaseAppCompatActivity with an action bar, since it is cast
     * before the title is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section14));
    }

    //Open Camera or Gallery
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Library",
                "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickPhoto.setType("image/*");
                    startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), REQUEST_IMAGE_GALLERY);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    /**
     * The camera starts only when some app can handle the capture intent; otherwise the tap does
     * nothing.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Saves the bitmap through the media store under the title "Title" and parses the returned
     * location into a URI.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Code 0 is the storage request made by the camera button; a grant goes straight on to the
     * photo choice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
            }
        }
    }

    /**
     * Returns a file extension, not a MIME type: for content URIs it maps the resolver's type
     * back, so "image/png" gives "png"; for other URIs it takes the extension from the path.
     */
    public String getMimeType(Context context, Uri uri) {

        String extension;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));

        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

        }

        return extension;
    }

    /**
     * For content URIs it queries the media DATA column and reads the first row's file path,
     * closing the cursor in every case; for any other scheme it returns the URI's own path.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return contentUri.getPath();
        }
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and returns it as Base64. The DEFAULT flag
     * wraps the output with line breaks. Returns null when there is no file to open.
     */
    private String getImageAsBase64(String imagePath) {
        InputStream inputStream = null;
        if (imagePath == null)
            return null;
        try {
            inputStream = new FileInputStream(new File(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] bytes;
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bytes = output.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
    /**
     * Enables the date and time pickers with the date page shown first, and turns off range
     * picking so one day is returned.
     */
    private Pair<Boolean, SublimeOptions> getOptions() {
        SublimeOptions options = new SublimeOptions();
        int displayOptions = 0;

        displayOptions |= SublimeOptions.ACTIVATE_DATE_PICKER;
        options.setPickerToShow(SublimeOptions.Picker.DATE_PICKER);
        displayOptions |= SublimeOptions.ACTIVATE_TIME_PICKER;

        options.setDisplayOptions(displayOptions);

        boolean canPickDateRange = true;
        options.setCanPickDateRange(false);
        return new Pair<>(canPickDateRange, options);
    }
}
