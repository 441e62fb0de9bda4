/*
 * Shows the test categories, filtered locally as the user types, and opens a category's test list
 * on tap. The categories come from TestListCategoriesDataSource unless DataController reports an
 * updated item version or the store is empty. In that case they are fetched from the network, the
 * store is cleared and refilled, and the version is recorded. Either path sets allItems and a
 * CustomListAdapter, and the search watcher filters allItems into that adapter. A tap also saves
 * the group id and name through DataController, which is where TestListDetailFragment reads its
 * title.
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
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.CustomListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.TestListCategoriesDataSource;
import com.britelio.ldma.models.TestListCategories;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestListFragment extends Fragment {

    private ListView testList;
    CustomListAdapter customListAdapter;
    EditText editsearch;
    ProgressDialog pd;
    LinearLayout mTestListLayout;

    /**
     * The unfiltered categories. It starts empty and is replaced whole by either load path, so the
     * filter always searches the latest full set.
     */
    List<TestListCategories> allItems = new ArrayList();

    public static TestListFragment newInstance() {
        return new TestListFragment();
    }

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
        mTestListLayout = (LinearLayout) inflater.inflate(R.layout.fragment_test_list, container, false);

        editsearch = (EditText) mTestListLayout.findViewById(R.id.search);
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The filter runs entirely in memory and sends no request, unlike the paged search
                // on the detail screen.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                text = text.toLowerCase(Locale.getDefault());
                List<TestListCategories> filteredItems = new ArrayList();
                // Empty text restores every category.
                if (text.length() == 0) {
                    filteredItems.addAll(allItems);
                } else {
                    for (TestListCategories result : allItems) {
                        // A category matches when its name or its ARName contains the text, both
                        // lower-cased with the default locale. For example, "blo" matches a name
                        // "Blood Test" through "blood test". A null field simply cannot match.
                        if ((result.getName() != null && result.getName().toLowerCase(Locale.getDefault())
                                .contains(text))
                                || (result.getARName() != null && result.getARName().toLowerCase(Locale.getDefault())
                                .contains(text))) {
                            filteredItems.add(result);
                        }
                    }
                }

                TestListCategories[] filteredArray = filteredItems.toArray(new TestListCategories[filteredItems.size()]);
                // No list yet while the categories load, or after their load failed
                if (customListAdapter != null)
                    customListAdapter.update(filteredArray);
            }
        });
        pd = new ProgressDialog(getActivity());
        testList = (ListView) mTestListLayout.findViewById(R.id.test_list);

        // The entry at Constants.ITEMS[8] is the key under which this list's version is tracked.
        Boolean IS_UPDATED = DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[8]);
        Boolean IS_EMPTY = new TestListCategoriesDataSource(getActivity().getApplicationContext()).isEmpty();
        // Either condition forces a network load. Otherwise the stored rows are used without a
        // request.
        if (IS_UPDATED || IS_EMPTY) {
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(), new Constants().TEST_CATEGORIES_URL, null, TestListCategories[].class, new GsonResponse<TestListCategories[]>() {
                @Override
                public void callbackSuccess(TestListCategories[] model) {
                    // The user may have left the screen before the reply: it is dropped then
                    if (!isAdded())
                        return;

                    // The version is recorded only when a reply arrives, so a failed load leaves
                    // it unrecorded.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[8]);
                    Dialogs.hideProgressDialog(pd);

                    TestListCategoriesDataSource dataSource = new TestListCategoriesDataSource(getActivity().getApplicationContext());
                    // The store is cleared before inserting, so it ends up holding only this
                    // reply's rows.
                    dataSource.clear();

                    List<TestListCategories> allModels = new ArrayList<>();
                    for (int i = 0; i < model.length; i++) {
                        // Entries without a name are neither shown nor stored, so the cached path
                        // never sees them either.
                        if (model[i].name != null) {
                            allModels.add(model[i]);
                            dataSource.insert(model[i]);
                        }
                    }

                    allItems = allModels;
                    customListAdapter = new CustomListAdapter(getActivity().getApplicationContext(),
                            allModels.toArray(new TestListCategories[allModels.size()]));
                    testList.setAdapter(customListAdapter);
                }

                @Override
                public void callbackFail(VolleyError responseError) {
                    // Same detached check as the success path, so the dialogs never use a fragment
                    // that has left the screen.
                    if (!isAdded())
                        return;

                    Dialogs.hideProgressDialog(pd);

                    // No adapter is set after a failure, so customListAdapter stays null and the
                    // search watcher does nothing.
                    ErrorDialog.show(getActivity(), mTestListLayout.findViewById(R.id.test_list_activity));
                }
            });
        } else {
            // The cached path reads the store synchronously and shows no progress dialog.
            List<TestListCategories> allModels = new TestListCategoriesDataSource(getActivity().getApplicationContext()).getAllItems();
            allItems = allModels;
            customListAdapter = new CustomListAdapter(getActivity().getApplicationContext(),
                    allModels.toArray(new TestListCategories[allModels.size()]));
            testList.setAdapter(customListAdapter);
        }

        testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // argument position gives the index of item which is clicked
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                TestListCategories item = (TestListCategories) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putSerializable("GROUP_ID", item.id);
                args.putSerializable("GROUP_NAME", item.name);
                // The id and name go both into the page arguments and into DataController.
                // TestListDetailFragment.getActivityTitle reads GROUP_NAME back from
                // DataController.
                DataController.saveValue(getActivity(), "GROUP_ID", Integer.toString(item.id));
                DataController.saveValue(getActivity(), "GROUP_NAME", item.name);
                Utility.StartPage(TestListDetailFragment.class.getCanonicalName(), args);
            }
        });

        return mTestListLayout;
    }
}
