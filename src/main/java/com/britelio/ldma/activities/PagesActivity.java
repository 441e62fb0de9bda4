package com.britelio.ldma.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.utils.Utility;

/**
 * Hosts one page: the fragment named by FRAGMENT_CLASS_NAME, with the FRAGMENT_ARGUMENTS Bundle
 * as its arguments (Utility.StartPage).
 */
public class PagesActivity extends BaseAppCompatActivity {

    public static final String FRAGMENT_CLASS_NAME = "FRAGMENT_CLASS_NAME";
    public static final String FRAGMENT_ARGUMENTS = "FRAGMENT_ARGUMENTS";
    public static final String GO_BACK_BY = "GO_BACK_BY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        // After a restart the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                    getClassLoader(), getIntent().getStringExtra(FRAGMENT_CLASS_NAME));
            fragment.setArguments(getIntent().getBundleExtra(FRAGMENT_ARGUMENTS));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * A page closed by Utility.goBackBy passes on how many more pages to close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getIntExtra(GO_BACK_BY, 0) > 0) {
            Utility.setCurrentActiveActivity(this);
            Utility.goBackBy(data.getIntExtra(GO_BACK_BY, 0));
        }
    }
}
