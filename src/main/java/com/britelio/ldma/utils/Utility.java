package com.britelio.ldma.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.britelio.ldma.activities.PagesActivity;

import java.util.Date;

public class Utility {

    private static Context applicationContext;
    private static Activity currentActiveActivity;

    // Activation code resend limits (RegistrationActivationFragment).
    public static Date firstClick;
    public static Date startBlock;
    public static int activationCounter = 0;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Activity getCurrentAcitveActivity() {
        return currentActiveActivity;
    }

    /**
     * Also sets the application context when none is set yet, since the first screen
     * (LanguageActivity) is not a BaseAppCompatActivity.
     */
    public static void setCurrentActiveActivity(Activity activity) {
        currentActiveActivity = activity;
        if (applicationContext == null && activity != null)
            applicationContext = activity.getApplicationContext();
    }

    /**
     * Opens the fragment of the given class in a new PagesActivity, with args as its arguments.
     * It is started for result with request code 1 from the current activity, so a page can
     * report back (LoginFragment sets RESULT_OK). A null class name opens nothing.
     */
    public static void StartPage(String fragmentClassName, Bundle args) {
        if (fragmentClassName == null)
            return;
        Intent intent = new Intent(currentActiveActivity, PagesActivity.class);
        intent.putExtra(PagesActivity.FRAGMENT_CLASS_NAME, fragmentClassName);
        intent.putExtra(PagesActivity.FRAGMENT_ARGUMENTS, args == null ? new Bundle() : args);
        currentActiveActivity.startActivityForResult(intent, 1);
    }

    /**
     * Closes the current page and the pages - 1 pages below it. Each closed PagesActivity passes
     * the remaining count back to the page that started it (PagesActivity.onActivityResult).
     */
    public static void goBackBy(int pages) {
        if (pages <= 0)
            return;
        Activity activity = currentActiveActivity;
        activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra(PagesActivity.GO_BACK_BY, pages - 1));
        activity.finish();
    }
}
