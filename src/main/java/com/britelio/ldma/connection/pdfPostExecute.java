package com.britelio.ldma.connection;

/**
 * Called on the UI thread when pdfHTTPAsyncTask has finished, with the task's file_name.
 */
public interface pdfPostExecute {

    void PostExecute(String result);
}
