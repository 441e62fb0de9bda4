/*
 * Shows the brochures list and opens a brochure's PDF through FileHandler when it is tapped.
 * onCreateView shows a progress dialog. It then either fetches the brochures from the server, when
 * DataController.isItemVersionUpdated is true for ITEMS[2] or the local table is empty, or reads
 * the stored rows. After a fetch, the rows are stored and the version is recorded, so the next
 * view can use the table. A tap saves the chosen item and its path, so that
 * onRequestPermissionsResult can retry the open with request code 1.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.brochuresDataSource;
import com.britelio.ldma.models.brochures;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.FileHandler;

import java.io.File;
import java.util.List;

/**
 * Brochures Fragment to show the brochures list
 */
public class BrochuresFragment extends BaseFragment {

    Context Mcontext;

    ProgressDialog pd;
    private ListView BrochuresList;
    /**
     * Set on each tap, together with PDF_path, and read again when a permission result arrives.
     */
    brochures brochures_selected_item;

    String PDF_path, file_name;
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The title is set on every resume, because the activity's action bar is shared between
     * fragments.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the activity_brochures layout
        View mFragment = inflater.inflate(R.layout.activity_brochures,
                container, false);

        Mcontext = getActivity();

        pd = new ProgressDialog(getActivity());

        // Shown before choosing a path, and hidden by each of them: the server success, the server
        // failure and the local read.
        Dialogs.showProgressDialog(pd);
        BrochuresList = (ListView) mFragment.findViewById(R.id.brochures_list);
        if(DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[2]) || new brochuresDataSource(getActivity().getApplicationContext()).isEmpty()) {

            ServiceController.executeRequest(getActivity(), new Constants().BROCHURES_URL, null, brochures[].class, new GsonResponse<brochures[]>() {

                @Override
                public void callbackSuccess(brochures[] items) {
                    // A reply that arrives after the fragment has been detached is dropped, since
                    // getActivity() is needed below.
                    if (!isAdded())
                        return;

                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[2]);

                    final brochuresDataSource datasource = new brochuresDataSource(getActivity().getApplicationContext());
                    // Clearing first means the table ends up holding exactly the server's list.
                    datasource.clear();
                    for (int i = 0; i < items.length; i++) {
                        datasource.insert(items[i]);
                    }
                    BrochuresList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), items));
                    Dialogs.hideProgressDialog(pd);
                }

                @Override
                public void callbackFail(VolleyError error) {
                    Dialogs.hideProgressDialog(pd);
                    // The error is shown with the brochures_activity view of this fragment's
                    // layout.
                    ErrorDialog.show(getActivity(), mFragment.findViewById(R.id.brochures_activity));
                }
            });

        } else {
            final brochuresDataSource brochures_DataSource = new brochuresDataSource(getActivity().getApplicationContext());
            List<brochures> brochures_list = brochures_DataSource.getAllItems();
            // Rows come from the table in the order getAllItems returns them.
            BrochuresList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), brochures_list.toArray(new brochures[brochures_list.size()])));
            Dialogs.hideProgressDialog(pd);
        }

        BrochuresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's items are brochures objects, so the cast takes the tapped brochure
                // itself.
                brochures_selected_item = (brochures) parent.getItemAtPosition(position);
                PDF_path = brochures_selected_item.getpdfPath();

                if (PDF_path != null) {
                    // A brochure without a PDF path shows a short toast instead.
                    FileHandler.openPDF("brochures_", PDF_path, getActivity(), null, brochures_selected_item.id, pd);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return mFragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; any other code is ignored.
        switch (requestCode) {
            case 1:
                // Request code 1 retries opening the last tapped brochure once the permission is
                // granted. PDF_path and brochures_selected_item must already have been set by a tap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    FileHandler.openPDF("brochures_", PDF_path, getActivity(), null, brochures_selected_item.id, pd);
                break;
        }

    }

    /**
     * Resolved through getActivity(), so it is only valid while the fragment is attached.
     */
    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_brochures);
    }
}
