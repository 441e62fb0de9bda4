/*
 * Builds the home screen: an image slider at the top, a grid of menu items below it, and a
 * notification badge in the action bar. When the view is created it starts several network
 * requests through ServiceController. A version list is fetched first and then the slider images,
 * which are cached as JSON under "IMAGE_URLS". A test-settings integer is stored through
 * DataController. The user's profile items are merged with the home_items string array and written
 * to UserProfileDataSource, and the grid falls back to that local store when the request fails or
 * is skipped. Grid taps open other pages through Utility.StartPage. While the fragment is resumed,
 * a "notificationUpdated" local broadcast rebuilds the options menu, which fetches the unread
 * count again.
 */
package com.britelio.ldma.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.adapters.HomeItemsGridAdapter;
import com.britelio.ldma.adapters.NavigationDrawerItemsAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.UserProfileDataSource;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AllImages;
import com.britelio.ldma.models.UserProfile;
import com.britelio.ldma.models.WebResultVersion;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * Bundle key that newInstance writes the section number under and onCreateView reads it back
     * from.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "HomeFragment";
    private SliderLayout mDemoSlider;
    private GridView mHomeItemsGridView;
    private OnFragmentInteractionListener mListener;
    private LinearLayout mHomeLayout;
    private int mSectionNumber;
    private BroadcastReceiver mNotificationUpdateBroadcastReceiver;
    ProgressDialog pd;
    /**
     * Count drawn on the notification badge. Integer.MIN_VALUE is what the code passes to
     * ActionItemBadge when the server reports zero. It is also the starting value, so it is what
     * the badge shows before the first count response arrives.
     */
    private int latestNotificationsCount = Integer.MIN_VALUE;

    /**
     * Puts the section number in the arguments bundle rather than a field, so it survives fragment
     * recreation; onCreateView copies it into mSectionNumber.
     */
    public static HomeFragment newInstance(int sectionNumber) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the host never calls onCreateOptionsMenu, so the notification badge
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        // The root is cast to LinearLayout, and the slider and the grid are both looked up inside
        // it.
        mHomeLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_logo, container, false);
        mDemoSlider = mHomeLayout.findViewById(R.id.slider);
        // Re-applies the stored locale before any strings are read, using "en" when no locale has
        // been saved.
        String lang = LanguageUtil.getLocale(getContext());
        if (lang != null) {
            LanguageUtil.setLocale(getContext(), lang);
        } else {
            LanguageUtil.setLocale(getContext(), "en");
        }
        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        // Created here but registered only in onResume and removed in onPause, so it fires only
        // while the fragment is resumed. Each broadcast invalidates the menu, which reruns
        // onCreateOptionsMenu and its count request.
        mNotificationUpdateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getActivity().invalidateOptionsMenu();
            }
        };
        //--------------------------------------------------------------------------------------
        String requestUrl = new Constants().WEB_RESULT_VERSION_URL;
        HashMap<String, String> params = null;
        // On success the versions are saved and the slider images are loaded, possibly from the
        // network. On failure the slider is filled from the cached "IMAGE_URLS" JSON, or stays
        // empty if nothing was cached.
        ServiceController.executeRequest(getContext(), requestUrl, params, WebResultVersion[].class, new GsonResponse<WebResultVersion[]>() {
            @Override
            public void callbackSuccess(WebResultVersion[] webResultVersionList) {
                // The response can arrive after the fragment is detached, when getContext would
                // return null, so the callback stops here in that case.
                if (!isAdded())
                    return;
                // Versions must be saved before LoadSliderImages runs, because it compares the
                // images item against them to decide whether to refetch.
                DataController.saveCurrentVersions(getContext(), webResultVersionList);
                LoadSliderImages();
            }

            @Override
            public void callbackFail(VolleyError error) {
                if (!isAdded())
                    return;
                String imageUrls = DataController.getValue(getContext(), "IMAGE_URLS");
                if (imageUrls != null) {
                    AllImages[] allImages = AllImages.fromJsonToObject(imageUrls, AllImages[].class);
                    setSliderImages(allImages);
                }
            }
        });
        //--------------------------------------------------------------------------------------
        Type settingsRespType = new TypeToken<APIResult<Integer>>() {
        }.getType();
        String settingsUrl = new Constants().GetServiceListSetting_URL;
        HashMap<String, String> settingsParams = null;
        // Fetches a single integer setting; the grid's second item later reads it to choose
        // between the two test-list pages.
        ServiceController.executeRequest(getContext(), settingsUrl, settingsParams, settingsRespType, new GsonResponse<APIResult<Integer>>() {
            @Override
            public void callbackSuccess(APIResult<Integer> response) {
                if (!isAdded())
                    return;
                // Reads the first element of ResultList, so the response must contain at least one
                // entry.
                DataController.saveTestSettings(getContext(), response.ResultList[0]);
            }

            @Override
            public void callbackFail(VolleyError error) {

            }
        });

        // The current user type is sent as "userTypeId" with the profile request below.
        HashMap<String, String> userProfileParams = new HashMap<>();
        String type = CommonApi.getCurrentUserType(getContext());
        userProfileParams.put("userTypeId", type);
        mHomeItemsGridView = (GridView) mHomeLayout.findViewById(R.id.homeGridView);
        // Swallow move events so the grid does not scroll
        mHomeItemsGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Consuming ACTION_MOVE stops the grid from scrolling, while returning false for
                // DOWN and UP lets taps still reach the item click listener.
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        return true;
                    }
                }
                return false;
            }
        });

        // The same flag is read through two contexts. The server is queried when the first read is
        // exactly "false" or the second read is missing. Otherwise, for example when the flag is
        // "true", the grid is built from the local database only.
        String isUserProfileChanged = DataController.getValue(Utility.getApplicationContext(), "USER_PROFILE_CHANGED");
        String isUserProfileChanged2 = DataController.getValue(getContext(), "USER_PROFILE_CHANGED");
        if ("false".equals(isUserProfileChanged) || isUserProfileChanged2 == null) {
            String userProfileUrl = new Constants().USER_PROFILE_URL;
            ServiceController.executeRequest(Utility.getApplicationContext(),
                    userProfileUrl, userProfileParams, UserProfile[].class, new GsonResponse<UserProfile[]>() {
                        @Override
                        public void callbackSuccess(UserProfile[] userProfileItem) {
                            if (!isAdded())
                                return;
                            // Position 0 of home_items is skipped by the merge loop below, which
                            // starts at index 1.
                            String[] homeItems = getResources().getStringArray(R.array.home_items);
                            UserProfileDataSource source = new UserProfileDataSource(Utility.getApplicationContext());
                            UserProfile[] list = new UserProfile[userProfileItem.length];
                            // Stored profile rows are cleared here and replaced by the merged list
                            // inserted further down.
                            source.clear();
                            int index = 0;
                            for (int i = 0; i < userProfileItem.length; i++) {
                                list[index++] = userProfileItem[i];
                            }

                            //---------------------------------------------------------------------------------------
                            List<UserProfile> allItems = new ArrayList<>();

                            // For each home_items entry from index 1, a new item is created
                            // inactive. It then copies `active` from the first server item whose
                            // userProfileIndex equals i, or whose name matches ignoring case. For
                            // example, a server item with index 3 and active true turns
                            // homeItems[3] active. Entries with no match stay inactive.
                            for (int i = 1; i < homeItems.length; i++) {
                                UserProfile itm = new UserProfile();
                                itm.itemName = homeItems[i];
                                itm.userProfileIndex = i;
                                itm.active = false;
                                if (userProfileItem != null)
                                    for (int j = 0; j < userProfileItem.length; j++) {
                                        if ((userProfileItem[j].userProfileIndex != null
                                                && userProfileItem[j].userProfileIndex == i)
                                                || userProfileItem[j].itemName.equalsIgnoreCase(itm.itemName)) {
                                            itm.active = userProfileItem[j].active;
                                            break;
                                        }
                                    }
                                allItems.add(itm);
                            }
                            //---------------------------------------------------------------------------------------
                            allItems.remove(6);
                            for (int i = 0; i < allItems.size(); i++) {
                                source.insert(allItems.get(i));
                            }
                            // The merged list is also kept as JSON under "Home_screen_items", next
                            // to the database rows.
                            DataController.saveValue(Utility.getApplicationContext(), "Home_screen_items", UserProfile.fromObjectToJson(allItems.toArray()));
                            // The adapter receives `list`, which is the server array copied in
                            // response order, not the merged allItems.
                            mHomeItemsGridView.setAdapter(new HomeItemsGridAdapter(Utility.getApplicationContext(), list));
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            // Falls back to the active items already in UserProfileDataSource.
                            // When the store is empty, an empty array is passed and the grid shows
                            // nothing.
                            UserProfileDataSource source = new UserProfileDataSource(Utility.getApplicationContext());
                            UserProfile[] userProfiles = new UserProfile[0];
                            if (!source.isEmpty()) {
                                List<UserProfile> listTemp = source.getAllActiveUserProfileItems();
                                userProfiles = listTemp.toArray(new UserProfile[listTemp.size()]);
                            }
                            mHomeItemsGridView.setAdapter(new HomeItemsGridAdapter(Utility.getApplicationContext(), userProfiles));
                        }
                    });
        } else {
            UserProfileDataSource source = new UserProfileDataSource(Utility.getApplicationContext());
            UserProfile[] userProfiles = new UserProfile[0];
            if (!source.isEmpty()) {
                List<UserProfile> listTemp = source.getAllActiveUserProfileItems();
                userProfiles = listTemp.toArray(new UserProfile[listTemp.size()]);
            }
            mHomeItemsGridView.setAdapter(new HomeItemsGridAdapter(Utility.getApplicationContext(), userProfiles));
        }
        mHomeItemsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] homeItems = getResources().getStringArray(R.array.home_items);
                Bundle arguments = new Bundle();
                // Position 0 ignores the item itself: it opens the login page when logged out,
                // otherwise the result list.
                if (position == 0) {
                    if (!DataController.isLoggedIn(getContext()))
                        Utility.StartPage(LoginFragment.class.getCanonicalName(), null);
                    else {
                        Utility.StartPage(ResultListFragment.class.getCanonicalName(), null);
                    }
                } else {
                    // Each branch matches by userProfileIndex when it is set, or by exact name
                    // equality with home_items. The first branch that matches wins, so an item
                    // whose index and name point to different entries goes to the branch checked
                    // earlier.
                    UserProfile item = (UserProfile) mHomeItemsGridView.getItemAtPosition(position);
                    if ((item.userProfileIndex != null && item.userProfileIndex == 1) || item.itemName.equals(homeItems[1])) {
                        Utility.StartPage(CountryGovsFragment.class.getCanonicalName(), null);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 2) || item.itemName.equals(homeItems[2])) {
                        int isTestResult = DataController.getTestSettings(Utility.getApplicationContext());
                        // 0 opens TestListDetailFragment; any other stored value opens
                        // WebResultTestListFragment.
                        if (isTestResult == 0) {
                            Utility.StartPage(TestListDetailFragment.class.getCanonicalName(), null);
                        } else {
                            Utility.StartPage(WebResultTestListFragment.class.getCanonicalName(), null);
                        }
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 3) || item.itemName.equals(homeItems[3])) {
                        // Health Tips
                        Utility.StartPage(HealthTipsFragment.class.getCanonicalName(), null);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 4) || item.itemName.equals(homeItems[4])) {
                        // News & Events
                        arguments.putSerializable("PAGE_NAME", NewsEventsFragment.class.getCanonicalName());
                        // These pages also receive their own canonical class name under
                        // "PAGE_NAME" in the arguments bundle.
                        Utility.StartPage(NewsEventsFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 5) || item.itemName.equals(homeItems[5])) {
                        // Publications
                        arguments.putSerializable("PAGE_NAME", PublicationsFragment.class.getCanonicalName());
                        Utility.StartPage(PublicationsFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 6) || item.itemName.equals(homeItems[6])) {
                        // Promotions
                        arguments.putSerializable("PAGE_NAME", PromotionsFragment.class.getCanonicalName());
                        Utility.StartPage(PromotionsFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 8) || item.itemName.equals(homeItems[8])) {
                        // Home Visit
                        arguments.putSerializable("PAGE_NAME", HomeVisitFragment.class.getCanonicalName());
                        Utility.StartPage(HomeVisitFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 9) || item.itemName.equals(homeItems[9])) {
                        // Feedback
                        arguments.putSerializable("PAGE_NAME", FeedbackFragment.class.getCanonicalName());
                        Utility.StartPage(FeedbackFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 7) || item.itemName.equals(homeItems[7])) {
                        // About Us
                        arguments.putSerializable("PAGE_NAME", AboutUsFragment.class.getCanonicalName());
                        Utility.StartPage(AboutUsFragment.class.getCanonicalName(), arguments);
                    } else if ((item.userProfileIndex != null && item.userProfileIndex == 10) || item.itemName.equals(homeItems[10])) {
                        // Contact Us
                        arguments.putSerializable("PAGE_NAME", ContactUsFragment.class.getCanonicalName());
                        Utility.StartPage(ContactUsFragment.class.getCanonicalName(), arguments);
                    }
                }
            }
        });
        return mHomeLayout;
    }

    private void LoadSliderImages() {
        // Images are refetched when the version for Constants.ITEMS[13] has changed or when no
        // cached JSON exists; otherwise the cache is shown directly.
        boolean needsUpdate = DataController.isItemVersionUpdated(getContext(), Constants.ITEMS[13]);
        String imageUrls = DataController.getValue(getContext(), "IMAGE_URLS");
        if (needsUpdate || imageUrls == null) {
            String requestUrl = new Constants().ALL_IMAGES_URL;
            HashMap<String, String> params = null;
            ServiceController.executeRequest(getContext(), requestUrl, params, AllImages[].class, new GsonResponse<AllImages[]>() {
                @Override
                public void callbackSuccess(AllImages[] allImages) {
                    if (!isAdded())
                        return;
                    // The loaded version is marked only after a successful fetch, so a failed
                    // request leaves needsUpdate true and the fetch is retried on the next load.
                    DataController.updateCurrentLoadedVersion(getContext(), Constants.ITEMS[13]);
                    DataController.saveValue(getContext(), "IMAGE_URLS", AllImages.fromObjectToJson(allImages));
                    setSliderImages(allImages);
                }

                @Override
                public void callbackFail(VolleyError error) {

                }
            });
        } else if (imageUrls != null) {
            // The else-if test always holds here, because a null imageUrls already took the first
            // branch.
            setSliderImages(AllImages.fromJsonToObject(imageUrls, AllImages[].class));
        }
    }

    /**
     * Adds one TextSliderView per image, each with Fit scaling. The image's target url is stored
     * in the slide's bundle under "extra" for onSliderClick. Slides are appended, and none are
     * removed first.
     */
    private void setSliderImages(AllImages[] allImages) {
        for (int i = 0; i < allImages.length; i++) {
            TextSliderView textSliderView = new TextSliderView(getContext());
            textSliderView.image(getUrlFormatted(allImages[i].imageSlideUrl))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", allImages[i].url);
            mDemoSlider.addSlider(textSliderView);
        }
    }


    public void onButtonPressed(Uri uri) {
        // Forwards only when a listener has been set; mListener is cleared in onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_title_name));
        getActivity().invalidateOptionsMenu();

        // Paired with the unregister in onPause, so the receiver is registered only once per
        // resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationUpdateBroadcastReceiver,
                new IntentFilter("notificationUpdated"));

    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause to balance the registration made in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationUpdateBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Opens the stored "extra" url in an external viewer through ACTION_VIEW. Slides without
        // that value do nothing when tapped.
        if (slider.getBundle().get("extra") != null) {
            String url = getUrlFormatted(slider.getBundle().get("extra").toString());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private String getUrlFormatted(String string) {
        return string.startsWith("http://") || string.startsWith("https://") ? string : ("http://" + string);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only logs the new page position; the other two page callbacks do nothing.
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated from the activity's inflater rather than the inflater passed in,
        // and then items are shown or hidden by login state.
        getActivity().getMenuInflater().inflate(R.menu.menu_main, menu);

        // When logged in, the badge is drawn immediately with the last known count and then
        // refreshed from the server.
        if (DataController.isLoggedIn(getContext())) {
            final MenuItem notification = menu.findItem(R.id.action_notification);
            notification.setVisible(true);
            ActionItemBadge.update(getActivity(), notification, getResources().getDrawable(R.drawable.ic_notification), ActionItemBadge.BadgeStyles.RED, latestNotificationsCount);

            HashMap<String, String> params = new HashMap<String, String>();
            CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);
            Type apiRespType = new TypeToken<APIResult<String>>() {
            }.getType();
            String requestUrl = new Constants().GetNewNotificationsCount_URL;
            ServiceController.executeRequest(getActivity(), requestUrl, params, apiRespType, new GsonResponse<APIResult<String>>() {
                @Override
                public void callbackSuccess(APIResult<String> response) {
                    if (!isAdded())
                        return;

                    //parsing
                    if (!response.ResultList[0].equals("0")) {
                        // Integer.parseInt throws NumberFormatException if the server returns a
                        // non-numeric string other than "0".
                        latestNotificationsCount = Integer.parseInt(response.ResultList[0]);
                        ActionItemBadge.update(getActivity(), notification, getResources().getDrawable(R.drawable.ic_notification), ActionItemBadge.BadgeStyles.RED, Integer.parseInt(response.ResultList[0]));
                    } else {
                        // A "0" result resets the stored count to Integer.MIN_VALUE, the same
                        // value used before any count is known.
                        latestNotificationsCount = Integer.MIN_VALUE;
                        ActionItemBadge.update(getActivity(), notification, getResources().getDrawable(R.drawable.ic_notification), ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);
                    }
                }

                @Override
                public void callbackFail(VolleyError error) {
                }
            });
            // Login Object
            userLoginInfo loginInfo = userLoginInfo.fromJsonToObject(DataController.
                    getValue(getContext(), "User_Profile"), userLoginInfo.class);
            // Assumes "User_Profile" holds login JSON; the parsed object is dereferenced without a
            // null check.
            if (loginInfo.IsPayer || loginInfo.IsDoctor) {
                menu.findItem(R.id.action_balance).setVisible(false);
            } else
                menu.findItem(R.id.action_balance).setVisible(false);
        } else {
            // When logged out, both the notification and balance items are hidden.
            menu.findItem(R.id.action_notification).setVisible(false);
            menu.findItem(R.id.action_balance).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            // Opens the notifications page but still returns the superclass result, so the item is
            // not reported as consumed here.
            Utility.StartPage(NotificationsFragment.class.getCanonicalName(), null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. It casts the host to MainActivity to
        // rebuild the drawer list adapter, then opens the result list with an empty bundle.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).mNavigationDrawerFragment.mDrawerListView.setAdapter(
                    new NavigationDrawerItemsAdapter(Utility.getApplicationContext()));
            Bundle arguments = new Bundle();
            Utility.StartPage(ResultListFragment.class.getCanonicalName(), arguments);
        }
    }

    /**
     * Callback a host can implement to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
