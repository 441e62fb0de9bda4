/*
 * Shows publication categories as coloured-stripe rows, turning each item's English name into a
 * localised label. getView first maps the name to an index from 0 to 6, then maps that index to a
 * string resource, so the displayed text comes from resources rather than from the item. Rows are
 * inflated once and reused through the ViewHolder tag.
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
import com.britelio.ldma.models.NameGetter;

public class publicationsListAdapter<T extends NameGetter> extends BaseAdapter {

    private Context mContext;
    private T[] mListItems;
    private int[] mColorsArray;

    public publicationsListAdapter(Context mContext, T[] listItems) {
        this.mContext = mContext;
        this.mListItems = listItems;
        this.mColorsArray = this.mContext.getResources().getIntArray(R.array.list_colors);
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
        NameGetter item = (NameGetter) getItem(i);

        if (convertView == null) {
            convertView = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_colored, viewGroup, false);
            holder.lineColor = (TextView) convertView.findViewById(R.id.lineColor);
            // Stripe colour cycles through the palette by position: with 3 colours, row 4 gets
            // colour 4 % 3 = 1.
            holder.lineColor.setBackgroundColor(mColorsArray[(i% mColorsArray.length)]);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stays -1 when the name matches none of the cases, and no case of the second switch
        // matches -1, so such a row keeps whatever text it had before.
        int index = -1;
        String type = item.getName();
        // Matching is exact and case-sensitive; a null name throws here, because a switch on a
        // String calls its hashCode.
        switch (type){
            case "Books":
                index = 2;
                break;
            case "Brochures":
                index = 0;
                break;
            case "News Letter":
                index = 1;
                break;
            case "Scientific News":
                index = 3;
                break;
            case "Events":
                index = 4;
                break;
            case "Expansions":
                index = 5;
                break;
            case "Press Release":
                index = 6;
                break;
        }

        // Second step of the lookup: "Books" gave index 2 above, which selects R.string.Books. The
        // index order here does not follow the order of the cases above, so a new category needs a
        // matching entry in both switches.
        switch (index) {
            case 0:
                holder.textView.setText(mContext.getResources().getString(R.string.Brochures));
                break;
            case 1:
                holder.textView.setText(mContext.getResources().getString(R.string.News_Letter));
                break;
            case 2:
                holder.textView.setText(mContext.getResources().getString(R.string.Books));
                break;
            case 3:
                holder.textView.setText(mContext.getResources().getString(R.string.Scientific_News));
                break;
            case 4:
                holder.textView.setText(mContext.getResources().getString(R.string.Events));
                break;
            case 5:
                holder.textView.setText(mContext.getResources().getString(R.string.Expansions));
                break;
            case 6:
                holder.textView.setText(mContext.getResources().getString(R.string.Press_Release));
                break;
        }

        return convertView;

    }

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        TextView lineColor;
    }
}
