/*
 * Shows the signed-in user's results as a paged list under an image slider, with a dialog that
 * filters by date range and patient name. onCreateView loads the slider images, either from the
 * server or from stored JSON, then asks the server for the user's record. Success leads to
 * get_results; failure leads to get_cached, which shows rows kept in local storage. Server pages
 * of 30 grouped results accumulate in allGroupedResultListItems, and each page's size tells the
 * pager listener whether addItems should fetch the next page by raising mIndex. The search filters
 * live in fields that addItems reuses, so later pages keep the same filter.
 */
package com.britelio.ldma.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.ResultListColoredAdapter;
import com.britelio.ldma.adapters.resultListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.pdfHTTPAsyncTask;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.resultListDataSource;
import com.britelio.ldma.models.AllImages;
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

/**
 * The fragment listens to its own slider: a click opens the slide's link and a page change is
 * logged.
 */
public class ResultListWithSliderFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "ResultListWithSliderFragment";
    /**
     * Read from the ARG_SECTION_NUMBER argument when arguments exist; newInstance passes none,
     * which leaves it at 0.
     */
    private int mSectionNumber;
    PagingListView result_list_view;
    private SliderLayout mDemoSlider;

    /**
     * Row whose PDF was last opened. It is kept together with PDF_path so that
     * onRequestPermissionsResult can open the same PDF again.
     */
    result_list_items result_list_item;

    EditText etFrom, etTo, paient_et;
    LinearLayout startDate, endDate;

    ImageView ivStartDate;

    TextView tvStartDateDay, tvEndDateDay;
    TextView tvStartDateNumber, tvEndDateNumber;
    TextView tvStartDateMonthYear, tvEndDateMonthYear;
    ProgressDialog pd;
    String PDF_path;


    pdfHTTPAsyncTask HttpAsyncTask;

    /**
     * groupedResultListItems is the last grouped page received and is what the grouped pager's
     * hasMore checks. allGroupedResultListItems holds every grouped row shown since the last
     * reset.
     */
    List<GroupedResultList> groupedResultListItems = new ArrayList<>();
    List<GroupedResultList> allGroupedResultListItems = new ArrayList<>();

    /**
     * The same pair for plain result rows: testListItems is the last page or the set of stored
     * rows, and allResultListItems is what the plain adapter shows.
     */
    List<result_list_items> testListItems = new ArrayList<>();
    List<result_list_items> allResultListItems = new ArrayList<>();


    private OnFragmentInteractionListener mListener;
    private LinearLayout mHomeLayout;


    /**
     * One-based page number sent as pageIndex. addItems increments it before each further request,
     * and a new search sets it back to 1.
     */
    private int mIndex = 1;

    /**
     * Server-format filters set by the date pickers, resetEndDate and the search dialog. addItems
     * sends them with every further page; get_results sends empty values in their place.
     */
    String SEARCH_START_DATE = "";
    String SEARCH_END_DATE = "";
    String PATIENT_NAME = "";


    public static ResultListWithSliderFragment newInstance() {
        return new ResultListWithSliderFragment();
    }

    public ResultListWithSliderFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        // The host must be a BaseAppCompatActivity or the cast below throws. The title is set
        // again on every resume.
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_title_name));

    }

    /**
     * Holds the day, weekday name, month number, short month name and year of one date, all as
     * strings, in the form getDateFormatted builds them.
     */
    private class FormattedDate {
        public String mDayNumber;
        public String mDayText;
        public String mMonthNumber;
        public String mMonthText;
        public String mYear;

        public FormattedDate(String dayNumber, String dayText, String monthNumber, String monthText, String year) {
            mDayNumber = dayNumber;
            mDayText = dayText;
            mMonthNumber = monthNumber;
            mMonthText = monthText;
            mYear = year;
        }
    }

    /**
     * Builds the parts with no zero padding. Calendar.MONTH starts at 0 for January, so 1 is
     * added; day 5 of month 3 becomes "5" and "3". The short month name comes from pattern "MMM"
     * in the default locale.
     */
    public FormattedDate getDateFormatted(Calendar c) {
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String dayText = null;
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayText = "Sunday";
                break;
            case Calendar.MONDAY:
                dayText = "Monday";
                break;
            case Calendar.TUESDAY:
                dayText = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayText = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayText = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayText = "Friday";
                break;
            case Calendar.SATURDAY:
                dayText = "Saturday";
                break;
        }
        String monthText = new SimpleDateFormat("MMM").format(c.getTime());
        return new FormattedDate(String.valueOf(day), dayText, String.valueOf(month), monthText, String.valueOf(year));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHomeLayout = (LinearLayout) inflater.inflate(R.layout.fragment_result_list, container, false);
        mDemoSlider = (SliderLayout) mHomeLayout.findViewById(R.id.slider);

        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        pd = new ProgressDialog(getContext());

        // The slide images are fetched again when the stored version for Constants.ITEMS[13] has
        // changed or no JSON is stored under IMAGE_URLS. Otherwise the stored JSON is turned back
        // into slides without a request.
        boolean isUpdated = DataController.isItemVersionUpdated(getContext(), Constants.ITEMS[13]);
        if (isUpdated || DataController.getValue(getContext(), "IMAGE_URLS") == null) {
            ServiceController.executeRequest(getContext(),
                    new Constants().ALL_IMAGES_URL,
                    null,
                    AllImages[].class,
                    new GsonResponse<AllImages[]>() {
                        @Override
                        public void callbackSuccess(AllImages[] response) {
                            // The version is marked loaded and the reply stored before the slides
                            // are built, so the next onCreateView can skip the request.
                            DataController.updateCurrentLoadedVersion(getContext(), Constants.ITEMS[13]);
                            DataController.saveValue(getContext(), "IMAGE_URLS", AllImages.fromObjectToJson(response));
                            setSliderImages(response);
                        }

                        // A failed fetch adds no slides.
                        @Override
                        public void callbackFail(VolleyError response) {

                        }
                    }
            );
        } else {
            setSliderImages(AllImages.fromJsonToObject(DataController.getValue(getContext(), "IMAGE_URLS"), AllImages[].class));
        }


        // Sets the accordion transition, a centred bottom indicator and 4000 ms between slides,
        // and registers the fragment for page changes.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(Color.parseColor("#8BC53F"), Color.parseColor("#FFFFFF"));
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);

        result_list_view = (PagingListView) (mHomeLayout.findViewById(R.id.result_list));
        // The stored User_Profile JSON supplies the id sent as userId.
        final userLoginInfo userProfile = userLoginInfo.fromJsonToObject(DataController.getValue(getContext(), "User_Profile"), userLoginInfo.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Integer.toString(userProfile.id));

        // The success path hides this dialog once the status is "200", and the failure path hides
        // it too.
        Dialogs.showProgressDialog(pd);


        ServiceController.executeRequest(getContext(),
                new Constants().GetUserbyId_URL,
                params,
                userLoginInfo.class,
                new GsonResponse<userLoginInfo>() {
                    @Override
                    public void callbackSuccess(userLoginInfo response) {
                        // The user may have left the screen before the reply: it is dropped then
                        if (!isAdded())
                            return;

                        // Any status other than "200" ends here: no list is requested and no
                        // stored rows are shown.
                        if (!response.ResponseStatusCode.equals("200")) {
                            return;
                        }

                        // Saves the reply's result version before get_results runs, whose reply
                        // may then mark it current through
                        // updateCurrentLoadedVersionForResultList.
                        DataController.saveCurrentVersionForResultList(getContext(), response);
                        int version = response.ResultVersion;
                        int loggedVerison = Integer.parseInt(DataController.getValue(getContext(), "CURRENT_LOADED_RESULT_VERSION"));
                        Dialogs.hideProgressDialog(pd);
                        get_results();
                    }

                    @Override
                    public void callbackFail(VolleyError response) {
                        if (!isAdded())
                            return;

                        Dialogs.hideProgressDialog(pd);
                        // With no server reply, the rows kept in local storage are shown instead.
                        get_cached();
                    }
                }
        );

        // The rows can be of two kinds, depending on which adapter filled the list: reloadData
        // shows result_list_items and reloadGroupedData shows GroupedResultList.
        result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stored row, shown after a network failure, is one result: its PDF opens
                if (parent.getItemAtPosition(position) instanceof result_list_items) {
                    result_list_item = (result_list_items) parent.getItemAtPosition(position);
                    PDF_path = result_list_item.getURL();
                    FileHandler.openPDF("result_", PDF_path, getContext(), ResultListWithSliderFragment.this, result_list_item.getId(), pd);
                    return;
                }
                // A grouped row opens a web page pager, with all its result URLs passed under
                // "urls".
                GroupedResultList item = (GroupedResultList) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("urls", new ArrayList(Arrays.asList(item.resultsUrls)));
                Utility.StartPage(WebViewPagerFragment.class.getCanonicalName(), bundle);

            }
        });


        return mHomeLayout;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 calls openPDF again for the row kept in result_list_item and PDF_path, so these
        // must still hold the row that asked for the permission.
        switch (requestCode) {
            case 1:

                FileHandler.openPDF("result_", PDF_path, getContext(), this, result_list_item.getId(), pd);

                break;
        }
    }


    /**
     * Requests page mIndex of 30 grouped results with empty date and name filters, plus the
     * authentication parameters, and appends the reply to the grouped list. The caller decides
     * mIndex: onCreateView leaves it at 1, and the search dialog resets it to 1 before calling.
     */
    public void get_results() {


        HashMap<String, String> httpParams = new HashMap<>();
        httpParams.put("dateFrom", "");
        httpParams.put("dateTo", "");
        httpParams.put("patientName", "");
        httpParams.put("pageSize", Integer.toString(30));
        httpParams.put("pageIndex", Integer.toString(mIndex));

        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), httpParams);


        ServiceController.executeRequest(getActivity().getApplicationContext(),
                new Constants().RequestUserResults_URL,
                httpParams,
                GroupedResultList[].class,
                new GsonResponse<GroupedResultList[]>() {
                    @Override
                    public void callbackSuccess(GroupedResultList[] response) {
                        // The user may have left the screen before the reply: it is dropped then
                        if (!isAdded())
                            return;

                        // Replaced with this page so that the grouped pager's hasMore sees its
                        // size.
                        groupedResultListItems = new ArrayList<>(Arrays.asList(response));

                        allGroupedResultListItems.addAll(groupedResultListItems);
                        reloadGroupedData();

                        // The loaded result version is marked current when the page is empty, when
                        // its first entry carries status "400", or when it holds any count other
                        // than 30. For example, 12 entries mark it, while 30 entries with status
                        // "200" leave it unchanged.
                        if (response.length <= 0 || response[0].ResponseStatusCode.equals("400"))
                            DataController.updateCurrentLoadedVersionForResultList(getActivity().getApplicationContext());

                        else if (response.length != 30)
                            DataController.updateCurrentLoadedVersionForResultList(getActivity().getApplicationContext());

                        setGroupedResultListPager();
                    }

                    // A failed request leaves the list and the pager as they were.
                    @Override
                    public void callbackFail(VolleyError response) {
                    }
                }
        );
    }

    /**
     * Rebuilds the adapter from every grouped row so far. It returns without effect once the
     * fragment is no longer attached to an activity, as when a reply arrives late.
     */
    private void reloadGroupedData() {
        if (getActivity() == null)
            return;

        ResultListColoredAdapter resultAdapter = new ResultListColoredAdapter(
                getActivity().getApplicationContext(),
                allGroupedResultListItems.toArray(new GroupedResultList[allGroupedResultListItems.size()])
        );

        result_list_view.setAdapter(resultAdapter);
    }

    /**
     * Plain-row counterpart of reloadGroupedData, called by the callbacks in this package and by
     * get_cached. Whichever of the two runs last sets the adapter, and so decides which row type
     * the click listener receives.
     */
    final void reloadData() {
        if (getActivity() == null)
            return;

        resultListAdapter resultAdapter = new resultListAdapter(
                getActivity().getApplicationContext(),
                allResultListItems.toArray(new result_list_items[allResultListItems.size()])
        );

        result_list_view.setAdapter(resultAdapter);

    }

    /**
     * Shows every row kept in local storage, appended to whatever is already shown. hasMore is
     * then true only if exactly 30 rows are stored, and in that case the next page comes through
     * addItems as grouped results.
     */
    public void get_cached() {
        resultListDataSource dataSource = new resultListDataSource(getActivity().getApplicationContext());
        List<result_list_items> items = dataSource.getAllItems();

        result_list_items[] response = items.toArray(new result_list_items[items.size()]);

        testListItems = items;
        allResultListItems.addAll(testListItems);
        reloadData();
        setResultListPager();
    }


    /**
     * Installs the pager for plain rows. Another page is wanted only while the last page held
     * exactly 30 rows, matching pageSize 30, so a page of 29 rows ends paging. Loading more goes
     * through addItems, which fetches grouped results.
     */
    final void setResultListPager() {
        result_list_view.setPagingListViewListener(new PagingListViewListener() {
            @Override
            public boolean hasMore() {
                return testListItems.size() == 30;
            }

            @Override
            public void startLoadMore() {
                addItems();

            }
        });

    }

    /**
     * Fetches the next page. mIndex goes up first, so after page 1 the request asks for page 2,
     * using the filters of the last search. A non-empty reply is appended to the grouped list. The
     * grouped pager is installed even after an empty reply, and in that case
     * groupedResultListItems still holds the previous page.
     */
    private void addItems() {

        mIndex++;


        HashMap<String, String> httpParams = new HashMap<>();
        httpParams.put("dateFrom", SEARCH_START_DATE);
        httpParams.put("dateTo", SEARCH_END_DATE);
        httpParams.put("patientName", PATIENT_NAME);
        httpParams.put("pageSize", Integer.toString(30));
        httpParams.put("pageIndex", Integer.toString(mIndex));

        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), httpParams);


        ServiceController.executeRequest(getActivity().getApplicationContext(),
                new Constants().RequestUserResults_URL,
                httpParams,
                GroupedResultList[].class,
                new GsonResponse<GroupedResultList[]>() {
                    @Override
                    public void callbackSuccess(GroupedResultList[] response) {
                        if (response.length > 0) {
                            groupedResultListItems = new ArrayList<>(Arrays.asList(response));
                            allGroupedResultListItems.addAll(groupedResultListItems);
                            reloadGroupedData();
                        }
                        setGroupedResultListPager();
                    }

                    @Override
                    public void callbackFail(VolleyError response) {
                        // A failure removes the paging listener, so scrolling stops asking for
                        // more pages, and then redraws what is already loaded.
                        result_list_view.setPagingListViewListener(null);
                        reloadGroupedData();
                    }
                }
        );
    }

    /**
     * Grouped counterpart of setResultListPager. More pages are wanted only while
     * groupedResultListItems, the last page kept, holds exactly 30 entries.
     */
    private void setGroupedResultListPager() {
        result_list_view.setPagingListViewListener(new PagingListViewListener() {
            @Override
            public boolean hasMore() {
                return groupedResultListItems.size() == 30;
            }

            @Override
            public void startLoadMore() {
                addItems();
            }
        });
    }

    /**
     * Adds one slide per entry. The image comes from imageSlideUrl after getUrlFormatted, and the
     * entry's url is kept in the slide's bundle under "extra" for onSliderClick.
     */
    private void setSliderImages(AllImages[] response) {

        for (int i = 0; i < response.length; i++) {
            TextSliderView textSliderView = new TextSliderView(getContext());

            textSliderView
                    .image(getUrlFormatted(response[i].imageSlideUrl))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", response[i].url);

            mDemoSlider.addSlider(textSliderView);
        }
    }


    /**
     * Forwards the call to mListener when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStop() {
        // The slider's automatic cycling is stopped when the fragment stops.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads the link that setSliderImages stored under "extra", adds a scheme if it has none,
        // and opens it with an ACTION_VIEW intent.
        String linktoOpen = slider.getBundle().get("extra").toString();
        linktoOpen = getUrlFormatted(linktoOpen);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linktoOpen)));
    }

    private String getUrlFormatted(String linktoOpen) {
        if (!(linktoOpen.startsWith("http://") || (linktoOpen.startsWith("https://"))))
            linktoOpen = "http://" + linktoOpen;
        return linktoOpen;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only logs the index of the selected slide.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // menu_main2 holds the action_search item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_main2, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens the filter dialog. The item is still passed to the superclass, and its
        // result is returned.
        if (item.getItemId() == R.id.action_search) {
            show_search_dialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the search dialog on the current activity. The end date defaults to today and the
     * clear button resets it and empties the start date. start_str otherwise keeps any start date
     * chosen in an earlier dialog.
     */
    public void show_search_dialog() {
        // The dialog is built on the activity that Utility reports as current.
        final Dialog dialog = new Dialog(Utility.getCurrentAcitveActivity());
        dialog.setContentView(R.layout.search_dialog);
        // Set dialog title
        dialog.setTitle("Search");
        dialog.setOwnerActivity(Utility.getCurrentAcitveActivity());
        dialog.show();


        // The date fields are the inner EditTexts of custom views. They are kept in fields because
        // resetEndDate and the pickers write to them later.
        etFrom = ((EditTextWithLeftdrawableCenter) dialog.findViewById(R.id.et_from)).etEdittext;
        etTo = ((EditTextWithLeftdrawableCenter) dialog.findViewById(R.id.et_to)).etEdittext;

        Button btnclear = (Button) dialog.findViewById(R.id.btnclear);
        // resetEndDate writes into etTo, so it can only run after etTo has been looked up.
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
            public void onClick(View view) {
                resetEndDate();
                // Clearing start_str makes the search button fall back to the unfiltered list.
                start_str = null;
                etFrom.setText("");

            }
        });

        // The patient name field is shown only to a logged-in payer or doctor. For other logged-in
        // users it is hidden, and when no user is logged in it keeps the layout's visibility.
        paient_et = ((EditTextWithLeftdrawableCenter) dialog.findViewById(R.id.paient_et)).etEdittext;
        EditTextWithLeftdrawableCenter pt_name = (EditTextWithLeftdrawableCenter) dialog.findViewById(R.id.paient_et);
        if (DataController.isLoggedIn(Utility.getApplicationContext())) {
            final userLoginInfo userProfile = userLoginInfo.fromJsonToObject(DataController.getValue(Utility.getApplicationContext(), "User_Profile"), userLoginInfo.class);

            if (userProfile.IsPayer || userProfile.IsDoctor)
                pt_name.setVisibility(View.VISIBLE);
            else
                pt_name.setVisibility(View.GONE);

        }


        Button btnsearch = (Button) dialog.findViewById(R.id.btnsearch);
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grouped list is emptied and redrawn first, so the old rows disappear before
                // either request runs.
                allGroupedResultListItems.clear();
                reloadGroupedData();

                final ProgressDialog pd = new ProgressDialog(Utility.getApplicationContext());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    // A start or end date that is null, empty or has no "-" counts as no date
                    // filter chosen.
                    if (start_str == null || end_str == null || start_str.equals("") || end_str.equals("") || !start_str.contains("-") || !end_str.contains("-")) {
                        dialog.dismiss();
                        // The whole list again, from its first page and without the last filters
                        mIndex = 1;
                        SEARCH_START_DATE = "";
                        SEARCH_END_DATE = "";
                        PATIENT_NAME = "";
                        get_results();
                        return;

                    }
                    // Parsing with dd-MM-yyyy also accepts unpadded text such as "5-3-" followed
                    // by the year, because hyphens separate the fields.
                    final Date endDate = dateFormat.parse(end_str);
                    final Date DateFrom = dateFormat.parse(start_str);
                    PATIENT_NAME = String.valueOf(paient_et.getText());

                    // before is strict, so equal start and end dates get the toast and the dialog
                    // stays open. A date that fails to parse reaches the empty catch, and the
                    // dialog also stays open.
                    if (DateFrom.before(endDate)) {
                        dialog.dismiss();
                        Search_clk();

                    } else {

                        Toast.makeText(Utility.getCurrentAcitveActivity(), "Invalid range of dates. Start date should be less than End Date", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                }

            }
        });

    }

    /**
     * Sets the end date to today in two forms: end_str for display and later parsing, and
     * SEARCH_END_DATE in server format, both built from the same unpadded parts.
     */
    private void resetEndDate() {
        Calendar cal = Calendar.getInstance();

        FormattedDate fd = getDateFormatted(cal);


        end_str = fd.mDayNumber + "-" + fd.mMonthNumber + "-" + fd.mYear;

        etTo.setText(end_str);
        SEARCH_END_DATE = DateUtil.covertDateToStringForServer(fd.mYear, fd.mMonthNumber, fd.mDayNumber);
    }


    /**
     * Opens a picker that starts on today. DatePickerDialog months are zero-based, so
     * selectedMonth + 1 is used for the server string, while GregorianCalendar takes the
     * zero-based value directly.
     */
    public void showEndDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(Utility.getCurrentAcitveActivity(),

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        SEARCH_END_DATE = DateUtil.covertDateToStringForServer(Integer.toString(selectedYear), Integer.toString(selectedMonth + 1), Integer.toString(selectedDay));


                        Calendar startCal = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);

                        FormattedDate fd = getDateFormatted(startCal);
                        end_str = fd.mDayNumber + "-" + fd.mMonthNumber + "-" + fd.mYear;

                        etTo.setText(end_str);
                    }
                }, year, month, day);
        dialog.show();

    }


    /**
     * Start-date counterpart of showEndDatePicker: the same steps fill SEARCH_START_DATE,
     * start_str and etFrom.
     */
    public void showStartDatePicker() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(Utility.getCurrentAcitveActivity(),

                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        SEARCH_START_DATE = DateUtil.covertDateToStringForServer(Integer.toString(selectedYear), Integer.toString(selectedMonth + 1), Integer.toString(selectedDay));


                        Calendar startCal = new GregorianCalendar(selectedYear, selectedMonth, selectedDay);

                        FormattedDate fd = getDateFormatted(startCal);
                        start_str = fd.mDayNumber + "-" + fd.mMonthNumber + "-" + fd.mYear;

                        etFrom.setText(start_str);
                    }

                }, year, month, day);
        dialog.show();
    }

    /**
     * Display strings in the form day-month-year without padding. start_str stays null until a
     * date is picked; end_str is also set by resetEndDate.
     */
    String start_str;
    TextView start_tv_obj;
    String end_str;
    TextView end_tv_obj;

    /**
     * Runs a filtered search from page 1. It checks the date range again, then requests grouped
     * results with the chosen dates and patient name. It clears allResultListItems, while the
     * search button has already cleared the grouped list.
     */
    public void Search_clk() {


        ProgressDialog pd = new ProgressDialog(getActivity().getApplicationContext());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        try {
            final Date endDate = dateFormat.parse(end_str);
            final Date DateFrom = dateFormat.parse(start_str);
            PATIENT_NAME = String.valueOf(paient_et.getText());

            if (DateFrom.before(endDate)) {
                mIndex = 1;

                allResultListItems.clear();

                result_list_view = (PagingListView) (mHomeLayout.findViewById(R.id.result_list));


                HashMap<String, String> httpParams = new HashMap<>();
                httpParams.put("dateFrom", SEARCH_START_DATE);
                httpParams.put("dateTo", SEARCH_END_DATE);
                httpParams.put("patientName", PATIENT_NAME);
                httpParams.put("pageSize", Integer.toString(30));
                httpParams.put("pageIndex", Integer.toString(mIndex));

                CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), httpParams);

                ServiceController.executeRequest(getActivity().getApplicationContext(),
                        new Constants().RequestUserResults_URL,
                        httpParams,
                        GroupedResultList[].class,
                        new GsonResponse<GroupedResultList[]>() {
                            @Override
                            public void callbackSuccess(GroupedResultList[] response) {

                                // Replaced even when empty, so the pager installed below stops
                                // after an empty or short page.
                                groupedResultListItems = new ArrayList<>(Arrays.asList(response));

                                int size = groupedResultListItems.size();

                                if (size > 0) {
                                    allGroupedResultListItems.addAll(groupedResultListItems);
                                    reloadGroupedData();
                                } else {
                                    Toast.makeText(getActivity(), "No Data", Toast.LENGTH_LONG).show();
                                }

                                setGroupedResultListPager();
                            }

                            @Override
                            public void callbackFail(VolleyError response) {
                                result_list_view.setPagingListViewListener(null);
                                reloadGroupedData();
                            }
                        }
                );

                // Replaces the click listener set in onCreateView with one that handles only
                // grouped rows, the kind this search fills the list with.
                result_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        GroupedResultList item = (GroupedResultList) parent.getItemAtPosition(position);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("urls", new ArrayList(Arrays.asList(item.resultsUrls)));
                        Utility.StartPage(WebViewPagerFragment.class.getCanonicalName(), bundle);
                    }
                });

            } else {
                Toast.makeText(getActivity(), "Invalid range of dates. Start date should be less than End Date", Toast.LENGTH_LONG).show();
            }


        } catch (ParseException e) {
            // A date that cannot be parsed is printed and the search is skipped.
            e.printStackTrace();
        }

    }

}
