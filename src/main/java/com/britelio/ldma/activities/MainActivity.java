/*
 * Single host activity that swaps fragments into R.id.container according to the navigation drawer
 * position. onCreate sets the service URLs, inflates the layout with a translucent status bar, and
 * sets up the drawer at the position passed in the NAV_DRAWER_SELECTED_ITEM extra, sizing it to
 * half the screen width. Some positions choose their fragment from stored state: the test list
 * setting, the login status and the current user type. Logout asks the server to remove the user
 * token and then clears the stored session whatever the reply. Back closes the drawer, returns to
 * home, or asks before exiting.
 */
package com.britelio.ldma.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.adapters.NavigationDrawerItemsAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.fragments.AboutUsFragment;
import com.britelio.ldma.fragments.AppointmentsFragment;
import com.britelio.ldma.fragments.AskDoctorFragment;
import com.britelio.ldma.fragments.ContactUsFragment;
import com.britelio.ldma.fragments.CountryGovsFragment;
import com.britelio.ldma.fragments.DoctorProfileFragment;
import com.britelio.ldma.fragments.FeedbackFragment;
import com.britelio.ldma.fragments.HealthTipsFragment;
import com.britelio.ldma.fragments.HomeFragment;
import com.britelio.ldma.fragments.HomeVisitFragment;
import com.britelio.ldma.fragments.LoginFragment;
import com.britelio.ldma.fragments.NavigationDrawerFragment;
import com.britelio.ldma.fragments.NewsEventsFragment;
import com.britelio.ldma.fragments.PatientProfileFragment;
import com.britelio.ldma.fragments.PayerProfileFragment;
import com.britelio.ldma.fragments.PromotionsFragment;
import com.britelio.ldma.fragments.PublicationsFragment;
import com.britelio.ldma.fragments.ResultListFragment;
import com.britelio.ldma.fragments.SettingsFragment;
import com.britelio.ldma.fragments.SurveyFragment;
import com.britelio.ldma.fragments.TestListDetailFragment;
import com.britelio.ldma.fragments.WebResultTestListFragment;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MainActivity extends BaseAppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private String mTitle;

    /**
     * Progress dialog for the logout request; a new one is created for each logout and hidden in
     * both the success and the failure callback.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the URLs are in place before the layout's fragments are
        // created.
        CommonApi.setAppUrls ();
        setContentView(R.layout.activity_main);

        // Must come after setContentView, because the shift finds the container and drawer views
        // by id.
        setStatusBarTranslucent (true);

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer position to open first; it defaults to 0 (home) when the intent has no such
        // extra.
        int defaultSelectedItem=getIntent().getIntExtra("NAV_DRAWER_SELECTED_ITEM",0);


        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),defaultSelectedItem);

        // The drawer fragment must be declared in the layout so that getView is non-null here. Its
        // width is set to half the screen after setUp; a display 1080px wide gives a drawer of
        // 540px.
        ViewGroup.LayoutParams lp = mNavigationDrawerFragment.getView().getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        lp.width = (int) (0.5 * width);
        mNavigationDrawerFragment.getView().setLayoutParams(lp);
    }

    @Override
    protected String getActivityTitle() {
        return getApplicationContext().getResources().getString(R.string.app_title_name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so the base class passes menu items, including home, to the
        // superclass and does not turn home into a back press.
        LanguageUtil.isHomeButtonOn=true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pages are started for result from this activity (Utility.StartPage): the home fragment takes the login result
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the home fragment receives results; when any other fragment is showing, the result
        // is dropped.
        if (fragment instanceof HomeFragment) {
            Utility.setCurrentActiveActivity(this);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * itemId is the drawer position, numbered as in the cases below. Each case opens and commits
     * its own replace transaction without adding it to the back stack, and any id outside 0 to 17
     * falls through to a placeholder fragment.
     */
    @Override
    public void onNavigationDrawerItemSelected(int itemId) {
        // update the main content by replacing fragments
        FragmentTransaction ft;
        switch (itemId) {
            case 0:
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, HomeFragment.newInstance(itemId + 1)).commit();
                break;
            case 1: // Country
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, CountryGovsFragment.newInstance()).commit();
                break;
            case 2: // Test List
               // A stored test setting of 0 shows the local test list detail; any other value
               // shows the web result test list.
               if (DataController.getTestSettings(Utility.getApplicationContext()) == 0) {
                        ft=getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.container,new TestListDetailFragment()).commit();
                }
                else {
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container,WebResultTestListFragment.newInstance()).commit();
                }
                break;
            case 3: // Home Visit
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,HomeVisitFragment.newInstance()).commit();
                break;
            case 4: // Appointments
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,AppointmentsFragment.newInstance()).commit();
                break;
            case 5: // Ask Doctor
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,AskDoctorFragment.newInstance()).commit();
                break;
            case 6: // Survey
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, SurveyFragment.newInstance()).commit();
                break;
            case 7: // User Profile
                // User type codes are 3 for doctor, 1 for payer and 2 for patient. Any other
                // value, including null, commits nothing and leaves the current fragment in place.
                if ("3".equals(CommonApi.getCurrentUserType (this))) { // Doctor
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new DoctorProfileFragment()).commit();
                }
                else if ("1".equals(CommonApi.getCurrentUserType (this))) { // Payer
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new PayerProfileFragment()).commit();
                }
                else if ("2".equals(CommonApi.getCurrentUserType (this))) { // Patient
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new PatientProfileFragment()).commit();
                }
                break;
            case 8: // Health Tips
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,HealthTipsFragment.newInstance()).commit();
                break;
            case 9: // News/Events
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,NewsEventsFragment.newInstance()).commit();
                break;
            case 10: // Test Results
                // Results need a session: a user who is not logged in is sent to the login
                // fragment instead.
                if (!DataController.isLoggedIn(Utility.getApplicationContext())) {
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container,LoginFragment.newInstance()).commit();
                } else {
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container,ResultListFragment.newInstance()).commit();
                }
                break;
            case 11: // Publications
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,PublicationsFragment.newInstance()).commit();
                break;
            case 12: // Promotions
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,PromotionsFragment.newInstance()).commit();
                break;
            case 13: // Feedback
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,FeedbackFragment.newInstance()).commit();
                break;
            case 14: // About Us
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container,AboutUsFragment.newInstance()).commit();
                break;
            case 15: // Contact Us
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, ContactUsFragment.newInstance()).commit();
                break;
            case 16: // Settings
                ft=getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, SettingsFragment.newInstance()).commit();
                break;
            case 17: // Logout
                // Logging out without a session shows the login fragment and skips the server
                // call.
                if (!DataController.isLoggedIn(this)) {
                    ft=getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, LoginFragment.newInstance()).commit();
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Adds the stored authentication values, so the server knows which user's
                    // token to remove.
                    CommonApi.addAuthenticationParams (getApplicationContext(), params);

                    Type type = new TypeToken<APIResult<String>>(){}.getType();
                    pd = new ProgressDialog(MainActivity.this);
                    Dialogs.showProgressDialog(pd);

                    // Both callbacks hide the dialog and run doLogout, so the local session is
                    // cleared even when the request fails.
                    ServiceController.executeRequest(MainActivity.this, new Constants().RemoveUserToken_URL, params, type, new GsonResponse<APIResult<String>>() {
                        @Override
                        public void callbackSuccess(APIResult<String> resultsResponse) {
                            Dialogs.hideProgressDialog(pd);
                            doLogout();
                        }
                        @Override
                        public void callbackFail(VolleyError error) {
                            Dialogs.hideProgressDialog(pd);
                            doLogout();
                        }
                    });
                }
                break;
            default:
                ft=getSupportFragmentManager().beginTransaction();
                // Placeholder fragments receive the position plus one; for example, id 20 becomes
                // section 21, which onSectionAttached leaves without a title.
                ft.replace(R.id.container, PlaceholderFragment.newInstance(itemId + 1)).commit();

                break;
        }
    }

    /**
     * Resets the profile-changed flag, removes the stored profile and the loaded result version,
     * then shows home with argument 0. The drawer list then gets a new adapter so that its items
     * are built again from the current state.
     */
    void doLogout() {

        DataController.saveValue(getApplicationContext(),"USER_PROFILE_CHANGED","false");
        // Clear session data
        DataController.removeValue(this, "User_Profile");
        DataController.removeValue(this,"CURRENT_LOADED_RESULT_VERSION");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HomeFragment.newInstance(0))
                .commit();

        // Refresh navigation drawer items
        this.mNavigationDrawerFragment.mDrawerListView.setAdapter (new NavigationDrawerItemsAdapter(getApplicationContext()));
    }

    /**
     * Overload that takes a class and starts it with an explicit intent and no extras.
     */
    private void startActivity (Class c){
        Intent intent = new Intent(this, c);
        startActivity(intent);
    }

    /**
     * Sets the title that restoreActionBar uses. PlaceholderFragment passes the drawer position
     * plus one, and any number without a case (1, 5, or above 11) leaves mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section15);
                break;
            case 6:
                mTitle = getString(R.string.title_section16);
                break;
            case 7:
                mTitle = getString(R.string.title_section7);
                break;
            case 8:
                mTitle = getString(R.string.title_section8);
                break;
            case 9:
                mTitle = getString(R.string.title_section9);
                break;
            case 10:
                mTitle = getString(R.string.title_section10);
                break;
            case 11:
                mTitle = getString(R.string.title_section11);
                break;
        }
    }

    /**
     * Applies mTitle, which stays null until onSectionAttached has matched a section number.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is stored in the arguments bundle, so it is still available when
            // the system re-creates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_main, container, false);
        }

        @Override
        public void onAttach(Activity activity) {
            // The host must be MainActivity, because of the cast. The section number is reported
            // on attach so the title is set before the action bar is restored.
            super.onAttach(activity);
            ((MainActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    /**
     * Runs the inherited back handling directly instead of this class's override, so the activity
     * is not sent back into the checks below.
     */
    private void doExit () {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and does nothing else.
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

            // Transactions here are never added to the back stack, so any screen other than home
            // returns to home through drawer item 0.
            if (!(fragment instanceof HomeFragment)) {
                onNavigationDrawerItemSelected (0);
            } else {
                // Exit happens only when the dialog invokes this listener; otherwise the app stays
                // on the home screen.
                Dialogs.showOkCancelDialog(MainActivity.this, getApplicationContext().getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doExit();
                    }
                });
            }
        }
    }
}
