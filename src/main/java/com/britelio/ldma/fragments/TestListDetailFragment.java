/*
 * Lists the tests of the chosen group page by page, 30 rows per page, filtered by a search key
 * sent to the server. Each edit of the search box resets to page 1 and calls loadSubCategories,
 * which requests one page. A reply whose search key no longer matches the box is dropped.
 * Otherwise page 1 replaces the collected rows and later pages append to them, and reloadData
 * rebuilds the list. After each non-empty page a PagingListViewListener is installed that loads
 * the next page while the last page was full; an empty page or a failure removes it. Tapping a row
 * opens the detail page for that test.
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

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.TestListDetailAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.connection.VolleyErrorWithSearchKey;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.TestListSubCategories;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.PagingListView;
import com.britelio.ldma.views.PagingListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TestListDetailFragment extends BaseFragment {
    TestListDetailAdapter customListAdapter;
    EditText editsearch;
    private PagingListView mTestListSubCategory;
    private int mCategoryId;
    private String mCategoryName;
    /**
     * A 1-based page number sent as pageIndex. A new search resets it to 1 and each load-more
     * raises it by one.
     */
    private int mIndex = 1;
    /**
     * Holds only the most recent page, because hasMore judges whether to continue by that page's
     * size alone.
     */
    private List<TestListSubCategories> testListItems = new ArrayList<>();
    /**
     * Every page received for the current search, in order. The adapter is always rebuilt from
     * this list.
     */
    private List<TestListSubCategories> allTestListItems = new ArrayList<>();
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseAppCompatActivity activity = (BaseAppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(R.string.title_section3));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_test_list_detail, container, false);

        pd = new ProgressDialog(getActivity());
        mTestListSubCategory = (PagingListView) view.findViewById(R.id.test_list_detail);

        editsearch = (EditText) view.findViewById(R.id.search);
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The reset must happen before the request, because the callback clears the
                // collected rows only when mIndex is 1.
                mIndex = 1;

                loadSubCategories();
            }
        });

        // Only this first load shows the dialog. Searches and load-more requests skip it, though
        // their callbacks still call hide.
        Dialogs.showProgressDialog(pd);
        loadSubCategories();

        mTestListSubCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row comes from the adapter's getItem, and the null check skips opening a
                // page when no item is returned.
                TestListSubCategories item = (TestListSubCategories) mTestListSubCategory.getAdapter().getItem(position);

                if (item != null) {
                    Bundle arg = new Bundle();
                    arg.putSerializable("SUB_CATEGORY_NAME", item.serviceName);
                    arg.putSerializable("SUB_CATEGORY_DETAIL", item.details);
                    Utility.StartPage(WebResultTestListDetailFragment.class.getCanonicalName(), arg);
                }
            }
        });

        return view;
    }

    private void loadSubCategories() {
        HashMap<String, String> params = new HashMap<>();
        // The page size of 30 must match the 30 in hasMore, or paging would stop early or keep
        // asking for pages.
        params.put("pageSize", Integer.toString(30));
        params.put("pageIndex", Integer.toString(mIndex));
        // The key is lower-cased with the default locale (ServiceController URL-encodes it). Empty
        // text sends an empty key, which asks for the unfiltered list.
        String searchKey = editsearch.getText().toString().toLowerCase(Locale.getDefault());
        if (searchKey != null && searchKey.length() > 0) {
            params.put("searchKey", searchKey);
        } else {
            params.put("searchKey", "");
        }

        Type type = new TypeToken<APIResult<TestListSubCategories>>() {
        }.getType();
        ServiceController.executeRequest(getActivity(), new Constants().GetPageServices_URL, params, type, new GsonResponse<APIResult<TestListSubCategories>>() {
            @Override
            public void callbackSuccess(APIResult<TestListSubCategories> model) {
                Dialogs.hideProgressDialog(pd);

                // Drops replies for older text. For example, if the user typed "ab" and then
                // "abc", a late reply carrying SearchKey "ab" no longer matches "abc" and is
                // ignored, leaving the rows untouched.
                if (!editsearch.getText().toString().toLowerCase(Locale.getDefault()).equalsIgnoreCase(model.SearchKey)) {
                    return;
                }

                if (mIndex == 1) {
                    allTestListItems.clear();
                }

                // With no rows, paging stops for this search. On page 1 the list was just cleared,
                // so reloadData shows it empty; on later pages the earlier rows stay.
                if (model.ResultList == null || (model.ResultList != null && model.ResultList.length == 0)) {
                    mTestListSubCategory.setPagingListViewListener(null);
                    reloadData();
                    return;
                }

                testListItems = new ArrayList<>(Arrays.asList(model.ResultList));
                allTestListItems.addAll(testListItems);
                reloadData();

                // A fresh listener replaces the old one after every non-empty page.
                mTestListSubCategory.setPagingListViewListener(new PagingListViewListener() {
                    @Override
                    public void startLoadMore() {
                        // The index is raised before the request so that loadSubCategories asks
                        // for the next page.
                        mIndex++;
                        loadSubCategories();
                    }

                    @Override
                    public boolean hasMore() {
                        // A full page of 30 implies more may follow, while a page of 12 ends
                        // paging. An exact multiple of 30 costs one extra request that comes back
                        // empty.
                        return testListItems.size() == 30;
                    }
                });
            }

            @Override
            public void callbackFail(VolleyError responseError) {
                Dialogs.hideProgressDialog(pd);

                // Only errors of this type carry a search key to compare, so any other error is
                // applied to the current search.
                if (responseError instanceof VolleyErrorWithSearchKey) {
                    VolleyErrorWithSearchKey error = (VolleyErrorWithSearchKey) responseError;
                    if (!editsearch.getText().toString().toLowerCase(Locale.getDefault()).equalsIgnoreCase(error.getmSearchKey())) {
                        return;
                    }
                }
                // A failure on page 1 empties the list. On a later page the rows already shown are
                // kept, but paging is switched off.
                if (mIndex == 1)
                    allTestListItems.clear();

                mTestListSubCategory.setPagingListViewListener(null);

                reloadData();
            }
        });
    }

    private void reloadData() {
        // getActivity is null once the fragment is detached, and then the rebuild is skipped.
        if (getActivity() != null) {
            // The adapter is rebuilt from every page collected so far, not only the new one. A
            // further page keeps the rows where the user scrolled to; page 1 starts at the top.
            int first = mIndex > 1 ? mTestListSubCategory.getFirstVisiblePosition() : 0;
            customListAdapter = new TestListDetailAdapter(getActivity().getApplicationContext(), allTestListItems.toArray(new TestListSubCategories[allTestListItems.size()]));
            mTestListSubCategory.setAdapter(customListAdapter);
            mTestListSubCategory.setSelection(first);
        }
    }

    @Override
    protected String getActivityTitle() {
        // Reads the group name that TestListFragment saves through DataController when a group is
        // tapped.
        return DataController.getValue(getActivity(), "GROUP_NAME");
    }

}
