/*
 * Renders a local PDF file in a PDFView and can share it through the system chooser. onCreate
 * turns the path argument into file and switches the options menu on from showShare. onCreateView
 * loads the file if it exists, else shows a short toast. The share item sends the file as an
 * application/pdf stream whose URI is the app's content authority followed by the file's absolute
 * path.
 */
package com.britelio.ldma.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.britelio.ldma.R;
import com.britelio.ldma.utils.Utility;

import java.io.File;

/**
 * Shows a PDF already downloaded to the local path in the "PDF_URL" argument. The share item is
 * offered only while showShare is set.
 */
public class WebViewFragment extends Fragment {

    /**
     * Static, so once set it applies to every later instance as well.
     */
    public static boolean showShare;

    /**
     * Null when no arguments were given; the view then shows the toast and the share item does
     * nothing.
     */
    File file;

    public PDFView pdfView;

    public WebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, so showShare has to be set before this fragment is created to have any
        // effect on it.
        this.setHasOptionsMenu(showShare);
        if (getArguments() != null) {
            file = new File(getArguments().getString("PDF_URL"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        pdfView = view.findViewById(R.id.pdfView);

        if (file != null && file.exists()) {
            pdfView.fromFile(file).load();
        } else {
            Toast.makeText(Utility.getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The file is checked again because it may have been removed since it was loaded.
        if (item.getItemId() == R.id.share && file != null && file.exists()) {
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            // The app's provider serves files under filesDir by their absolute path.
            Uri uri = Uri.parse("content://com.britelio.ldma.provider/" + file.getAbsolutePath());
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(intentShareFile, "Share File"));
        }
        // The share branch still returns the default result, which for Fragment is false.
        return super.onOptionsItemSelected(item);
    }
}
