/*
 * Builds the home screen: an auto-cycling image slider above a grid of home shortcuts. When the
 * view is created it applies the stored language and starts two network requests. A successful
 * version request leads to LoadSliderImages, which fills the slider from the server or from cached
 * JSON. Tapping a grid cell maps its position to a destination fragment and swaps it into the
 * activity container. Between onResume and onPause, local "notificationUpdated" broadcasts make
 * the host activity rebuild its options menu. A successful login result refreshes the drawer and
 * opens the result list.
 */
package com.britelio.ldma.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.activities.MainActivityWithBottomBar;
import com.britelio.ldma.activities.PagesActivity;
import com.britelio.ldma.adapters.HomeInTabsGridAdapter;
import com.britelio.ldma.adapters.NavigationDrawerInTabsItemsAdapter;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AllImages;
import com.britelio.ldma.models.WebResultVersion;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass showing the home slider and the home items grid.
 * Use the {@link HomeInTabsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeInTabsFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code checked in onActivityResult; only a match together with RESULT_OK triggers the
     * drawer refresh and the jump to the result list.
     */
    private static final int REQUEST_CODE_LOGIN = 1;

    private static final String TAG = "HomeInTabsFragment";
    private LinearLayout mHomeLayout;
    private GridView mHomeItemsGridView;
    private SliderLayout mDemoSlider;
    private int mSectionNumber;

    ProgressDialog pd;

    private int latestNotificationsCount = Integer.MIN_VALUE;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause, so it only
     * reacts while the fragment is resumed.
     */
    private BroadcastReceiver mNotificationUpdateBroadcastReceiver;
    private OnFragmentInteractionListener mListener;

    public HomeInTabsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber The section number of this fragment.
     * @return A new instance of fragment HomeInTabsFragment.
     */
    public static HomeInTabsFragment newInstance(int sectionNumber) {
        // The section number is kept in the arguments bundle rather than a field, so it survives
        // recreation through the empty constructor; onCreateView reads it back.
        HomeInTabsFragment fragment = new HomeInTabsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        mHomeLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_in_tabs, container, false);
        mDemoSlider = mHomeLayout.findViewById(R.id.slider);

        // The stored language, or "en" when none is stored, is applied before the string resources
        // below are read.
        String languageCode = LanguageUtil.getLocale(getContext());
        if (languageCode != null) {
            LanguageUtil.setLocale(getContext(), languageCode);
        } else {
            LanguageUtil.setLocale(getContext(), "en");
        }

        if (getArguments() != null) {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        // Only asks the host activity to invalidate its options menu, so the menu is rebuilt with
        // the current notification count.
        mNotificationUpdateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Request the invalidation of the menu to update the number of the notifications
                getActivity().invalidateOptionsMenu();
            }
        };

        // first thing call for WebResultVersion
        ServiceController.executeRequest(getContext(), new Constants().WEB_RESULT_VERSION_URL, null, WebResultVersion[].class, new GsonResponse<WebResultVersion[]>() {
            @Override
            public void callbackSuccess(WebResultVersion[] response) {
                DataController.saveCurrentVersions(getContext(), response);
                LoadSliderImages();
            }

            @Override
            public void callbackFail(VolleyError error) {
                // get images from recent one
                String allImgeSaved = DataController.getValue(getContext(), "IMAGE_URLS");

                if (allImgeSaved != null) {
                    AllImages[] imageList = AllImages.fromJsonToObject(allImgeSaved, AllImages[].class);
                    setSliderImages(imageList);
                }
            }
        });

        // A TypeToken keeps the generic argument Integer, which a plain Class object cannot
        // express, so Gson can deserialize ResultList as integers.
        Type type = new TypeToken<APIResult<Integer>>() {
        }.getType();

        ServiceController.executeRequest(getContext(), new Constants().GetServiceListSetting_URL, null, type, new GsonResponse<APIResult<Integer>>() {
            @Override
            public void callbackSuccess(APIResult<Integer> response) {
                // Only the first element of ResultList is stored; a failed request is ignored.
                DataController.saveTestSettings(getContext(), response.ResultList[0]);
            }

            @Override
            public void callbackFail(VolleyError error) {
            }
        });

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.getPagerIndicator().setDefaultIndicatorColor(Color.parseColor("#8BC53F"), Color.parseColor("#FFFFFF"));
        // Slides advance automatically every 4000 ms; this fragment is also notified of page
        // changes.
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);

        new HashMap<String, Object>().put("userTypeId", CommonApi.getCurrentUserType(getContext()));

        mHomeItemsGridView = (GridView) mHomeLayout.findViewById(R.id.homeGridView);

        // Returning true for ACTION_MOVE consumes drag events, so the grid does not scroll. Down
        // and up events still pass through, so taps still produce item clicks.
        mHomeItemsGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else return false;
            }
        });

        // Getting the home items from the resources folder
        String[] bottomNavItems = getResources().getStringArray(R.array.home_in_tabs_items);
        // These icons must stay in the same order as the home_in_tabs_items strings: the adapter
        // pairs them by index, and onItemClick's switch assumes 0 branches, 1 promotions, 2 home
        // visits, 3 result list, 4 news/events, 5 contacts.
        Integer[] bottomNavItemsIcons = {R.drawable.ic_home_branches, R.drawable.ic_home_promotions, R.drawable.ic_home_homevisits, R.drawable.ic_home_resultlist, R.drawable.ic_home_news_events, R.drawable.ic_home_contacts};

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.addAll(Arrays.asList(bottomNavItems));

        ArrayList<Integer> arrayListIcons = new ArrayList<Integer>();
        arrayListIcons.addAll(Arrays.asList(bottomNavItemsIcons));

        // When logged out, index 3 (the result list) is removed from both lists, leaving five
        // cells; onItemClick shifts positions to match.
        if (!DataController.isLoggedIn(Utility.getApplicationContext())) {
            arrayList.remove(3);
            arrayListIcons.remove(3);
        }

        mHomeItemsGridView.setAdapter(new HomeInTabsGridAdapter(Utility.getApplicationContext(), arrayList, arrayListIcons));

        mHomeItemsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Utility.getApplicationContext(), PagesActivity.class);

                // the result list item is hidden when logged out, so shift the later positions
                if (!DataController.isLoggedIn(Utility.getApplicationContext()) && position >= 3) {
                    position = position + 1;
                }

                // The cast requires the host to be MainActivityWithBottomBar; the back arrow is
                // shown because a sub-page replaces the home screen.
                LanguageUtil.setBackArrow(Utility.getApplicationContext(), ((MainActivityWithBottomBar) getActivity()).getSupportActionBar());
                Fragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = CountriesFragment.newInstance();
                        break;
                    case 1:
                        fragment = PromotionsFragment.newInstance();
                        break;
                    case 2:
                        fragment = HomeVisitFragment.newInstance();
                        break;
                    case 3:
                        fragment = ResultListFragment.newInstance();
                        break;
                    case 4:
                        fragment = NewsEventsFragment.newInstance();
                        break;
                    case 5:
                        fragment = ContactUsFragment.newInstance();
                        break;
                }

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Replacing R.id.container and adding to the back stack lets Back return to this
                // home grid; the fragment's toString serves as the back stack entry name.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });

        return mHomeLayout;
    }

    /**
     * Fetches from the server when the version check for Constants.ITEMS[13] reports an update or
     * nothing is cached under "IMAGE_URLS"; otherwise the slider is built from the cached JSON. A
     * failed fetch adds no slides.
     */
    private void LoadSliderImages() {
        // first check content update
        if (DataController.isItemVersionUpdated(getContext(), Constants.ITEMS[13]) || DataController.getValue(getContext(), "IMAGE_URLS") == null) {
            ServiceController.executeRequest(getContext(), new Constants().ALL_IMAGES_URL, null, AllImages[].class, new GsonResponse<AllImages[]>() {
                @Override
                public void callbackSuccess(AllImages[] response) {
                    // update local version
                    DataController.updateCurrentLoadedVersion(getContext(), Constants.ITEMS[13]);
                    // The loaded version is recorded and the response is cached as JSON, so the
                    // next call can skip the network while the version is unchanged.
                    DataController.saveValue(getContext(), "IMAGE_URLS", AllImages.fromObjectToJson(response));
                    setSliderImages(response);
                }

                @Override
                public void callbackFail(VolleyError error) {

                }
            });

        } else {
            // get from local data persistence
            String allImgeSaved = DataController.getValue(getContext(), "IMAGE_URLS");
            AllImages[] imageList = AllImages.fromJsonToObject(allImgeSaved, AllImages[].class);
            setSliderImages(imageList);
        }
    }

    /**
     * Each entry becomes one slide whose image URL is normalised by getUrlFormatted. Its link is
     * stored under "extra" for onSliderClick. Slides are appended to any already in the slider;
     * nothing here removes them.
     */
    private void setSliderImages(AllImages[] imageList) {
        for (int i = 0; i < imageList.length; i++) {
            TextSliderView textSliderView = new TextSliderView(getContext());

            textSliderView
                    .image(getUrlFormatted(imageList[i].imageSlideUrl))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle().putString("extra", imageList[i].url);
            mDemoSlider.addSlider(textSliderView);
        }
    }

    /**
     * Forwards to the listener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStop() {
        // Stops the slider's automatic paging once the fragment is no longer visible.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.app_title_name));
        LanguageUtil.setBackArrow(Utility.getApplicationContext(), ((MainActivityWithBottomBar) getActivity()).getSupportActionBar(), false);

        getActivity().invalidateOptionsMenu();

        // Paired with the unregister in onPause, so the receiver is registered once per resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationUpdateBroadcastReceiver, new IntentFilter("notificationUpdated"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationUpdateBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed reaches no listener after detaching.
        mListener = null;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // A slide whose link was stored as null has nothing under "extra", so tapping it does
        // nothing.
        if (slider.getBundle().get("extra") == null)
            return;

        String url = getUrlFormatted(slider.getBundle().get("extra").toString());
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private String getUrlFormatted(String url) {
        String httpStr = "http://", httpsStr = "https://";
        if (url.startsWith(httpStr) || url.startsWith(httpsStr))
            return url;
        else
            return httpStr + url;
    }

    @Override
    public void onPageSelected(int position) {
        // Only logs the new page index; the other two page-change callbacks do nothing.
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login, the drawer list gets a fresh adapter so its items reflect the
        // new state. Utility.StartPage then opens ResultListFragment by canonical class name with
        // an empty bundle.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // update navigation bar
            ((MainActivityWithBottomBar)getActivity()).mNavigationDrawerFragment.mDrawerListView.setAdapter(new NavigationDrawerInTabsItemsAdapter(Utility.getApplicationContext()));

            Bundle mBundle = new Bundle();
            Utility.StartPage(ResultListFragment.class.getCanonicalName(), mBundle);
        }
    }
}
