/*
 * Stores app state as strings in one private SharedPreferences file and commits each write
 * synchronously. On top of that it keeps a JSON user profile, two per-menu version lists
 * ("NEW_VERSION" holds the latest versions reported, "OLD_VERSION" holds versions marked loaded),
 * a loaded result version and an integer test setting. saveCurrentVersions must run before
 * isItemVersionUpdated can compare anything, and updateCurrentLoadedVersion copies a menu's new
 * version into the old list once it is loaded. Only the first call with a non-null context opens
 * the file; later calls reuse it.
 */
package com.britelio.ldma.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.britelio.ldma.models.WebResultVersion;
import com.britelio.ldma.models.userLoginInfo;

public class DataController {

    /**
     * Preferences shared by every method in this class, assigned once by getInstance.
     */
    private static SharedPreferences instance;
    private static final String SHARED_PREFS_NAME = "DATA";

    /**
     * Reassigned by every write method, each of which takes a fresh editor from the cached
     * preferences.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Caches the preferences from the first call that passes a non-null context; later contexts
     * are ignored. Returns null until such a call has happened.
     */
    private static synchronized SharedPreferences getInstance(Context context) {
        if (instance == null && context != null) {
            instance = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public static void saveValue(Context context, String key, String value) {
        editor = getInstance(context).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so a getValue straight afterwards
        // sees the new value.
        editor.commit();
    }

    public static String getValue(Context context, String key) {
        SharedPreferences preferences = getInstance(context);
        if (preferences == null)
            return null;
        // A key that was never saved, or was removed, yields null, and the callers below treat
        // null as "not stored yet".
        return preferences.getString(key, null);
    }

    public static void clearSharedPreference(Context context) {
        editor = getInstance(context).edit();
        // Clears every key, so afterwards isDataExists returns false and getTestSettings returns
        // 0.
        editor.clear();
        editor.commit();
    }

    public static void removeValue(Context context, String key) {
        editor = getInstance(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns true when either parsed list is null. Otherwise the first old entry whose menu
     * matches case-insensitively, paired with the first matching new entry, decides the result.
     * For example, old {menu "News", version -1} and new {menu "news", version 3} give 3 > -1,
     * which is true. A menu missing from the lists returns false.
     */
    public static boolean isItemVersionUpdated(Context context,String menu)
    {
        String oldVersion=getValue(context,"OLD_VERSION");
        String newVersion=getValue(context,"NEW_VERSION");
        WebResultVersion[] oldData=WebResultVersion.fromJsonToObject(oldVersion, WebResultVersion[].class);
        WebResultVersion[] newData=WebResultVersion.fromJsonToObject(newVersion, WebResultVersion[].class);
        if(oldData==null || newData==null)
            return true;
        else {
            for (int i = 0; i < oldData.length; i++) {
                if(oldData[i].menu.equalsIgnoreCase(menu)) {
                    for (int j = 0; j < newData.length; j++) {
                        if (newData[j].menu.equalsIgnoreCase(menu)) {
                            // Only a strictly greater new version counts, so equal versions return
                            // false.
                            if(newData[j].version > oldData[i].version)
                                return true;
                            else
                                return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static void saveCurrentVersionForResultList(Context context,userLoginInfo user)
    {
        saveValue(context,"User_Profile", userLoginInfo.fromObjectToJson(user));
        // Seeds "-1" only when no value exists, so a previously recorded loaded version is kept
        // across later saves of the profile.
        if(getValue(context,"CURRENT_LOADED_RESULT_VERSION")==null)
        {
            saveValue(context,"CURRENT_LOADED_RESULT_VERSION","-1");
        }
    }

    public static void saveCurrentVersions(Context context,WebResultVersion[] data)
    {
        // The new list is overwritten on every call, but the old list is created only once.
        saveValue(context,"NEW_VERSION",WebResultVersion.fromObjectToJson(data));

        if(getValue(context,"OLD_VERSION")==null) {
            // The first old list copies each id and menu with version -1, so any menu whose new
            // version is 0 or more counts as updated until updateCurrentLoadedVersion is called
            // for it.
            WebResultVersion[] d = new WebResultVersion[data.length];
            for(int i=0;i<data.length;i++)
            {
                d[i]=new WebResultVersion();
                d[i].id=data[i].id;
                d[i].menu=data[i].menu;
                d[i].version=-1; // first time set to no version
            }
            saveValue(context, "OLD_VERSION", WebResultVersion.fromObjectToJson(d));
        }

    }

    public static void updateCurrentLoadedVersionForResultList(Context context)
    {
        // Reads the profile stored by saveCurrentVersionForResultList and records its
        // ResultVersion as the loaded version.
        userLoginInfo instance=userLoginInfo.fromJsonToObject(getValue(context,"User_Profile"),userLoginInfo.class);
        saveValue(context,"CURRENT_LOADED_RESULT_VERSION", String.valueOf(instance.ResultVersion));
    }

    /**
     * Copies the new version of the given menu into the first matching old entry and rewrites the
     * whole old list. After that, isItemVersionUpdated returns false for the menu until its new
     * version grows. Nothing is written if the menu is not in both lists.
     */
    public static void updateCurrentLoadedVersion(Context context,String menu)
    {
        String oldVersion=getValue(context, "OLD_VERSION");
        String newVersion=getValue(context,"NEW_VERSION");
        WebResultVersion[] oldData=WebResultVersion.fromJsonToObject(oldVersion, WebResultVersion[].class);
        WebResultVersion[] newData=WebResultVersion.fromJsonToObject(newVersion, WebResultVersion[].class);

        if(oldData!=null) {
            for (int i = 0; i < oldData.length; i++) {
                if(oldData[i].menu.equalsIgnoreCase(menu)) {
                    for (int j = 0; j < newData.length; j++) {
                        if (newData[j].menu.equalsIgnoreCase(menu)) {
                            oldData[i].version=newData[j].version;
                            saveValue(context, "OLD_VERSION", WebResultVersion.fromObjectToJson(oldData));
                            return;
                        }
                    }
                }
            }
        }
    }

    public static boolean isLoggedIn(Context context)
    {
        String v=getValue(context,"User_Profile");
        userLoginInfo instance=userLoginInfo.fromJsonToObject(v,userLoginInfo.class);
        if(instance==null)
            return false;
        return true;
    }

    /**
     * True when either version list has been stored. ServiceController uses this to choose between
     * exiting and reporting a failure when offline.
     */
    public static boolean isDataExists(Context context)
    {
        String oldVersion=getValue(context,"OLD_VERSION");
        String newVersion=getValue(context,"NEW_VERSION");
        if(oldVersion==null && newVersion==null)
            return false;
        return true;
    }

    public static void saveTestSettings(Context context,Integer TestSettings)
    {
        saveValue(context, "TEST_SETTINGS", String.valueOf(TestSettings));
    }
    public static Integer getTestSettings(Context context) {

        // Returns 0 when nothing was saved, otherwise the stored text parsed with Integer.valueOf.
        String value = getValue(context, "TEST_SETTINGS");
        if (value != null)
            return Integer.valueOf(value);
        else
            return 0;
    }
}
