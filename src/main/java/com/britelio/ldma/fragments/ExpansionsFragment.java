/*
 * Lists expansion entries and opens the tapped entry's web link. It uses a version-or-empty check
 * to choose between downloading from the expansions URL and reading the local expansionsDataSource
 * table. A download replaces the table, records the loaded version for Constants.ITEMS[4] and
 * fills the list; a failure shows an error dialog. The progress dialog is shown before the branch
 * and hidden at the end of each path. Tapping an entry with a non-empty URL opens it with an
 * ACTION_VIEW intent, adding an http scheme when none is found.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.expansionsDataSource;
import com.britelio.ldma.models.expantions;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;

import java.util.List;

public class ExpansionsFragment extends Fragment {
    Context Mcontext;

    LinearLayout mExpansionsFragment;
    private ListView ExpansionsList;

    public ExpansionsFragment() {
        // Required empty public constructor
    }

    public static ExpansionsFragment newInstance() {
        return new ExpansionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section6));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mExpansionsFragment = (LinearLayout) inflater.inflate(R.layout.fragment_expansions, container, false);

        Mcontext = getActivity();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // The dialog is shown before the branch, so each path must hide it: download success,
        // download failure, and the local read.
        Dialogs.showProgressDialog(progressDialog);
        ExpansionsList = (ListView) mExpansionsFragment.findViewById(R.id.expansions_list);

        // A throwaway data source is used just for the emptiness check; the success callback and
        // the local path each open their own.
        if(DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[4]) || new expansionsDataSource(getActivity().getApplicationContext()).isEmpty()) {

            ServiceController.executeRequest(getActivity(), new Constants().EXPANSIONS_URL, null, expantions[].class, new GsonResponse<expantions[]>() {
                @Override
                public void callbackSuccess(expantions[] expantionses) {

                    // The loaded version is recorded first, so later opens read from the table
                    // until the item's version changes again.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[4]);
                    expansionsDataSource dataSource = new expansionsDataSource(getActivity().getApplicationContext());
                    // Clearing before inserting leaves the table holding exactly the downloaded
                    // entries, with no stale or duplicate rows.
                    dataSource.clear();
                    for (int i = 0; i < expantionses.length; i++) {

                        dataSource.insert(expantionses[i]);
                    }

                    // The adapter receives the downloaded array directly rather than a copy read
                    // back from the table.
                    ExpansionsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), expantionses));

                    Dialogs.hideProgressDialog(progressDialog);

                }

                @Override
                public void callbackFail(VolleyError volleyError) {
                    Dialogs.hideProgressDialog(progressDialog);
                    // The error dialog is anchored to R.id.expansions_activity, looked up within
                    // this fragment's own layout.
                    ErrorDialog.show(getActivity(), mExpansionsFragment.findViewById(R.id.expansions_activity));

                }
            });
        }
        else{

            List<expantions> list = new expansionsDataSource(getActivity().getApplicationContext()).getAllItems();
            // Rows read from the table are converted to an array because the adapter takes an
            // array.
            ExpansionsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), list.toArray(new expantions[list.size()])));

            Dialogs.hideProgressDialog(progressDialog);

        }


        ExpansionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                expantions model = (expantions)  adapterView.getItemAtPosition(i);
                String webUrl = model.getURL();
                // An entry with a null or empty URL ignores the tap.
                if(webUrl != null && !webUrl.isEmpty()){
                    if(!webUrl.contains("http:") && !webUrl.contains("https:")) {
                        webUrl = "http://" + webUrl;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    startActivity(intent);
                }
            }
        });


        return mExpansionsFragment;
    }



}
