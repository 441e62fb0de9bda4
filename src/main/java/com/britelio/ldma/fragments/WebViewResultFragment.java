/*
 * Downloads a PDF from a URL and shows it in a PDFView, with a menu action to share it.
 * newInstance puts the position and URL into the argument bundle, and onCreate reads them back
 * into mPosition and mUrl. onCreateView builds a File named by the position in the app's files
 * directory, passes it to a pdfHTTPAsyncTask and starts that task with the URL. The pdfPostExecute
 * callback then loads the file into the view if it exists, or shows a toast. The share menu item
 * calls shareResult, which gets a path from FileHandler.downloadPDF and sends it as a content URI
 * through a chooser.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.britelio.ldma.R;
import com.britelio.ldma.connection.pdfHTTPAsyncTask;
import com.britelio.ldma.connection.pdfPostExecute;
import com.britelio.ldma.utils.FileHandler;
import com.britelio.ldma.utils.Utility;

import java.io.File;

public class WebViewResultFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read by onCreate, so both sides must use the same
     * constants.
     */
    private static final String ARG_POSITION = "POSITION";
    private static final String ARG_WEBVIEW_URL = "WEBVIEW_URL";
    /**
     * Set in onCreateView; the post-execute callback reads it, and shareResult uses it as its null
     * check.
     */
    File file;
    private String mPosition;
    private String mUrl;
    ProgressDialog pd;

    /**
     * Assigned in onCreateView, which runs before onResume, where resetZoom is called on it.
     */
    public PDFView pdfView;

    /**
     * position is used as the local file name and share name, and url is the URL the PDF is
     * downloaded from.
     */
    public static WebViewResultFragment newInstance(String position, String url) {
        WebViewResultFragment fragment = new WebViewResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION, position);
        args.putString(ARG_WEBVIEW_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, and the argument
     * bundle carries the state.
     */
    public WebViewResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share item does not appear.
        this.setHasOptionsMenu(true);
        // Arguments are absent when the constructor is used directly; mPosition and mUrl then stay
        // null.
        if (getArguments() != null) {
            mPosition = getArguments().getString(ARG_POSITION);
            mUrl = getArguments().getString(ARG_WEBVIEW_URL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pdfView.resetZoom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // The local file has no extension, while the task's file_name adds one: position "12"
        // gives files/12 and file_name "12.pdf".
        file = new File(getContext().getFilesDir(),mPosition);
        pdfHTTPAsyncTask pdfAsync=new pdfHTTPAsyncTask();
        pdfAsync.file=file;
        pdfAsync.file_name=mPosition+".pdf";
        pdfAsync.Mcontext=getActivity();
        pdfAsync.execute(mUrl);

        pdfView = view.findViewById(R.id.pdfView);

        // The callback ignores the data it is given and decides only by whether the file is on
        // disk.
        pdfAsync.postExecute_pdf = new pdfPostExecute() {
            @Override
            public void PostExecute(String data) {
                if (file.exists()) {
                    pdfView.fromFile(file)
                            .onPageScroll(new OnPageScrollListener() {
                                @Override
                                public void onPageScrolled(int page, float positionOffset) {
                                    // Logs a fixed debug line on every page scroll.
                                    Log.d("dd", "dd");
                                }
                            })
                            .load();
                }else {
                    Toast.makeText(Utility.getApplicationContext(),"File not found",Toast.LENGTH_SHORT).show();
                }
            }
        };


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the share item that onOptionsItemSelected matches by R.id.share.
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.share){
            shareResult();
        }
        // Even after sharing, the result comes from the superclass rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    public void shareResult(){
        String url;
        // file stays null until onCreateView has run, so sharing does nothing before that.
        if(file != null) {
            url =FileHandler.downloadPDF("result_", mUrl, Utility.getApplicationContext(),mPosition,pd);
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            // The string returned by downloadPDF is appended to the provider authority path to
            // form the shared URI.
            Uri uri=Uri.parse("content://com.britelio.ldma.provider/" + url);
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intentShareFile, "Share File"));
        }

    }
}
