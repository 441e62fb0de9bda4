/*
 * Shows a list of health tips, filled either from the local database or, when the cached version
 * is stale or the table is empty, from a server request whose result replaces the stored rows.
 * Tapping a row opens its link: PDFs go through FileHandler with the shared progress dialog, and
 * other types go through an ACTION_VIEW intent. The tapped item and its path are kept in fields so
 * the permission callback can open the same PDF again.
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
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.healthy_tipsDataSource;
import com.britelio.ldma.models.healthy_tips;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.FileHandler;
import com.britelio.ldma.utils.Utility;

import java.io.File;
import java.util.List;

public class HealthTipsFragment extends Fragment {
    private ListView healthy_tipsList;

    Context Mcontext;
    ProgressDialog pd;

    String file_name;
    File file;
    String PDF_path;

    /**
     * Set on each tap and read again in onRequestPermissionsResult, so it stays null until the
     * first row is tapped.
     */
    healthy_tips healthy_tip_selected_item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The title is set on every resume and casts the host to BaseAppCompatActivity, so any
        // other host activity throws ClassCastException here.
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_healthy_tips, container, false);

        Mcontext = getActivity();

        // This one dialog is used both for the network load and by FileHandler when a PDF is
        // opened.
        pd = new ProgressDialog(getActivity());

        healthy_tipsList = (ListView) rootView.findViewById(R.id.healthy_tips_list);

        // Reload from the server when the version changed or nothing is cached yet
        if (DataController.isItemVersionUpdated(Utility.getApplicationContext(), Constants.ITEMS[12]) ||
                new healthy_tipsDataSource(Utility.getApplicationContext()).isEmpty()) {
            // The dialog is shown only on the network path, and each callback hides it, so a
            // failed request does not leave it on screen.
            Dialogs.showProgressDialog(pd);

            ServiceController.executeRequest(
                    getActivity(), new Constants().GetAllHealthTips_URL, null, healthy_tips[].class, new GsonResponse<healthy_tips[]>() {
                        @Override
                        public void callbackSuccess(healthy_tips[] response) {
                            // The version is marked as loaded only on success, so after a failure
                            // the next view creation requests the data again.
                            DataController.updateCurrentLoadedVersion(Utility.getApplicationContext(), Constants.ITEMS[12]);

                            healthy_tipsDataSource healthyTipsDS = new healthy_tipsDataSource(Utility.getApplicationContext());
                            // Clearing before inserting makes the table match the latest response
                            // instead of piling up rows from earlier loads.
                            healthyTipsDS.clear();

                            for (int i = 0; i < response.length; i++) {
                                healthyTipsDS.insert(response[i]);
                            }

                            // The adapter is built from the response array itself, not re-read
                            // from the database just written.
                            healthy_tipsList.setAdapter(new customListColorAdapter(Utility.getApplicationContext(),
                                    response));
                            Dialogs.hideProgressDialog(pd);
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            // On failure no adapter is set, so the list stays empty until the next
                            // load.
                            Dialogs.hideProgressDialog(pd);
                        }
                    }
            );
        } else {
            healthy_tipsDataSource healthyTipsDS = new healthy_tipsDataSource(Utility.getApplicationContext());
            List<healthy_tips> healthTipsItems = healthyTipsDS.getAllItems();

            healthy_tipsList.setAdapter(new customListColorAdapter(Utility.getApplicationContext(),
                    healthTipsItems.toArray(new healthy_tips[healthTipsItems.size()])));
            Dialogs.hideProgressDialog(pd);
        }

        healthy_tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                healthy_tip_selected_item = (healthy_tips) parent.getItemAtPosition(position);

                PDF_path = healthy_tip_selected_item.getURL();

                if (PDF_path != null) {
                    // Only paths starting with http are handled, so a tap on any other path does
                    // nothing.
                    if (PDF_path.startsWith("http") || PDF_path.startsWith("https")) {
                        Intent externalIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(PDF_path));
                        // A string switch throws NullPointerException if the type name is null;
                        // Image, URL and any unknown type all open the same view intent.
                        switch (healthy_tip_selected_item.getTypeName()) {
                            case "Image":
                                startActivity(externalIntent);
                                break;
                            case "PDF":
                                FileHandler.openPDF("health_", PDF_path, getActivity(), null, healthy_tip_selected_item.id, pd);
                                break;
                            case "URL":
                                startActivity(externalIntent);
                                break;
                            default:
                                startActivity(externalIntent);
                                break;
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 1 is handled, and it reopens the PDF from the stored path and item
        // without checking grantResults.
        switch (requestCode) {
            case 1: {
                FileHandler.openPDF("health_", PDF_path, getActivity(), null, healthy_tip_selected_item.id, pd);
            }
        }
    }

    private String getActivityTitle() {
        return Utility.getApplicationContext().getResources().getString(R.string.title_activity_healthy_tips);
    }

    /**
     * Takes no arguments, because the fragment loads all of its data itself in onCreateView.
     */
    public static Fragment newInstance() {
        return new HealthTipsFragment();
    }
}
