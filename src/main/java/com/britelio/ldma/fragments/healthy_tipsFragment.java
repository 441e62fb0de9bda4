/*
 * Shows a list of health tips and opens the one the user taps. The list is fetched from the server
 * when the version for the key at Constants.ITEMS[12] has changed or the local store is empty. On
 * success the version is marked as loaded, the store is replaced with the result, and the result
 * is shown. Otherwise the list is read from healthy_tipsDataSource. A tap opens "PDF" items with
 * FileHandler.openPDF and every other type with an ACTION_VIEW intent. The tapped item and its URL
 * are kept in fields so onRequestPermissionsResult can retry the PDF open.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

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
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.FileHandler;

import java.io.File;
import java.util.List;

public class healthy_tipsFragment extends BaseFragment {

    private ListView healthy_tipsList;
    Context Mcontext;
    /**
     * Created in onCreateView and shared by the network callbacks and every openPDF call.
     */
    ProgressDialog pd;
    /**
     * Set on each tap and read again by onRequestPermissionsResult.
     */
    String PDF_path;
    File file;
    healthy_tips healthy_tip_selected_item;
    String file_name;

    public healthy_tipsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View mFragment=inflater.inflate(R.layout.activity_healthy_tips, container, false);

        Mcontext=getActivity();
        pd = new ProgressDialog(getActivity());
        healthy_tipsList = (ListView)mFragment.findViewById(R.id.healthy_tips_list);

        // The same key is passed to updateCurrentLoadedVersion on success, so later opens read
        // from the store until the version changes again.
        if(DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[12])
                || new healthy_tipsDataSource(getActivity().getApplicationContext()).isEmpty()) {
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(), new Constants().GetAllHealthTips_URL, null, healthy_tips[].class, new GsonResponse<healthy_tips[]>() {
                @Override
                public void callbackSuccess(healthy_tips[] result) {
                    // A response can arrive after the fragment is detached, when getActivity would
                    // be null; returning also skips the version update, so the next open fetches
                    // again.
                    if (!isAdded())
                        return;
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[12]);

                    healthy_tipsDataSource healthyTipsStore = new healthy_tipsDataSource(getActivity().getApplicationContext());
                    // Clearing before inserting replaces the whole store: five stored tips
                    // followed by a three-tip response leaves three.
                    healthyTipsStore.clear();
                    for (int i = 0; i < result.length; i++) {
                        healthyTipsStore.insert(result[i]);
                    }
                    // The server array is shown directly rather than read back from the store.
                    healthy_tipsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), result));

                    Dialogs.hideProgressDialog(pd);

                }

                @Override
                public void callbackFail(VolleyError error) {
                    // The version is not marked as loaded on failure, so the next open tries the
                    // request again.
                    Dialogs.hideProgressDialog(pd);
                    ErrorDialog.show(getActivity(),mFragment.findViewById(R.id.healthy_tips_activity));
                }
            });
        }else{

            healthy_tipsDataSource healthyTipsStore = new healthy_tipsDataSource(getActivity().getApplicationContext());

            List<healthy_tips> healthyTipsList = healthyTipsStore.getAllItems();

            healthy_tipsList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(),
                    healthyTipsList.toArray(new healthy_tips[healthyTipsList.size()])));


            Dialogs.hideProgressDialog(pd);
        }


        // The listener is attached in both branches; in the network branch it takes effect once
        // the adapter is set.
        healthy_tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                healthy_tip_selected_item = (healthy_tips) parent.getItemAtPosition(position);

                PDF_path = healthy_tip_selected_item.getURL();

                // One intent is built for every type, and only the PDF branch does not use it.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PDF_path));

                // "Image", "URL" and any other type name all start the same view intent.
                switch (healthy_tip_selected_item.getTypeName()) {
                    case "Image":
                        startActivity(intent);
                        break;
                    case "PDF":
                        // The "health_" prefix and the item id go to openPDF together with the
                        // shared progress dialog.
                        FileHandler.openPDF("health_",PDF_path,getActivity(),null,healthy_tip_selected_item.id,pd);

                        break;
                    case "URL":
                        startActivity(intent);

                        break;
                    default:
                        startActivity(intent);
                        break;
                }

            }
        });

        return mFragment;
    }

    /**
     * Request code 1 repeats the PDF open for the item saved by the last tap, once the permission
     * is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The result array is empty when the permission request was cancelled, so length
                // is checked before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    FileHandler.openPDF("health_",PDF_path,getActivity(),null,healthy_tip_selected_item.id,pd);
                break;
            default:
                break;
        }

    }

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_healthy_tips);
    }
}
