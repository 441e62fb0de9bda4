/*
 * Shows the user's results as a paged list with a date and patient-name search. On view creation
 * it asks the server for the stored user's profile: success loads the first page of grouped
 * results through get_results, and failure falls back to rows kept in the local database through
 * get_cached. Each page of 30 is appended to an accumulated list and the adapter is rebuilt over
 * the whole list. The PagingListView listener calls addItems for the next page only while the last
 * page was full. A search resets paging to page 1, and its filters are sent with every later page.
 */
package com.britelio.ldma.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.ResultListColoredAdapter;
import com.britelio.ldma.adapters.resultListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.pdfHTTPAsyncTask;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.resultListDataSource;
import com.britelio.ldma.models.GroupedResultList;
import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.FileHandler;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.britelio.ldma.views.PagingListView;
import com.britelio.ldma.views.PagingListViewListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ResultListFragment extends BaseFragment {
    pdfHTTPAsyncTask HttpAsyncTask;
    /**
     * PDF_path and result_list_item are written by ResultListItemClickListener on each stored-row
     * tap and read back in onRequestPermissionsResult.
     */
    String PDF_path;
    result_list_items result_list_item;
    ProgressDialog pd;
    PagingListView result_list_view;
    /**
     * One-based index of the last page requested. addItems increments it before each request, and
     * a new search or the unfiltered reload sets it back to 1.
     */
    private int mIndex = 1;
    /**
     * Server-format filter values sent again with every later page by addItems; empty strings mean
     * no filter. start_str and end_str hold the same dates in day-month-year form for the range
     * check.
     */
    String SEARCH_START_DATE = "";
    String SEARCH_END_DATE = "";
    String PATIENT_NAME = "";
    /**
     * testListItems is the last flat batch received and allResultListItems is everything shown so
     * far; the grouped pair below uses the same split. The size of the last batch decides whether
     * the pager asks for more.
     */
    List<result_list_items> testListItems = new ArrayList<result_list_items>();
    List<result_list_items> allResultListItems = new ArrayList<result_list_items>();
    List<GroupedResultList> groupedResultListItems = new ArrayList<GroupedResultList>();
    List<GroupedResultList> allGroupedResultListItems = new ArrayList<GroupedResultList>();
    ImageView ivStartDate;
    TextView tvStartDateDay;
    TextView tvStartDateNumber;
    TextView tvStartDateMonthYear;
    TextView tvEndDateDay;
    TextView tvEndDateNumber;
    TextView tvEndDateMonthYear;
    LinearLayout startDate;
    LinearLayout endDate;
    EditText etFrom;
    EditText etTo;
    String start_str;
    String end_str;
    EditText paient_et;
    TextView start_tv_obj;
    TextView end_tv_obj;
    View mFragment;

    /**
     * Holder for the text parts of one calendar date, filled by getDateFormatted. The day and
     * month numbers carry no leading zero.
     */
    private class FormattedDate {

        public String mDayNumber;
        public String mDayText;
        public String mMonthNumber;
        public String mMonthText;
        public String mYear;

        public FormattedDate(String mDayNumber, String mDayText, String mMonthNumber, String mMonthText, String mYear) {
            this.mDayNumber = mDayNumber;
            this.mDayText = mDayText;
            this.mMonthNumber = mMonthNumber;
            this.mMonthText = mMonthText;
            this.mYear = mYear;

        }

    }

    public static ResultListFragment newInstance() {
        return new ResultListFragment();
    }

    /**
     * Calendar.MONTH is zero-based, so one is added, giving "3" for March. The weekday comes from
     * DAY_OF_WEEK as an English name, and the short month name comes from an MMM pattern in the
     * default locale.
     */
    public FormattedDate getDateFormatted(Calendar calendar) {

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String monthNumber = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String dayString = null;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayString = "Sunday";
                break;
            case Calendar.MONDAY:
                dayString = "Monday";
                break;
            case Calendar.TUESDAY:
                dayString = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayString = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayString = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayString = "Friday";
                break;
            case Calendar.SATURDAY:
                dayString = "Saturday";
                break;
        }

        String monthString = new SimpleDateFormat("MMM").format(calendar.getTime());

        return new FormattedDate(day, dayString, monthNumber, monthString, year);

    }

    public ResultListFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the options menu here is what makes onCreateOptionsMenu add the search action.
        setHasOptionsMenu(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a BaseAppCompatActivity, or the cast throws.
        BaseAppCompatActivity baseAppCompatActivity = (BaseAppCompatActivity) getActivity();
        baseAppCompatActivity.getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragment = inflater.inflate(R.layout.activity_result_list, container, false);


        pd = new ProgressDialog(getActivity());
        result_list_view = (PagingListView) mFragment.findViewById(R.id.result_list);

        // The stored User_Profile JSON supplies the user id for the profile request. That
        // request's outcome decides between live and stored results.
        userLoginInfo obj_userLoginInfo = userLoginInfo.fromJsonToObject(DataController.getValue(Utility.getApplicationContext(), "User_Profile"), userLoginInfo.class);

        HashMap<String, String> passedparam = new HashMap<String, String>();
        passedparam.put("userId", Integer.toString(obj_userLoginInfo.id));
        // The dialog stays up until one of the two callbacks hides it.
        Dialogs.showProgressDialog(pd);

        ServiceController.executeRequest(Utility.getApplicationContext(),
                new Constants().GetUserbyId_URL, passedparam,
                userLoginInfo.class, new GsonResponse<userLoginInfo>() {
                    public void callbackSuccess(userLoginInfo obj_userLoginInfo) {
                        // Only a "200" status goes on to load the live list through get_results.
                        if (obj_userLoginInfo.ResponseStatusCode.equals("200")) {

                            // Get result list version from web response
                            DataController.saveCurrentVersionForResultList(Utility.getApplicationContext(), obj_userLoginInfo);
                            int result_list_version = obj_userLoginInfo.ResultVersion;
                            String result_list_version_str = DataController.getValue(Utility.getApplicationContext(), "CURRENT_LOADED_RESULT_VERSION");
                            int current_result_list_version = Integer.parseInt(result_list_version_str);

                            Dialogs.hideProgressDialog(pd);
                            get_results();
                        }
                    }

                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                        // Without a server answer, the list shows the rows kept in
                        // resultListDataSource, and row taps then open PDFs.
                        get_cached();
                    }
                });


        result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stored row, shown after a network failure, is one result: its PDF opens.
                // Grouped rows open all of their result URLs in one pager.
                if (parent.getItemAtPosition(position) instanceof result_list_items) {
                    new ResultListItemClickListener(ResultListFragment.this, pd).onItemClick(parent, view, position, id);
                    return;
                }
                GroupedResultList groupedResultList = (GroupedResultList) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // resultsUrls is copied into an ArrayList because a Bundle stores string lists as
                // ArrayList. It is passed under the key "urls".
                bundle.putStringArrayList("urls", new ArrayList<>(Arrays.asList(groupedResultList.resultsUrls)));
                Utility.StartPage(WebViewPagerFragment.class.getCanonicalName(), bundle);
            }
        });

        return mFragment;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 reopens the PDF of the last tapped stored row. It uses PDF_path and
        // result_list_item set by ResultListItemClickListener, so a row must have been tapped
        // first. grantResults is not examined.
        switch (requestCode) {
            case 1:
                FileHandler.openPDF("result_", PDF_path, getActivity(), null, result_list_item.getId(), pd);
                break;
            default:
                break;
        }
    }

    /**
     * Requests the page at mIndex with empty filters, page size 30 and the authentication
     * parameters added by CommonApi. mIndex is not reset here: it starts at 1 on first load, and
     * the search dialog sets it to 1 before calling.
     */
    public void get_results() {
        HashMap<String, String> paramsToRequest = new HashMap<String, String>();

        paramsToRequest.put("dateFrom", "");
        paramsToRequest.put("dateTo", "");
        paramsToRequest.put("patientName", "");
        paramsToRequest.put("pageSize", Integer.toString(30));
        paramsToRequest.put("pageIndex", Integer.toString(mIndex));

        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), paramsToRequest);

        ServiceController.executeRequest(Utility.getApplicationContext(),
                new Constants().RequestUserResults_URL, paramsToRequest,
                GroupedResultList[].class, new GsonResponse<GroupedResultList[]>() {
                    public void callbackSuccess(GroupedResultList[] groupedResultListItems) {
                        // The page replaces the last-page list and is appended to the accumulated
                        // list, which is what the adapter shows.
                        ResultListFragment.this.groupedResultListItems = new ArrayList<GroupedResultList>(Arrays.asList(groupedResultListItems));
                        allGroupedResultListItems.addAll(ResultListFragment.this.groupedResultListItems);
                        reloadGroupedData();
                        // The loaded result version is recorded once the end of the list is in
                        // view. A full page of 30 with a normal status leaves it unrecorded
                        // because more may follow. A page of 12, an empty page, or a first row
                        // with status "400" records it.
                        if (groupedResultListItems.length > 0 && !groupedResultListItems[0].ResponseStatusCode.equals("400")) {
                            if (groupedResultListItems.length != 30) {
                                DataController.updateCurrentLoadedVersionForResultList(Utility.getApplicationContext());
                            }
                        } else {
                            DataController.updateCurrentLoadedVersionForResultList(Utility.getApplicationContext());
                        }
                        // The pager is installed even after an empty page; hasMore then sees size
                        // 0 and reports false.
                        setGroupedResultListPager();
                    }

                    public void callbackFail(VolleyError error) {
                    }

                });

    }

    /**
     * Each call builds a new adapter over the whole accumulated grouped list, so the view shows
     * every page fetched so far. Calls made while the fragment has no activity are ignored.
     */
    private void reloadGroupedData() {
        if (getActivity() != null) {
            ResultListColoredAdapter obj_ResultListColoredAdapter = new ResultListColoredAdapter(getActivity().getApplicationContext(), allGroupedResultListItems.toArray(new GroupedResultList[allGroupedResultListItems.size()]));
            result_list_view.setAdapter(obj_ResultListColoredAdapter);
        }
    }

    /**
     * Same as reloadGroupedData but for flat result rows. It is called from this class's cached
     * path and from the callback classes in this package.
     */
    final void reloadData() {
        if (getActivity() != null) {
            resultListAdapter obj_resultListAdapter = new resultListAdapter(getActivity().getApplicationContext(), allResultListItems.toArray(new result_list_items[allResultListItems.size()]));
            result_list_view.setAdapter(obj_resultListAdapter);
        }
    }

    /**
     * Loads every stored row, treats it as the last batch and appends it. The flat pager therefore
     * offers more only when exactly 30 rows were stored.
     */
    public void get_cached() {
        List<result_list_items> result_list_items = new resultListDataSource(Utility.getApplicationContext()).getAllItems();
        result_list_items[] array_result_list_items = result_list_items.toArray(new result_list_items[result_list_items.size()]);
        testListItems = result_list_items;
        allResultListItems.addAll(testListItems);
        reloadData();
        setResultListPager();
    }

    /**
     * Flat pager: hasMore is true only while the last flat batch held exactly the page size of 30.
     * Loading more goes through addItems.
     */
    final void setResultListPager() {
        result_list_view.setPagingListViewListener(new PagingListViewListener() {
            @Override
            public void startLoadMore() {
                addItems();
            }

            @Override
            public boolean hasMore() {
                return testListItems.size() == 30;
            }
        });
    }

    /**
     * Fetches the next page. mIndex is incremented before the request, so from page 1 the next
     * call asks for page 2. The current search filters are sent again so later pages match the
     * first.
     */
    private void addItems() {

        mIndex++;

        HashMap<String, String> paramsToRequest = new HashMap<String, String>();

        paramsToRequest.put("dateFrom", SEARCH_START_DATE);
        paramsToRequest.put("dateTo", SEARCH_END_DATE);
        paramsToRequest.put("patientName", PATIENT_NAME);
        paramsToRequest.put("pageSize", Integer.toString(30));
        paramsToRequest.put("pageIndex", Integer.toString(mIndex));

        CommonApi.addAuthenticationParams(Utility.getApplicationContext(), paramsToRequest);

        ServiceController.executeRequest(Utility.getApplicationContext(),
                new Constants().RequestUserResults_URL, paramsToRequest,
                GroupedResultList[].class, new GsonResponse<GroupedResultList[]>() {
                    public void callbackSuccess(GroupedResultList[] groupedResultListItems) {
                        // Only a non-empty page replaces the last-page list and is appended; the
                        // pager is reinstalled in both cases.
                        if (groupedResultListItems.length > 0) {
                            ResultListFragment.this.groupedResultListItems = new ArrayList<GroupedResultList>(Arrays.asList(groupedResultListItems));
                            allGroupedResultListItems.addAll(ResultListFragment.this.groupedResultListItems);
                            reloadGroupedData();
                        }
                        setGroupedResultListPager();
                    }

                    public void callbackFail(VolleyError error) {
                        // A failed page removes the paging listener, so no further loads are
                        // triggered, and redraws what is already held.
                        result_list_view.setPagingListViewListener(null);
                        reloadGroupedData();
                    }

                });
    }

    /**
     * hasMore compares the last grouped page with the page size: 30 rows means another page may
     * exist, while 17 means the end was reached.
     */
    private void setGroupedResultListPager() {
        result_list_view.setPagingListViewListener(new PagingListViewListener() {
            @Override
            public void startLoadMore() {
                addItems();
            }

            @Override
            public boolean hasMore() {
                return groupedResultListItems.size() == 30;
            }
        });
    }

    private String getUrlFormatted(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        return url;

    }

    /**
     * Builds and shows the search dialog, then wires its date fields, the clear and search
     * buttons, and the patient-name field.
     */
    public void show_search_dialog() {

        final Dialog d = new Dialog(Utility.getCurrentAcitveActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.search_dialog);
        d.setOwnerActivity(Utility.getCurrentAcitveActivity());
        d.show();
        EditTextWithLeftdrawableCenter etlo_from = (EditTextWithLeftdrawableCenter) d.findViewById(R.id.et_from);
        // The text fields are the inner EditTexts of the compound views. etTo must be assigned
        // before resetEndDate runs, since that method writes today's date into it.
        etFrom = etlo_from.etEdittext;
        EditTextWithLeftdrawableCenter etlo_to = (EditTextWithLeftdrawableCenter) d.findViewById(R.id.et_to);
        etTo = etlo_to.etEdittext;
        final Button btnclear = (Button) d.findViewById(R.id.btnclear);
        resetEndDate();
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });
        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });
        resetEndDate();
        btnclear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clear puts the end date back to today and empties the start date. With start_str
                // null, the search button then takes the unfiltered path.
                resetEndDate();
                start_str = null;
                etFrom.setText("");
            }

        });

        EditTextWithLeftdrawableCenter etp_n = (EditTextWithLeftdrawableCenter) d.findViewById(R.id.paient_et);
        paient_et = etp_n.etEdittext;

        // The same patient-name view is looked up again, here to control its visibility.
        EditTextWithLeftdrawableCenter etp_search = (EditTextWithLeftdrawableCenter) d.findViewById(R.id.paient_et);

        // Only payers and doctors may search by patient name
        if (DataController.isLoggedIn(Utility.getApplicationContext())) {
            userLoginInfo obj_userloginInfo = userLoginInfo.fromJsonToObject(DataController.getValue(Utility.getApplicationContext(), "User_Profile"), userLoginInfo.class);

            // Users who are neither payer nor doctor get the field hidden. With no login, the
            // visibility from the layout stays.
            if (obj_userloginInfo.IsPayer || obj_userloginInfo.IsDoctor) {
                etp_search.setVisibility(View.VISIBLE);
            } else {
                etp_search.setVisibility(View.GONE);
            }
        }

        Button btnsearch = (Button) d.findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The grouped list is emptied and redrawn before the inputs are checked, so even a
                // rejected date range leaves an empty list.
                allGroupedResultListItems.clear();
                reloadGroupedData();

                ProgressDialog pd = new ProgressDialog(Utility.getApplicationContext());
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                Date startDate;
                Date endDate;
                try {
                    // A filtered search needs a chosen start date and both strings in dashed
                    // day-month-year form; otherwise the unfiltered branch runs. end_str is
                    // non-null here because resetEndDate ran when the dialog opened. Unpadded
                    // values such as "5-3-" plus a year still parse under the dd-MM-yyyy pattern.
                    if (start_str != null && !start_str.equals("") && !end_str.equals("") && start_str.contains("-") && end_str.contains("-")) {
                        endDate = df.parse(end_str);
                        startDate = df.parse(start_str);
                        PATIENT_NAME = String.valueOf(paient_et.getText());
                        // before() is strict, so a start equal to the end date is rejected as well
                        // as a later one. Search_clk repeats this check.
                        if (startDate.before(endDate)) {
                            d.dismiss();
                            Search_clk();
                        } else {
                            Toast.makeText(Utility.getCurrentAcitveActivity(), "Invalid range of dates. Start date should be less than End Date", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        d.dismiss();
                        // The whole list again, from its first page and without the last filters
                        mIndex = 1;
                        SEARCH_START_DATE = "";
                        SEARCH_END_DATE = "";
                        PATIENT_NAME = "";
                        get_results();
                    }
                } catch (Exception e) {

                }
            }

        });
    }

    /**
     * Sets the end date to today in both forms. end_str gets unpadded day-month-year for the field
     * and the range check, and SEARCH_END_DATE gets the server format from DateUtil.
     */
    @SuppressLint("SimpleDateFormat")
    private void resetEndDate() {
        Calendar calendar = Calendar.getInstance();
        FormattedDate f = getDateFormatted(calendar);
        end_str = f.mDayNumber + "-" + f.mMonthNumber + "-" + f.mYear;
        etTo.setText(end_str);
        SEARCH_END_DATE = DateUtil.covertDateToStringForServer(f.mYear, f.mMonthNumber, f.mDayNumber);
    }

    /**
     * Opens a date picker preset to today and updates the end date in both forms when a date is
     * chosen.
     */
    public void showEndDatePicker() {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(Utility.getCurrentAcitveActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // monthOfYear is zero-based. The server string gets it plus one, while
                        // GregorianCalendar takes it as is, so both forms name the same month.
                        SEARCH_END_DATE = DateUtil.covertDateToStringForServer(Integer.toString(year), Integer.toString(monthOfYear + 1), Integer.toString(dayOfMonth));

                        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        FormattedDate f = getDateFormatted(calendar);
                        end_str = f.mDayNumber + "-" + f.mMonthNumber + "-" + f.mYear;
                        etTo.setText(end_str);

                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Works like showEndDatePicker but for the start date, updating SEARCH_START_DATE, start_str
     * and the from field together.
     */
    public void showStartDatePicker() {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(Utility.getCurrentAcitveActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

                        SEARCH_START_DATE = DateUtil.covertDateToStringForServer(Integer.toString(year), Integer.toString(monthOfYear + 1), Integer.toString(dayOfMonth));
                        GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        FormattedDate f = getDateFormatted(calendar);
                        start_str = f.mDayNumber + "-" + f.mMonthNumber + "-" + f.mYear;
                        etFrom.setText(start_str);

                    }
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Runs a filtered search from page 1 with the dialog's dates and patient name. It re-parses
     * the display strings and repeats the strict range check.
     */
    public void Search_clk() {
        ProgressDialog pd = new ProgressDialog(Utility.getApplicationContext());
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Date startDate;
        Date endDate;
        try {
            endDate = df.parse(end_str);
            startDate = df.parse(start_str);
            PATIENT_NAME = String.valueOf(paient_et.getText());

            if (startDate.before(endDate)) {

                mIndex = 1;
                // Only the flat list is cleared here. The grouped list that the new page goes into
                // was already cleared by the search button.
                allResultListItems.clear();

                result_list_view = (PagingListView) mFragment.findViewById(R.id.result_list);
                HashMap<String, String> passedparam = new HashMap<String, String>();
                passedparam.put("dateFrom", SEARCH_START_DATE);
                passedparam.put("dateTo", SEARCH_END_DATE);
                passedparam.put("patientName", PATIENT_NAME);
                passedparam.put("pageSize", Integer.toString(30));
                passedparam.put("pageIndex", Integer.toString(mIndex));

                CommonApi.addAuthenticationParams(Utility.getApplicationContext(), passedparam);

                ServiceController.executeRequest(Utility.getApplicationContext(),
                        new Constants().RequestUserResults_URL, passedparam,
                        GroupedResultList[].class, new GsonResponse<GroupedResultList[]>() {
                            public void callbackSuccess(GroupedResultList[] groupedResultListItems) {
                                ResultListFragment.this.groupedResultListItems = new ArrayList<GroupedResultList>(Arrays.asList(groupedResultListItems));
                                // An empty result adds nothing and shows "No Data". The pager
                                // installed next then sees size 0 and reports no more pages.
                                if(ResultListFragment.this.groupedResultListItems.size()>0){
                                    allGroupedResultListItems.addAll(ResultListFragment.this.groupedResultListItems);
                                    reloadGroupedData();
                                }else{
                                    Toast.makeText(getActivity(), "No Data",Toast.LENGTH_LONG).show();
                                }
                                setGroupedResultListPager();
                            }

                            public void callbackFail(VolleyError error) {
                                result_list_view.setPagingListViewListener(null);
                                reloadGroupedData();
                            }

                        });
                // This listener replaces the one set in onCreateView and treats every row as
                // grouped.
                result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GroupedResultList groupedResultList = (GroupedResultList)parent.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("urls", new ArrayList<>(Arrays.asList(groupedResultList.resultsUrls)));
                        Utility.StartPage(WebViewPagerFragment.class.getCanonicalName(),bundle);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "Invalid range of dates. Start date should be less than End Date", Toast.LENGTH_LONG).show();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main2, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search action opens the search dialog; the item is still passed to the superclass.
        if (id == R.id.action_search) {
            show_search_dialog();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected String getActivityTitle() {
        // Supplies the title that onResume puts in the action bar.
        return getString(R.string.title_activity_result_list);
    }
}
