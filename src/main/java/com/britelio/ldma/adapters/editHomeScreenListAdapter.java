/*
 * Builds the rows of a home-screen editing list from UserProfile entries, each row showing a
 * coloured stripe, a label and a checkbox icon that mirrors the entry's active flag. Labels come
 * from the home_items string array loaded in the constructor. An entry with a non-zero
 * userProfileIndex is mapped by that index, and any other entry has its itemName matched against
 * fixed English names. getView reuses inflated rows through the ViewHolder tag and resets text
 * colour and size on each bind.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.UserProfile;

public class editHomeScreenListAdapter<T extends UserProfile> extends BaseAdapter {

    /**
     * Starts empty and is replaced by home_items in the constructor; getView reads positions 1 to
     * 10 from it, so that array needs at least 11 entries for every case to resolve.
     */
    private String[] mItemsText = new String[]{};
    private Context mContext;
    private T[] mListItems;
    /**
     * Palette for the row stripes, chosen by position modulo its length.
     */
    private int[] mColorsArray;

    public editHomeScreenListAdapter(Context mContext, T[] listItems) {
        this.mContext = mContext;
        this.mListItems = listItems;
        this.mColorsArray = this.mContext.getResources().getIntArray(R.array.list_colors);
        this.mItemsText = this.mContext.getResources().getStringArray(R.array.home_items);
    }

    @Override
    public int getCount() {
        return mListItems.length;
    }

    @Override
    public Object getItem(int i) {
        return mListItems[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // getItem returns Object, so the entry is cast back to UserProfile to reach its index,
        // name and active flag.
        UserProfile item = (UserProfile) getItem(i);

        if (convertView == null) {
            convertView = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_colored, viewGroup, false);
            holder.lineColor = (TextView) convertView.findViewById(R.id.lineColor);
            // Stripe colour is chosen when the row is inflated: with 6 palette colours, row 8
            // takes colour 8 % 6 = 2.
            holder.lineColor.setBackgroundColor(mColorsArray[(i % mColorsArray.length)]);
            holder.next_imageView = (ImageView) convertView.findViewById(R.id.next);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            // The holder is stored as the tag so the else branch can recover it when the list
            // passes back a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Colour and size are set on every bind, so reused rows always get the same text style.
        holder.textView.setTextColor(Color.parseColor("#757576"));
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The null check comes first so the comparison with 0 never unboxes a null; a null or zero
        // index falls through to the name lookup below.
        if(item.userProfileIndex != null && item.userProfileIndex != 0){
            // Each index n from 1 to 10 shows mItemsText[n]; for example, index 3 shows the fourth
            // home_items entry. Any other index matches no case, so the row's text and icon are
            // left as they were before.
            switch (item.userProfileIndex){
                case 1:
                    // Checked icon when active is true, empty icon otherwise; the same choice
                    // repeats in every case.
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[1]);
                    break;
                case 2:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[2]);
                    break;
                case 3:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[3]);
                    break;
                case 4:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[4]);
                    break;
                case 5:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[5]);
                    break;
                case 6:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[6]);
                    break;
                case 7:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[7]);
                    break;
                case 8:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[8]);
                    break;
                case 9:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[9]);
                    break;
                case 10:
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[10]);
                    break;

            }
        } else {
            // Name lookup for entries without an index; names map to the same home_items positions
            // as indexes 1 to 8, so "Events" shows mItemsText[4], just as index 4 does.
            switch (item.itemName){
                case "Branches":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[1]);
                    break;
                case "Test List":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[2]);
                    break;
                case "My Health":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[3]);
                    break;
                case "Events":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[4]);
                    break;
                case "Expansions":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[5]);
                    break;
                case "Publications":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[6]);
                    break;
                case "Contact Us":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[7]);
                    break;
                // Promotions has no home_items position here and takes its label from the
                // title_activity_promotion string instead.
                case "Promotions":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mContext.getString(R.string.title_activity_promotion));
                    break;
                // Feedback shares position 8 with index 8, while Contact Us above it uses 7.
                case "Feedback":
                    holder.next_imageView.setImageResource(item.active ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_empty);
                    holder.textView.setText(mItemsText[8]);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and stored as the row's tag, so rebinding
     * skips findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        ImageView next_imageView;
        TextView textView;
        TextView lineColor;
    }
}
