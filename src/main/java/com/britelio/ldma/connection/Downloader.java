package com.britelio.ldma.connection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.britelio.ldma.fragments.WebViewFragment;
import com.britelio.ldma.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a URL to a local file and hands a local PDF path to the web view page.
 */
public class Downloader {
	private final static String TAG = Downloader.class.getClass().getSimpleName();
	/**
	 * Shared by all calls. It is set by the last DownloadFile and read by showPdf, so concurrent
	 * downloads overwrite each other's result.
	 */
	private static boolean isError;
	
    private static final int   MEGABYTE = 1024 * 1024;
    
    
    public Downloader(){}
    
    public static void DownloadFile(String fileUrl, File file) {
    	if(fileUrl==null)return;
        // A failed download must not leave an older file under this name to be shown instead
        file.delete();
        try {

            // Only spaces are escaped. Any other reserved character must already be
            // percent-encoded by the caller.
            URL url = new URL(fileUrl.replace(" ", "%20"));
            Log.e("Url",url.toString());

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // connect
            urlConnection.connect();
            isError=false;
            // A 404 sets isError. getInputStream then throws for any error status, and the
            // exception is caught, which sets isError too.
            if(urlConnection.getResponseCode()==404)
            	isError=true;
            else
                isError=false;

            // Stream used for reading the data from the internet
            InputStream inputStream = urlConnection.getInputStream();

            FileOutputStream fileOutput = new FileOutputStream(file);

            urlConnection.getContentLength();

            // create a buffer...
            byte[] buffer = new byte[MEGABYTE];
            int bufferLength = 0;

            // Copies in chunks of up to 1 MiB until read returns -1.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                
            }
            // close the output stream when complete //
            fileOutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isError = true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            isError = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A broken download leaves no partial file to be shown as the whole
            isError = true;
            file.delete();
        }
    }
    public void showPdf(String PATH, Context context)
    {
    	// The warning reflects the most recent download, which leaves no file when it fails.
    	if(isError)Toast.makeText(context, "File Not Found", Toast.LENGTH_SHORT).show();
    
    	File file = new File(PATH);

	    // Nothing to show if the file was not downloaded
	    if (!file.exists()) {
	    	
	        return ;
	        
	    }
	    // Look up activities that can view PDFs
	    PackageManager packageManager = context.getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType("application/pdf");
	    packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

	    Uri.parse(PATH);
	    Bundle bundle = new Bundle();
	    bundle.putString("PDF_URL", PATH);
		// The path is shown inside WebViewFragment under the bundle key "PDF_URL", not in an
		// external viewer.
		Utility.StartPage(WebViewFragment.class.getCanonicalName(), bundle);
		Log.e("Downloader", PATH);
	}
}
