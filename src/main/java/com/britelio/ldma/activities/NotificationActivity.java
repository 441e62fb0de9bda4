package com.britelio.ldma.activities;

import android.os.Bundle;

import com.britelio.ldma.R;
import com.britelio.ldma.fragments.NotificationsFragment;

/**
 * Opened from a push notification; NotificationsFragment reads the "NOTIFICATION_DATA" extra
 * from this activity's intent.
 */
public class NotificationActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NotificationsFragment.newInstance()).commit();
        }
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_notification);
    }
}
