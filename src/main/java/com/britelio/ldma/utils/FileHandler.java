/*
 * Fetches PDF files from a URL and shows them. openPDF keeps copies in the app's internal files
 * directory, downloads through pdfHTTPAsyncTask when needed, then hands the local path to
 * WebViewFragment. downloadPDF starts a download and returns the target path at once.
 * checkPermission checks the storage write permission and asks for it when missing; once it is
 * granted, it saves into a PDF folder on external storage and opens the result through Downloader.
 */
package com.britelio.ldma.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.britelio.ldma.connection.Downloader;
import com.britelio.ldma.connection.pdfHTTPAsyncTask;
import com.britelio.ldma.connection.pdfPostExecute;
import com.britelio.ldma.fragments.WebViewFragment;

import java.io.File;

public class FileHandler {

    public static void openPDF(final String prefixName,final String input,final Context context,
                               final Fragment fragment, int number,final ProgressDialog pd){

        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String namePart = String.valueOf(number);
        // The name is the prefix, the number and ".pdf", with spaces turned into underscores.
        // Prefix "result_" and number 12 give result_12.pdf inside getFilesDir().
        final File file = new File(context.getFilesDir(), prefixName + namePart.replace(" ","_") + ".pdf");

        // Result files are always downloaded again; others are shown from the cache if present
        if(file.exists() && !"result_".equals(prefixName)) {
            new Downloader().showPdf(file.getAbsolutePath(), context);
        } else {
            pdfHTTPAsyncTask task = new pdfHTTPAsyncTask();
            task.file = file;
            task.file_name = prefixName + namePart.replace(" ","_") + ".pdf";
            task.Mcontext = context;
            task.execute(input);
            // This callback opens the downloaded path in WebViewFragment, while the cached branch
            // uses Downloader.
            task.postExecute_pdf = new pdfPostExecute() {
                @Override
                public void PostExecute(String result) {
                    startWebViewPdf(file.getAbsolutePath(), context);
                }
            };
        }
    }

    /**
     * Returns the target path as soon as the task has started, while the download continues in the
     * background. The file may not exist yet when the caller reads the path, and nothing is shown
     * when the download finishes.
     */
    public static String downloadPDF(String prefixName,String input,final Context context,
                                     String namePart,final ProgressDialog pd){

        File file = new File(context.getFilesDir(), prefixName + namePart.replace(" ","_") + ".pdf");
        pdfHTTPAsyncTask task = new pdfHTTPAsyncTask();
        task.file = file;
        task.file_name = prefixName + namePart.replace(" ","_") + ".pdf";
        task.Mcontext = context;
        task.execute(input);

        task.postExecute_pdf = new pdfPostExecute() {
            @Override
            public void PostExecute(String result) {
            }
        };
        return new File(context.getFilesDir(), task.file_name).getAbsolutePath();
    }



    /**
     * The path goes to WebViewFragment under the "PDF_URL" key. It may be a local file path or,
     * from checkPermission, the remote input URL.
     */
    private static void startWebViewPdf(String pathName, Context context) {
        Bundle data = new Bundle();
        data.putString("PDF_URL", pathName);
        Utility.StartPage(WebViewFragment.class.getCanonicalName(), data);

        Log.e("Downloader", pathName);
    }

    private static void checkPermission(final Context context,final Fragment fragment,final String prefixName, final String input,final int number,
                                        final ProgressDialog pd) {
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED){


            // Without a fragment, the context is taken to be the activity and cast to
            // AppCompatActivity; any other context type throws ClassCastException here.
            AppCompatActivity activity = null;

            if(fragment == null)
                activity = (AppCompatActivity)context;

            // When the rationale should be shown, no permission request is made. A toast explains
            // the need, and the PDF URL itself is opened in the web view instead of a saved copy.
            if((activity != null &&
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                || (fragment != null && fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

                Toast.makeText(context, "Write Storage Permission needed to save pdf files", Toast.LENGTH_LONG).show();
                startWebViewPdf(input, context);
            }else {
                if(activity == null){
                    // Asks for write and read storage with request code 1. The answer arrives in
                    // the fragment's or activity's onRequestPermissionsResult, and nothing here
                    // starts the download afterwards.
                    fragment.requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                }else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1);
                }
            }

        } else{ // Permission granted
            Dialogs.showProgressDialog(pd);
            String namePart = number + "";

            // With permission granted, files go to a PDF folder at the root of external storage.
            // mkdirs returns false without failing when the folder already exists.
            String sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDF";
            File dest = new File(sPath);

            dest.mkdirs();
            Log.d("PDFCreator", "PDF Path: " + sPath);
            File  file = new File(dest, prefixName + (namePart.replace(" ","_") +".pdf"));


            pdfHTTPAsyncTask  task = new pdfHTTPAsyncTask();
            task.file_name = file.getAbsolutePath();
            task.Mcontext = context;
            task.file = file;
            // The callback is set before execute, so it is in place before the task can finish. It
            // hides the progress dialog and opens the task's result string through Downloader.
            task.postExecute_pdf = new pdfPostExecute() {
                @Override
                public void PostExecute(String result) {
                    Dialogs.hideProgressDialog(pd);
                    Downloader d = new Downloader();
                    d.showPdf(result,context);
                }
            };
            task.execute(input);


        }
    }

}
