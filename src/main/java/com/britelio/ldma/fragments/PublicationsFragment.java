/*
 * Lists publication sections using the same cache-or-fetch pattern, keyed on Constants.ITEMS[6]
 * and PUBLICATION_URL with publicationDataSource as the cache. Fetched publications whose Active
 * field is 0 are dropped from both the cache and the list, so the cache path shows only active
 * ones without filtering again. Tapping a row opens the section fragment chosen by the row's exact
 * name. onResume needs the host activity to be a BaseAppCompatActivity for setting the title.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.publicationsListAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.publicationDataSource;
import com.britelio.ldma.models.publications;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PublicationsFragment extends Fragment {

    LinearLayout mPublicationsFragment;

    private ListView publicationsList;

    public PublicationsFragment() {
        // Required empty public constructor
    }

    public static PublicationsFragment newInstance() {
        return new PublicationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();


        BaseAppCompatActivity
                .class.cast(getActivity())
                .getSupportActionBar()
                .setTitle(getString(R.string.title_section7));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mPublicationsFragment = (LinearLayout) inflater.inflate(R.layout.fragment_publications, container, false);

        final ProgressDialog pd = new ProgressDialog(getActivity());

        publicationsList = (ListView) mPublicationsFragment.findViewById(R.id.publications_list);

        // The cache is used only when the version at ITEMS[6] is not outdated and the table holds
        // rows; otherwise the list is fetched.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[6]) && !new publicationDataSource(getActivity().getApplicationContext()).isEmpty()) {
            List<publications> publicationsDataSourceList = new publicationDataSource(getActivity().getApplicationContext()).getAllItems();
            publicationsList.setAdapter(new publicationsListAdapter(getActivity().getApplicationContext(), publicationsDataSourceList.toArray(new publications[publicationsDataSourceList.size()])));
            Dialogs.hideProgressDialog(pd);
        } else {

            // Shown here and hidden in both callbacks, so it covers only the request.
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(), new Constants().PUBLICATION_URL, null, publications[].class, new GsonResponse<publications[]>() {
                @Override
                public void callbackSuccess(publications[] result) {
                    // Skips everything when the fragment is no longer attached, since
                    // getActivity() would then be null.
                    if (!isAdded())
                        return;
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[6]);
                    publicationDataSource publicationDataSource = new publicationDataSource(getActivity().getApplicationContext());
                    // The table is emptied first so that it ends up holding exactly the active
                    // rows of this response.
                    publicationDataSource.clear();
                    List<publications> activePublications = new ArrayList<>();
                    for (int i = 0; i < result.length; i++) {
                        publications item = result[i];
                        // Inactive rows are neither stored nor shown: five results with two having
                        // Active 0 leave three rows in the cache and three in the list.
                        if (item.Active == 0) {
                            continue;
                        }
                        activePublications.add(item);
                        publicationDataSource.insert(result[i]);
                    }
                    // The adapter gets only the filtered array, matching what the cache now holds.
                    publicationsList.setAdapter(new publicationsListAdapter(getActivity().getApplicationContext(), activePublications.toArray(new publications[activePublications.size()])));
                    Dialogs.hideProgressDialog(pd);

                }

                @Override
                public void callbackFail(VolleyError volleyError) {
                    Dialogs.hideProgressDialog(pd);
                    ErrorDialog.show(getActivity(), mPublicationsFragment.findViewById(R.id.publications_activity));
                }
            });

        }

        publicationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                publications item = (publications) adapterView.getItemAtPosition(i);
                // Names are matched exactly and case-sensitively against these English labels; any
                // other name does nothing, and a null name throws a NullPointerException from the
                // String switch.
                switch (item.name) {
                    case "Brochures":
                        Utility.StartPage(BrochuresFragment.class.getCanonicalName(), null);
                        break;
                    case "News Letter":
                        Utility.StartPage(News_LetterFragment.class.getCanonicalName(), null);
                        break;
                    case "Books":
                        Utility.StartPage(BooksFragment.class.getCanonicalName(), null);
                        break;
                    case "Scientific News":
                        Utility.StartPage(Scientific_NewsFragment.class.getCanonicalName(), null);
                        break;
                    case "Press Release":
                        Utility.StartPage(Press_ReleaseFragment.class.getCanonicalName(), null);
                        break;
                }
            }
        });

        return mPublicationsFragment;
    }
}
