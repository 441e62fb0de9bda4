/*
 * Lets the signed-in user pick one of three notification setting types, drawn as three rows, each
 * with a check image. On view creation it fetches the saved setting with authentication params and
 * selects the matching row by calling performClick, so the row's click handler both updates the
 * images and posts the choice. Each click marks its own image checked, clears the other two, and
 * sends the type id "1", "2" or "3" to the save endpoint. A shared progress dialog field covers
 * the load and each save.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.NotificationsSettings;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NotificationSettingsFragment extends BaseFragment {
    LinearLayout option1 ;
    LinearLayout option2 ;
    LinearLayout option3 ;
    ProgressDialog pd;


    /**
     * rb1, rb2 and rb3 are the check images for option1, option2 and option3 respectively.
     */
    ImageView rb1;ImageView rb2;ImageView rb3;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mFragment = inflater.inflate(R.layout.activity_notification_settings, container, false);

        option1 = (LinearLayout) mFragment.findViewById(R.id.firstOption);
        option2 = (LinearLayout) mFragment.findViewById(R.id.secondOption);
        option3 = (LinearLayout) mFragment.findViewById(R.id.thirdOption);
        this.rb1 = (ImageView) mFragment.findViewById(R.id.rb1);
        this.rb2 = (ImageView) mFragment.findViewById(R.id.rb2);
        this.rb3 = (ImageView) mFragment.findViewById(R.id.rb3);

        HashMap<String,String> params=new HashMap<>();
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);
        Type type = new TypeToken<APIResult<NotificationsSettings>>() {}.getType();
        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        // The click handlers are attached further down in this method; they must be in place
        // before this response is delivered, or performClick below would select nothing.
        ServiceController.executeRequest(getActivity(), new Constants().LoadUserNotificationSetting_URL, params, type, new GsonResponse<APIResult<NotificationsSettings>>() {
            @Override
            public void callbackSuccess(APIResult<NotificationsSettings> response) {
                Dialogs.hideProgressDialog(pd);
                // Only the first ResultList entry is read: type 1 and 2 pick their rows and any
                // other value, e.g. 0 or 4, falls to the third. Because performClick runs the
                // click handler, loading also posts the loaded value back through saveSettings.
                switch (response.ResultList[0].NotificationSettingTypeId){
                    case 1:
                        option1.performClick();
                        break;
                    case 2:
                        option2.performClick();
                        break;
                    default:
                        option3.performClick();
                        break;

                }
            }

            @Override
            public void callbackFail(VolleyError volleyError) {
                // On failure no row is selected, so all three images keep whatever the layout
                // defines.
                Dialogs.hideProgressDialog(pd);
            }
        });

        // Each handler sets all three images, so after any click exactly one shows checked.
        option1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                NotificationSettingsFragment.this.rb1.setImageResource(R.drawable.ic_checked);
                NotificationSettingsFragment.this.rb2.setImageResource(R.drawable.ic_unchecked);
                NotificationSettingsFragment.this.rb3.setImageResource(R.drawable.ic_unchecked);
                saveSettings("1");
            }
        });
        option2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                NotificationSettingsFragment.this.rb1.setImageResource(R.drawable.ic_unchecked);
                NotificationSettingsFragment.this.rb2.setImageResource(R.drawable.ic_checked);
                NotificationSettingsFragment.this.rb3.setImageResource(R.drawable.ic_unchecked);
                saveSettings("2");
            }
        });
        option3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {


                NotificationSettingsFragment.this.rb1.setImageResource(R.drawable.ic_unchecked);
                NotificationSettingsFragment.this.rb2.setImageResource(R.drawable.ic_unchecked);
                NotificationSettingsFragment.this.rb3.setImageResource(R.drawable.ic_checked);
                saveSettings("3");
            }
        });

        return mFragment;
    }

    /**
     * The check images are already set by the caller and neither outcome of this request changes
     * them; the response body is not read.
     */
    private void saveSettings(final String settingsTypeId) {
        HashMap<String,String> params=new HashMap<>();
        params.put("notificationSettingTypeId",settingsTypeId);
        CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);
        Type type = new TypeToken<APIResult<String>>() {}.getType();
        // Each save replaces the shared pd field, so the callbacks hide whichever dialog pd refers
        // to when they run, which is the most recently created one.
        pd = new ProgressDialog(getActivity());
        Dialogs.showProgressDialog(pd);
        ServiceController.executeRequest(getActivity(), new Constants().SaveUserNotificationSetting_URL, params, type, new GsonResponse<APIResult<String>>() {

            @Override
            public void callbackSuccess(APIResult<String> response) {
                Dialogs.hideProgressDialog(pd);
            }

            @Override
            public void callbackFail(VolleyError volleyError) {
                Dialogs.hideProgressDialog(pd);

            }
        });
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_notification_settings);
    }
}
