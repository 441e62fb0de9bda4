/*
 * Builds the rows of a drawer list shown inside tabs from three parallel sources: a string array
 * of titles, a fixed table of thirteen icons, and a list of 1-based item ids. When no user is
 * logged in, the constructor swaps the last title and removes five entries from all three at the
 * same positions, so each row's title, icon and id stay aligned. getView reads the three by
 * position and stamps the id onto the row view, so a click handler can still tell items apart
 * after the trimming.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDrawerInTabsItemsAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the resource array, which is read in the same order as
     * mImageIds so that index i of both describes one row.
     */
    private String[] mItemsText = new String[0];
    /**
     * 1-based ids: the first entry of the full menu gets id 1, so a logged-in menu of 13 items has
     * ids 1 to 13.
     */
    private List<Integer> mItemsIds;
    private Integer[] mImageIds = {
            R.drawable.ic_menu_user_profile,
            R.drawable.ic_menu_branches,
            R.drawable.ic_menu_home_visit,
            R.drawable.ic_menu_appointment,
            R.drawable.ic_menu_ask,
            R.drawable.ic_menu_promotion,
            R.drawable.ic_menu_resultlist,
            R.drawable.ic_menu_test_list,
            R.drawable.ic_menu_health_tips,
            R.drawable.ic_menu_news_events,
            R.drawable.ic_menu_contactus,
            R.drawable.ic_menu_survey,
            R.drawable.ic_menu_logout};

    private Context mContext;

    public NavigationDrawerInTabsItemsAdapter(Context context) {

        mContext = context;
        mItemsText = mContext.getResources().getStringArray(
                R.array.drawer_in_tabs_items);

        mItemsIds = new ArrayList<>();
        for (int i = 1; i < mItemsText.length + 1; i++) {
            mItemsIds.add(i);
        }

        DataController.getValue(context, "User_Profile");
        // This runs before the trimming below, and the last entry survives every removal, so the
        // replaced title still ends up on the last row.
        if (!DataController.isLoggedIn(mContext))
            mItemsText[mItemsText.length - 1] = mContext.getString(R.string.title_section13);

        if (!DataController.isLoggedIn(mContext)) {
            // Each remove shifts the later entries left, so each index is a position in the
            // shrinking list. On the full order 0..12 the five calls drop original entries 0, 3,
            // 4, 6 and 11, leaving 1, 2, 5, 7, 8, 9, 10 and 12, which is eight rows.
            List<String> textList = new ArrayList<String>(Arrays.asList(mItemsText));
            textList.remove(0);
            textList.remove(2);
            textList.remove(2);
            textList.remove(3);
            textList.remove(7);
            List<Integer> imageList = new ArrayList<Integer>(
                    Arrays.asList(mImageIds));
            imageList.remove(0);
            imageList.remove(2);
            imageList.remove(2);
            imageList.remove(3);
            imageList.remove(7);
            // An int literal selects List.remove(int index), not remove(Object), so the ids lose
            // the same positions as the titles and icons: ids 1, 4, 5, 7 and 12 are dropped.
            mItemsIds.remove(0);
            mItemsIds.remove(2);
            mItemsIds.remove(2);
            mItemsIds.remove(3);
            mItemsIds.remove(7);
            mItemsText = textList.toArray(new String[textList.size()]);
            mImageIds = imageList.toArray(new Integer[imageList.size()]);
        }

    }

    @Override
    public int getCount() {
        // The count comes from the icon array: 13 when logged in and 8 when not.
        return mImageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon's drawable resource id, not the title.
        return mImageIds[position];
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

        holder.itemImage.setImageResource(mImageIds[position]);

        holder.itemTitle.setText(mItemsText[position]);

        // The id is the 1-based position in the full menu. For example, the first logged-out row
        // is original entry 1, so its id is 2.
        convertView.setId(mItemsIds.get(position));

        return convertView;
    }
}
