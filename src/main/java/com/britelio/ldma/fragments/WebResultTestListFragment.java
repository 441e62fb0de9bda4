/*
 * Pages through a searchable list of standard services, 30 per request, and opens a detail page
 * for a tapped entry. The detail shows the Arabic or English text depending on the locale. Editing
 * the search box resets mIndex to 1 and reloads. Reaching the end of the PagingListView asks its
 * listener, which requests the next page only while the last reply was full. Replies whose key no
 * longer matches the box text are dropped. Page 1 clears allTestListItems, later pages append to
 * it, and reloadData rebuilds the adapter from the accumulated rows. mIndex is read by the
 * callbacks and by reloadData to tell a first page from a later one.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.WebResultTestListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.VolleyErrorWithSearchKey;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.StandardService;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.PagingListView;
import com.britelio.ldma.views.PagingListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WebResultTestListFragment extends Fragment {

    /**
     * Shown once before the first load. Every callback hides it, so later pages and searches run
     * without it showing.
     */
    ProgressDialog pd;
    private PagingListView mTestListSubCategory;
    WebResultTestListAdapter customListAdapter;
    EditText editsearch;
    /**
     * The page being requested, counted from 1. The value 1 means the next reply replaces the rows
     * instead of adding to them.
     */
    private int mIndex = 1;
    /**
     * Holds only the most recent page and decides hasMore. allTestListItems holds every page
     * loaded for the current search and is what the adapter shows.
     */
    private List<StandardService> testListItems = new ArrayList<StandardService>();
    private List<StandardService> allTestListItems = new ArrayList<StandardService>();

    public static WebResultTestListFragment newInstance() {
        return new WebResultTestListFragment();
    }

    public WebResultTestListFragment() {
        // Required empty public constructor
    }

    LinearLayout mTestListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mTestListFragment = (LinearLayout) inflater.inflate(
                R.layout.fragment_web_result_test_list, container, false);

        pd = new ProgressDialog(getActivity());
        mTestListSubCategory = (PagingListView) mTestListFragment.findViewById(R.id.test_list_detail);
        editsearch = (EditText) mTestListFragment.findViewById(R.id.search);
        editsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reset before the request so that the reply is handled as a first page and
                // replaces the old rows.
                mIndex = 1;
                loadSubCategories();
            }
        });


        // The progress dialog is shown only for this initial load.
        Dialogs.showProgressDialog(pd);
        loadSubCategories();
        mTestListSubCategory
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row is taken from the current adapter, so it matches what is on
                        // screen after any rebuild.
                        StandardService item = (StandardService) mTestListSubCategory.getAdapter().getItem(position);
                        if (item != null) {
                            Bundle b = new Bundle();
                            // An "ar" locale picks the Arabic name and description. Any other
                            // locale gets the English ones.
                            if (LanguageUtil.getLocale(Utility.getApplicationContext()).equals("ar")) {
                                b.putSerializable("SUB_CATEGORY_NAME", item.testArabicName);
                                b.putSerializable("SUB_CATEGORY_DETAIL", item.arabicDiscreption);
                            } else {
                                b.putSerializable("SUB_CATEGORY_NAME", item.testEnglishName);
                                b.putSerializable("SUB_CATEGORY_DETAIL", item.englishDiscreption);
                            }
                            // The keys match those WebResultTestListDetailFragment reads for its
                            // title and its HTML text.
                            Utility.StartPage(WebResultTestListDetailFragment.class.getCanonicalName(), b);
                        }
                    }
                });

        return mTestListFragment;
    }

    private void loadSubCategories() {
        HashMap<String, String> postParams = new HashMap<>();
        // The page size must agree with the 30 tested in hasMore, or paging stops early or runs
        // past the end.
        postParams.put("pageSize", Integer.toString(30));
        postParams.put("pageIndex", Integer.toString(mIndex));
        // The key is lowercased with the default locale, the same way the callbacks lowercase the
        // box text before comparing it with the reply's key. An empty box sends "".
        String searchKey = editsearch.getText().toString().toLowerCase(Locale.getDefault());
        if (searchKey != null && searchKey.length() > 0)
            postParams.put("searchKey", searchKey);
        else
            postParams.put("searchKey", "");

        // The anonymous TypeToken subclass keeps the generic type, so Gson parses ResultList as
        // StandardService elements.
        Type type = new TypeToken<APIResult<StandardService>>() {
        }.getType();

        ServiceController.executeRequest(getActivity(),
                new Constants().GetPageStandardServicesList_URL,
                postParams, type,
                new GsonResponse<APIResult<StandardService>>() {
                    @Override
                    public void callbackSuccess(APIResult<StandardService> response) {
                        // The dialog is hidden before the staleness check, so a reply that is then
                        // dropped still clears it.
                        Dialogs.hideProgressDialog(pd);

                        // ignore responses to an outdated search
                        if (!editsearch.getText().toString().toLowerCase(Locale.getDefault()).equalsIgnoreCase(response.SearchKey)) {
                            return;
                        }

                        // Example: a search for "glu" returns 30 rows on page 1, leaving 30 rows
                        // and a paging listener. Scrolling to the end raises mIndex to 2, and a
                        // page 2 of 12 rows makes 42 rows, after which hasMore returns false.
                        if (mIndex == 1) {
                            allTestListItems.clear();
                        }
                        // An empty or missing page removes the paging listener so that no further
                        // page is requested. reloadData still runs, so a cleared page 1 shows an
                        // empty list.
                        if (response.ResultList == null || response.ResultList.length == 0) {
                            mTestListSubCategory.setPagingListViewListener(null);
                            reloadData();
                            return;
                        }

                        // Copied into a new list because hasMore checks the size of the latest
                        // page.
                        testListItems = new ArrayList<StandardService>(
                                Arrays.asList(response.ResultList));

                        allTestListItems.addAll(testListItems);

                        reloadData();

                        // The listener is replaced after each non-empty page. hasMore reads the
                        // field testListItems when it is called, so it always sees the latest
                        // page.
                        mTestListSubCategory
                                .setPagingListViewListener(new PagingListViewListener() {
                                    @Override
                                    public boolean hasMore() {
                                        if (testListItems.size() != 30) {
                                            // only a full page means more
                                            // results may follow
                                            return false;
                                        }
                                        return true;
                                    }

                                    @Override
                                    public void startLoadMore() {
                                        // The index is raised before the request, so the callbacks
                                        // and reloadData treat the reply as a later page.
                                        mIndex++;
                                        loadSubCategories();
                                    }
                                });
                    }

                    @Override
                    public void callbackFail(VolleyError error) {
                        Dialogs.hideProgressDialog(pd);
                        // Only errors that carry a search key can be checked against the box text.
                        // Any other error is applied whatever the current search is.
                        if (error instanceof VolleyErrorWithSearchKey)
                            if (!editsearch.getText().toString().toLowerCase(Locale.getDefault()).equalsIgnoreCase(((VolleyErrorWithSearchKey) error).getmSearchKey())) {
                                return;
                            }
                        // A failure on page 1 empties the list, while a failure on a later page
                        // keeps the loaded rows. Either way paging stops.
                        if (mIndex == 1) {
                            allTestListItems.clear();
                        }
                        mTestListSubCategory.setPagingListViewListener(null);
                        reloadData();
                    }
                });
    }

    private void reloadData() {
        // getActivity() is null once the fragment is detached, and a late reply then leaves the
        // list untouched.
        if (getActivity() != null) {
            // A further page keeps the rows where the user scrolled to; page 1 starts at the top
            int first = mIndex > 1 ? mTestListSubCategory.getFirstVisiblePosition() : 0;
            // A new adapter is built from an array copy of every loaded row, rather than the old
            // adapter being updated.
            customListAdapter = new WebResultTestListAdapter(getActivity().getApplicationContext(), allTestListItems.toArray(new StandardService[allTestListItems.size()]));
            mTestListSubCategory.setAdapter(customListAdapter);
            mTestListSubCategory.setSelection(first);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                getString(R.string.title_activity_test_list));
    }

}
