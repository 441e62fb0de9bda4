/*
 * Runs Downloader.DownloadFile for the first URL passed to execute, saving it to file off the UI
 * thread. Then it calls postExecute_pdf with file_name on the UI thread. Mcontext, file and
 * postExecute_pdf must be set before execute.
 */
package com.britelio.ldma.connection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;

public class pdfHTTPAsyncTask extends AsyncTask<String, Void, String> {
	public Context Mcontext;
	public File file;
	public String file_name;
	public pdfPostExecute postExecute_pdf;


	@Override
	protected String doInBackground(String... urls) {
	PackageManager packageManager = Mcontext.getPackageManager();
	Intent testIntent = new Intent(Intent.ACTION_VIEW);
	testIntent.setType("application/pdf");
	packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

	Downloader.DownloadFile(urls[0], file);

	return "";
	}

	@Override
	protected void onPostExecute(String result) {
	postExecute_pdf.PostExecute(file_name);
	}

}
