/*
 * Lists press releases, served from the local database when the cached copy is current and
 * otherwise downloaded and cached. DataController tracks whether the version for
 * Constants.ITEMS[3] has changed. A fresh download clears the table, inserts each item and records
 * the loaded version. Tapping a row opens its PDF path with an ACTION_VIEW intent, or shows a
 * toast when the path is null.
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
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.customListColorAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.press_releasesDataSource;
import com.britelio.ldma.models.press_releases;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;

import java.util.List;

public class Press_ReleaseFragment extends BaseFragment {

    private ListView Press_ReleaseList;
    Context Mcontext;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public void onResume(){
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View mFragment=inflater.inflate(R.layout.activity_press__release,container,false);
        Mcontext =getActivity();
        final ProgressDialog pd=new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        Press_ReleaseList=(ListView) mFragment.findViewById(R.id.Press_Release_list);
        // The cache is used only when the version is not marked updated and the table holds rows;
        // an empty table forces a download even when the version is current.
        if(!DataController.isItemVersionUpdated(getActivity().
                getApplicationContext(),Constants.ITEMS[3])&&
                !new press_releasesDataSource(getActivity().getApplicationContext()).isEmpty())
        {
            List<press_releases> pres_release=new press_releasesDataSource(getActivity().getApplicationContext()).getAllItems();

            Press_ReleaseList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(),

                    pres_release.toArray(new press_releases[pres_release.size()])));
            // With cached data the dialog is hidden right away and no request is made.
            Dialogs.hideProgressDialog(pd);
        }
        else {


            ServiceController.executeRequest(getActivity(),
                    new Constants().PRESS_RELEASE_URL, null, press_releases[].class, new GsonResponse<press_releases[]>() {


                        @Override
                        public void callbackSuccess(press_releases[] press_releases) {
                            // The reply can arrive after the fragment has been detached, when
                            // getActivity would return null, so the callback stops here.
                            if (!isAdded())
                                return;
                            DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[3]);
                            press_releasesDataSource releasesDB = new press_releasesDataSource(getActivity().getApplicationContext());
                            // Clearing first means the table holds exactly the downloaded set,
                            // with nothing left from an earlier list.
                            releasesDB.clear();
                            for (int i = 0; i < press_releases.length; i++) {
                                releasesDB.insert(press_releases[i]);
                            }


                            Press_ReleaseList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), press_releases));
                            Dialogs.hideProgressDialog(pd);
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            Dialogs.hideProgressDialog(pd);
                            // The error dialog is shown against this fragment's root layout, and
                            // the list stays without an adapter.
                            ErrorDialog.show(getActivity(), mFragment.findViewById(R.id.press_release_activity));
                        }

                    });
        }

          // Set after both branches, so the listener is in place whether rows come from the cache
          // or arrive later from the network.
          Press_ReleaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  press_releases press_rel = (press_releases) parent.getItemAtPosition(position);

                  if(press_rel.getpdfPath()!=null)
                  {
                      // Which app opens the path is left to Android's intent resolution.
                      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(press_rel.getpdfPath()));

                      startActivity(intent);
                  }

                  else {
                      Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                  }
              }
          });


            return mFragment;
    }
    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_press__release);
    }

}
