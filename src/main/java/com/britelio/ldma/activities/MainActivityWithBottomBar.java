package com.britelio.ldma.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.fragments.AppointmentsFragment;
import com.britelio.ldma.fragments.AskDoctorFragment;
import com.britelio.ldma.fragments.ContactUsFragment;
import com.britelio.ldma.fragments.CountryGovsFragment;
import com.britelio.ldma.fragments.EServicesFragment;
import com.britelio.ldma.fragments.HealthTipsFragment;
import com.britelio.ldma.fragments.HomeInTabsFragment;
import com.britelio.ldma.fragments.HomeVisitFragment;
import com.britelio.ldma.fragments.LoginFragment;
import com.britelio.ldma.fragments.NavigationDrawerFragment;
import com.britelio.ldma.fragments.NewsEventsFragment;
import com.britelio.ldma.fragments.PromotionsFragment;
import com.britelio.ldma.fragments.ResultListFragment;
import com.britelio.ldma.fragments.SurveyFragment;
import com.britelio.ldma.fragments.TestListDetailFragment;
import com.britelio.ldma.fragments.UserProfileFragment;
import com.britelio.ldma.fragments.WebResultTestListFragment;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Utility;

/**
 * The tabbed home: the in-tabs drawer, and a bottom bar that switches the container between
 * the home grid and the e-services grid.
 */
public class MainActivityWithBottomBar extends BaseAppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonApi.setAppUrls();
        setContentView(R.layout.activity_main_with_bottom_bar);

        setStatusBarTranslucent(true);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), 0);

        findViewById(R.id.tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(new HomeInTabsFragment());
            }
        });
        findViewById(R.id.tab_eservices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(EServicesFragment.newInstance());
            }
        });
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_title_name);
    }

    /**
     * Ids are NavigationDrawerInTabsItemsAdapter's 1-based ids; 0 is the home grid.
     */
    @Override
    public void onNavigationDrawerItemSelected(int id) {
        switch (id) {
            case 1: showPage(UserProfileFragment.newInstance()); break;
            case 2: showPage(CountryGovsFragment.newInstance()); break;
            case 3: showPage(HomeVisitFragment.newInstance()); break;
            case 4: showPage(AppointmentsFragment.newInstance()); break;
            case 5: showPage(AskDoctorFragment.newInstance()); break;
            case 6: showPage(PromotionsFragment.newInstance()); break;
            case 7: showPage(ResultListFragment.newInstance()); break;
            case 8:
                if (DataController.getTestSettings(getApplicationContext()) == 0)
                    showPage(new TestListDetailFragment());
                else
                    showPage(WebResultTestListFragment.newInstance());
                break;
            case 9: showPage(HealthTipsFragment.newInstance()); break;
            case 10: showPage(NewsEventsFragment.newInstance()); break;
            case 11: showPage(ContactUsFragment.newInstance()); break;
            case 12: showPage(SurveyFragment.newInstance()); break;
            case 13:
                if (!DataController.isLoggedIn(this)) {
                    // Opened for result: HomeInTabsFragment opens the results after the login
                    Utility.StartPage(LoginFragment.class.getCanonicalName(), null);
                } else {
                    // Logout is MainActivity's drawer item 17
                    startActivity(new Intent(this, MainActivity.class).putExtra("NAV_DRAWER_SELECTED_ITEM", 17));
                    finish();
                }
                break;
            default: showPage(new HomeInTabsFragment()); break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof HomeInTabsFragment) {
            Utility.setCurrentActiveActivity(this);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0
                && !(getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeInTabsFragment)) {
            showPage(new HomeInTabsFragment());
        } else {
            super.onBackPressed();
        }
    }
}
