/*
 * Shows a list of newsletters, filled from the local news_letter table or, when the cached item
 * version is stale or the table is empty, from a web request whose results replace the table's
 * rows. A progress dialog is shown while the view is built and is hidden once an adapter is set or
 * the request fails. Tapping a row stores the row and its PDF path in fields and opens the PDF
 * through FileHandler.openPDF. onRequestPermissionsResult reuses those stored fields to retry the
 * same open.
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
import com.britelio.ldma.database.news_letterDataSource;
import com.britelio.ldma.models.news_letter;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.ErrorDialog;
import com.britelio.ldma.utils.FileHandler;

import java.io.File;
import java.util.List;

public class News_LetterFragment extends BaseFragment
{
    private ListView News_LetterList;
    Context Mcontext;
    /**
     * One progress dialog is created per view creation, hidden by the load callbacks and also
     * handed to FileHandler.openPDF on taps.
     */
    ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View mFragment = inflater.inflate(R.layout.activity_news__letter, container, false);
        Mcontext = getActivity();
        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        News_LetterList = (ListView) mFragment.findViewById(R.id.News_Letter_list);
        // The cache is used only when the version check for Constants.ITEMS[0] reports no update
        // and the table holds rows; an empty table, such as on a first run, takes the network
        // branch even when the version is current.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[0]) && !(new news_letterDataSource(getActivity().getApplicationContext())).isEmpty()) {
            //This mean exist data in database
            List<news_letter> dataList = (new news_letterDataSource(getActivity().getApplicationContext())).getAllItems();
            News_LetterList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(), dataList.toArray(new news_letter[dataList.size()])));
            Dialogs.hideProgressDialog(pd);
        } else {
            //This mean not update or not exist data in database
            ServiceController.executeRequest(getActivity(),new Constants().NEWSLETTER_URL,null,news_letter[].class,new GsonResponse<news_letter []>()
            {
                @Override
                public  void callbackSuccess(news_letter[] results){
                    // The response can arrive after the fragment is detached, when getActivity()
                    // would return null, so the callback stops before touching the context or
                    // views.
                    if (!isAdded())
                        return;
                    // Recording the loaded version makes the next onCreateView take the cache
                    // branch, as long as the table is not empty.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(),Constants.ITEMS[0]);
                    news_letterDataSource dataSource=new news_letterDataSource(getActivity().getApplicationContext());
                    //clear old data
                    dataSource.clear();
                    // The table was cleared just before, so after this loop it holds exactly the
                    // rows of this response, in response order.
                    for (int i=0;i<results.length;++i){
                        dataSource.insert(results[i]);
                    }
                    News_LetterList.setAdapter(new customListColorAdapter(getActivity().getApplicationContext(),results));
                    Dialogs.hideProgressDialog(pd);
                }
                @Override
                public  void callbackFail(VolleyError volleyError){
                    Dialogs.hideProgressDialog(pd);
                    // On failure the list keeps no adapter and stays empty; only the error dialog
                    // is shown.
                    ErrorDialog.show(getActivity(),mFragment.findViewById(R.id.news_letter_activity));
                }
            });        }


        News_LetterList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                // Stored in fields so a later permission result can reopen the same item without
                // the click event.
                news_letter_selected_item=(news_letter)adapter.getItemAtPosition(position);
                PDF_path = news_letter_selected_item.getpdfPath();
                // Rows without a PDF path get a short toast instead of an open attempt.
                if (PDF_path!=null) {
                    FileHandler.openPDF("newsletter_", PDF_path, getActivity(), null,news_letter_selected_item.id,pd);
                }
                else
                {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_attachment_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return mFragment;
    }

    /**
     * Both stay null until the first row is tapped.
     */
    String PDF_path;
    news_letter news_letter_selected_item;

    File file;
    String file_name;

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_news__letter);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){
            // Request code 1 reopens the PDF of the last tapped item once the permission is
            // granted, using the path and id saved by the click handler.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    FileHandler.openPDF("newsletter_",PDF_path,getActivity(),null,news_letter_selected_item.id,pd);
                break;
        }
    }
}
