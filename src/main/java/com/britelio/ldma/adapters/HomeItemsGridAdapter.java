/*
 * Builds and draws the home-screen grid. The constructor loads the home_items labels in the stored
 * language and fills three parallel lists of labels, icons and UserProfile entries that share one
 * index. Slot 0 always comes first, and each later label is matched to an entry of the given
 * array, by an index already set or by name, and added only if that entry is active. The entry for
 * label 7 is then dropped from all three lists, and the array is saved as JSON; getView draws each
 * position as a square cell, mirrored for Arabic.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.UserProfile;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeItemsGridAdapter extends BaseAdapter {

    public static boolean loadedOnce;
    private Context mContext;
    /**
     * Icons in label order: each userProfileIndex is used as an index into both this list and the
     * labels.
     */
    private int[] mImageIdsArr = {R.drawable.ic_home_resultlist,
            R.drawable.ic_home_branches,
            R.drawable.ic_home_testlist,
            R.drawable.ic_home_myhealth,
            R.drawable.ic_home_news_events,
            R.drawable.ic_home_publications,

            R.drawable.ic_home_promotions,
            R.drawable.ic_home_about,
            R.drawable.ic_home_homevisits,
            R.drawable.ic_home_feedback,
            R.drawable.ic_home_contacts,

    };
    private String[] mItemsText = new String[0];
    private ArrayList<String> itemsText = new ArrayList<>();
    private ArrayList<Integer> itemsImages = new ArrayList<>();
    private ArrayList<UserProfile> mAllItems;

    public HomeItemsGridAdapter(Context applicationContext, UserProfile[] homeScreenItemsArray) {
        this.mContext = applicationContext;

        if (mContext == null) {
            Log.e(HomeItemsGridAdapter.class.getSimpleName(), "Context is null");
        }

        if (mContext.getResources() == null) {
            Log.e(HomeItemsGridAdapter.class.getSimpleName(), "Resources is null");
        }

        mAllItems = new ArrayList<>();

        // From API 17 on, the Resources configuration is switched to the stored language before
        // the labels are read, and the change stays on that Resources object after the constructor
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            String lang = LanguageUtil.getLocale(mContext);
            Locale locale = new Locale(lang);
            Resources res = mContext.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration config = res.getConfiguration();
            config.locale = locale;

            res.updateConfiguration(config, metrics);
            mItemsText = res.getStringArray(R.array.home_items);
        } else {
            mItemsText = mContext.getResources().getStringArray(R.array.home_items);
        }
        List<Integer> tempImageIdsList = new ArrayList<>();
        for (int i = 0; i < mImageIdsArr.length; i++) {
            tempImageIdsList.add(mImageIdsArr[i]);
        }
        // Slot 0 is added unconditionally with a fresh UserProfile at index 0, so the first label
        // and icon always head the grid.
        UserProfile userProfile;
        userProfile = new UserProfile();
        userProfile.userProfileIndex = 0;
        mAllItems.add(userProfile);

        itemsText.add(mItemsText[0]);
        itemsImages.add(tempImageIdsList.get(0));

        // For each label i from 1, the inner loop stops at the first entry that already has index
        // i or that otherwise matches label i by name, ignoring case. Entries that match neither
        // are passed over.
        for (int i = 1; i < mItemsText.length; i++) {
            for (int j = 0; j < homeScreenItemsArray.length; j++) {

                if (homeScreenItemsArray[j].userProfileIndex == null
                        || homeScreenItemsArray[j].userProfileIndex != i) {

                    if (homeScreenItemsArray[j].itemName.equalsIgnoreCase(mItemsText[i])) {
                        // The switch matches names exactly, case included. Expansions and Events
                        // hit continue, which moves the inner loop on to the next entry, so
                        // neither is ever added by name.
                        switch (homeScreenItemsArray[j].itemName) {
                            case "Branches":
                                homeScreenItemsArray[j].userProfileIndex = 1;
                                break;
                            case "Test List":
                                homeScreenItemsArray[j].userProfileIndex = 2;
                                break;
                            case "My Health":
                                homeScreenItemsArray[j].userProfileIndex = 3;
                                break;
                            case "Expansions":
                                continue;
                            case "Events":
                                continue;
                            case "Publications":
                                homeScreenItemsArray[j].userProfileIndex = 5;
                                break;
                            case "Promotions":
                                homeScreenItemsArray[j].userProfileIndex = 6;
                                break;
                            case "About":
                                homeScreenItemsArray[j].userProfileIndex = 7;
                                break;
                            case "Home Visit":
                                homeScreenItemsArray[j].userProfileIndex = 8;
                                break;
                            case "Feedback":
                                homeScreenItemsArray[j].userProfileIndex = 9;
                                break;
                            case "Contact Us":
                                homeScreenItemsArray[j].userProfileIndex = 10;
                                break;
                        }

                        // Text and icon are read at the entry's assigned index, not at i: e.g.
                        // Publications gets 5 and shows label 5 with ic_home_publications.
                        if (homeScreenItemsArray[j].active) {
                            itemsText.add(mItemsText[homeScreenItemsArray[j].userProfileIndex]);
                            itemsImages.add(tempImageIdsList.get(homeScreenItemsArray[j].userProfileIndex));

                            mAllItems.add(homeScreenItemsArray[j]);
                        }
                        break;
                    }
                } else {
                    //Exist home screen item
                    if (homeScreenItemsArray[j].active) {
                        // Reached when the stored index already equals i; the entry is shown at
                        // that index without checking its name.
                        itemsText.add(mItemsText[homeScreenItemsArray[j].userProfileIndex]);
                        itemsImages.add(tempImageIdsList.get(homeScreenItemsArray[j].userProfileIndex));
                        mAllItems.add(homeScreenItemsArray[j]);
                    }
                    break;
                }
            }
        }

        // Label 7's position is removed from all three lists together so they stay aligned, and
        // element 6 of the input array is marked inactive.
        if (itemsText.contains(mItemsText[7])) {
            homeScreenItemsArray[6].active = false;
            int removeIndex = itemsText.indexOf(mItemsText[7]);

            itemsText.remove(removeIndex);
            itemsImages.remove(removeIndex);
            mAllItems.remove(removeIndex);
        }

        // Saves the whole input array, including indices assigned by name and the active flag
        // changed above.
        DataController.saveValue(Utility.getApplicationContext(),"Home_screen_items",UserProfile.fromObjectToJson(homeScreenItemsArray));
    }


    @Override
    public int getCount() {
        // Every add and remove touches all three lists, so any one of them gives the count.
        return itemsImages.size();
    }

    @Override
    public UserProfile getItem(int position) {
        return mAllItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {

            gridView = inflater.inflate(R.layout.gridview_item, parent, false);

        } else {
            gridView = convertView;
        }

        // A recycled cell is filled again, so it shows this position's icon and title.
        ImageView imageView = (ImageView) gridView.findViewById(R.id.ivItemImage);

        imageView.setImageResource(itemsImages.get(position));

        AutoResizeTextView titleView = (AutoResizeTextView) gridView.findViewById(R.id.tvItemTitle);

        // Titles shrink to fit the cell but not below 12.
        titleView.setMinTextSize(12f);

        titleView.setText(itemsText.get(position));

        int viewHeight = parent.getHeight();
        int viewWidth = parent.getWidth();

        Resources r = mContext.getResources();

        // Cells are square: the smaller of a third of the width and a quarter of the height, minus padding
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, r.getDisplayMetrics());

        // E.g. at density 3 with a 1080×1600 parent: padding is 30 and px is 45, giving
        // (1080−30)/3 = 350 across and (1600−45)/4 = 388 down, so cells are 350×350.
        int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        int horizontalDimen = (viewWidth - horizontalPadding) / 3;
        int verticalDimen = ((viewHeight - px) / 4);
        int smallerDimen = Math.min(horizontalDimen, verticalDimen);
        gridView.setLayoutParams(new AbsListView.LayoutParams(smallerDimen, smallerDimen));

        // For Arabic, the grid and each cell are both turned 180° about the Y axis: the grid's
        // turn makes cells run right to left, and each cell's own turn flips its content back to
        // normal reading.
        if (LanguageUtil.getLocale(Utility.getApplicationContext()) != null && LanguageUtil.getLocale(Utility.getApplicationContext()).equals("ar")) {


                ((GridView) parent).setRotationY(180);
                gridView.setRotationY(180);

        }

        return gridView;
    }
}
