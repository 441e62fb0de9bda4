/*
 * Shows an error dialog with the first message given, or the stock load-error string when none is
 * passed. A null activity shows nothing.
 */
package com.britelio.ldma.utils;

import android.app.Activity;
import android.view.View;

import com.britelio.ldma.R;

public class ErrorDialog {

    public static void show(Activity activity, View anchorView, String... error) {
        if (activity != null)
            Dialogs.showErrorDialog(activity, error.length > 0 ? error[0] : activity.getString(R.string.error_loading_data));
    }
}
