package com.britelio.ldma.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.britelio.ldma.controllers.DataController;

import java.util.Locale;

public class LanguageUtil {

    // True while the host (MainActivity) handles Up itself, through the drawer.
    public static boolean isHomeButtonOn = false;

    /**
     * The stored language, "en" or "ar"; null until setLocale ran once.
     */
    public static String getLocale(Context context) {
        return DataController.getValue(context, "lang");
    }

    /**
     * Switches the resources to lang and stores it under the "lang" setting that screens read.
     */
    public static void setLocale(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        DataController.saveValue(context, "lang", lang);
    }

    public static void setBackArrow(Context context, ActionBar actionBar) {
        setBackArrow(context, actionBar, true);
    }

    /**
     * A shown arrow goes back: Up then maps to onBackPressed (BaseAppCompatActivity).
     */
    public static void setBackArrow(Context context, ActionBar actionBar, boolean show) {
        actionBar.setDisplayHomeAsUpEnabled(show);
        if (show)
            isHomeButtonOn = false;
    }

    public static void setLayoutDirections(Activity activity) {
        activity.getWindow().getDecorView().setLayoutDirection("ar".equals(getLocale(activity))
                ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
