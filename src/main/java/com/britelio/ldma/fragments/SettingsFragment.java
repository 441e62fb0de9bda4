/*
 * Builds the settings rows as JSON objects, hands them to settingListAdapter, and routes each tap
 * by the row's id string. A language row stores the locale through LanguageUtil and relaunches the
 * host activity with its own starting intent. The home and notification rows open their pages
 * through Utility.StartPage with no arguments. The click handler and the adapter share one list,
 * so a tapped position indexes the row that was drawn at that position.
 */
package com.britelio.ldma.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.britelio.ldma.R;
import com.britelio.ldma.adapters.settingListAdapter;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings rows: the two languages, the home screen items and, for a signed-in user, the
 * notification settings.
 */
public class SettingsFragment extends BaseFragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ListView settingsListView = (ListView) rootView.findViewById(R.id.settings_list);

        // Final so the anonymous click listener can read it; it is built once per view, so a
        // sign-in change shows up only after the view is created again.
        final List<JSONObject> items = new ArrayList<>();
        items.add(settingItem("en", getString(R.string.setting_english)));
        items.add(settingItem("ar", getString(R.string.setting_arabic)));
        items.add(settingItem("edit_home", getString(R.string.setting_edit_home)));
        // The notification settings belong to the signed-in user.
        if (DataController.isLoggedIn(getActivity()))
            items.add(settingItem("notification_settings", getString(R.string.setting_notification_settings)));

        settingsListView.setAdapter(new settingListAdapter(getActivity(), items));

        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString gives an empty string for a row without an id, which matches no case,
                // so such a tap does nothing.
                String itemId = items.get(position).optString("id");
                switch (itemId) {
                    case "en":
                    case "ar":
                        // Both language rows share this branch; the row id itself ("en" or "ar")
                        // is the locale code passed on.
                        LanguageUtil.setLocale(Utility.getApplicationContext(), itemId);
                        // The host starts again in the new language and comes back to this page
                        // (drawer item 16).
                        Intent intent = getActivity().getIntent();
                        // Reusing the host's starting intent keeps whatever extras it already
                        // carried; the current activity is finished and the same intent is
                        // started, so a fresh activity takes its place.
                        intent.putExtra("NAV_DRAWER_SELECTED_ITEM", 16);
                        getActivity().finish();
                        startActivity(intent);
                        break;
                    case "edit_home":
                        Utility.StartPage(EditUserProfileFragment.class.getCanonicalName(), null);
                        break;
                    case "notification_settings":
                        Utility.StartPage(NotificationSettingsFragment.class.getCanonicalName(), null);
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * A row as settingListAdapter reads it, of the type "item".
     */
    private JSONObject settingItem(String id, String name) {
        // JSONException is checked and must be caught; if a put failed, the row would come back
        // with only the keys set before it.
        JSONObject item = new JSONObject();
        try {
            item.put("id", id);
            item.put("type", "item");
            item.put("name", name);
            // Every value in the row is put as a string, so the drawable goes in as its resource
            // id written in decimal text.
            item.put("image", Integer.toString(R.drawable.ic_next));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_fragment_settings);
    }

}
