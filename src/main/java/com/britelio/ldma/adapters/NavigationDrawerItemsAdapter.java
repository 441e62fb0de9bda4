/*
 * Builds the main drawer rows by picking entries, in a set order, from a title array and an
 * eighteen-entry icon table. The constructor reads the titles, switching to the chosen locale
 * first on newer platforms. It then parses a comma-separated index list chosen by login state and
 * fills three parallel lists: the index itself, its title and its icon. getView binds a row from
 * these lists by position and sets the row view's id to the original index, so a click can be
 * matched to its menu entry whatever its position.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NavigationDrawerItemsAdapter extends BaseAdapter {

    private List<String> mItemsText;
    private List<Integer> mItemsIds;
    private List<Integer> mImageIds;
    private Context mContext;

public NavigationDrawerItemsAdapter(Context context) {

    mContext = context;
    mItemsText = new ArrayList<String>();
    mItemsIds = new ArrayList<Integer>();
    mImageIds = new ArrayList<Integer>();

    String[] mTitleText = {};
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

        // On API 17 and up, the shared Resources configuration is switched to the locale from
        // LanguageUtil before the array is read. The titles then come in that language, and later
        // lookups through the same Resources use it as well.
        Locale myLocale = new Locale(LanguageUtil.getLocale(mContext));
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        mTitleText = res.getStringArray(R.array.drawer_items);

    } else {

        mTitleText = mContext.getResources().getStringArray(
                R.array.drawer_items);
    }

    // Indexed by the same entry numbers as drawer_items, so every number in the order strings must
    // be below 18.
    Integer[] mTitleImageIds = {R.drawable.home,
            R.drawable.ic_menu_branches,
            R.drawable.ic_menu_test_list,
            R.drawable.ic_menu_home_visit,
            R.drawable.ic_menu_appointment,
            R.drawable.ic_menu_ask,
            R.drawable.ic_menu_survey,
            R.drawable.ic_menu_user_profile,
            R.drawable.ic_menu_myhealth,
            R.drawable.ic_menu_expansions,
            R.drawable.ic_menu_resultlist,
            R.drawable.ic_menu_publications,
            R.drawable.ic_menu_promotion,
            R.drawable.ic_menu_feedback,
            R.drawable.ic_menu_about,
            R.drawable.ic_menu_contactus,
            R.drawable.ic_menu_settings,
            R.drawable.ic_menu_logout};


    // Field initializers run before this constructor body, so these assignments take effect. The
    // logged-in order actually used is the 15-entry list here, not the 18-entry initializer at the
    // end of the class.
    itemsOrdered = "0,1,2,3,12,8,9,13,11,16,14,15,17";
    itemsLoggedInOrdered = "0,10,1,2,3,12,8,9,13,11,7,16,14,15,17";
    String[] SelectedItems;
    if (!DataController.isLoggedIn(mContext)) {
        SelectedItems = itemsOrdered.split(",");
    } else {
        SelectedItems = itemsLoggedInOrdered.split(",");
    }

    Integer[] itemIndexes;
    itemIndexes = new Integer[SelectedItems.length];
    for (int i = 0; i < itemIndexes.length; i++) {
        // The trim call lets the order strings contain spaces after commas.
        itemIndexes[i] = Integer.parseInt(SelectedItems[i].trim());
        mItemsIds.add(itemIndexes[i]);
        // Entry 8 takes its title from a separate string instead of the array. Its icon still
        // comes from the table.
        if (itemIndexes[i] == 8) {
            mItemsText.add(mContext.getResources().getString(R.string.my_health_text));
        } else
            mItemsText.add(mTitleText[itemIndexes[i]]);

        // Example: logged-out position 4 parses to 12, which gives drawer_items[12] and
        // ic_menu_promotion.
        mImageIds.add(mTitleImageIds[itemIndexes[i]]);
    }

    // When logged out, the last row, entry 17, gets a different title.
    if (!DataController.isLoggedIn(mContext))
        mItemsText.set(mItemsText.size() - 1, mContext
                .getString(R.string.title_section13));

}

@Override
public int getCount() {
    return mImageIds.size();
}

@Override
public Object getItem(int position) {
    return mImageIds.get(position);
}

@Override
public long getItemId(int position) {
    return position;
}

class ViewHolder {

    ImageView itemImage;

    TextView itemTitle;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder;
    if (convertView == null) {

        holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = inflater.inflate(
                R.layout.navigation_drawer_list_item2, parent, false);

        holder.itemImage = (ImageView) convertView
                .findViewById(R.id.iv_drawer_item);

        holder.itemTitle = (TextView) convertView
                .findViewById(R.id.tv_drawer_item);

        convertView.setTag(holder);
    } else {
        holder = (ViewHolder) convertView.getTag();
    }

    holder.itemImage.setImageResource(mImageIds.get(position));

    holder.itemTitle.setText(mItemsText.get(position));

    // The id is the 0-based entry number, for example 12 for the promotion row, unlike the 1-based
    // ids of the in-tabs drawer.
    convertView.setId(mItemsIds.get(position));

    return convertView;
}

/**
 * These are only the initial values; the constructor reassigns both strings.
 */
private String itemsOrdered = "0,1,2,3,12,8,9,13,11,16,14,15,17";
private String itemsLoggedInOrdered = "0,10,1,2,3,4,12,8,5,9,6,13,11,7,16,14,15,17";
}
