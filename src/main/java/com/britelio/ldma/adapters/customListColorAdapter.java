/*
 * Adapts an array of NameGetter items to list rows, each with a coloured stripe and the item's
 * name. The display language is read once in the constructor from DataController's "lang" value,
 * and getView uses it on every row to choose between getARName and getName.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.NameGetter;

public class customListColorAdapter<T extends NameGetter> extends BaseAdapter {

    private Context mContext;
    private T[] mListItems;
    private int[] mColorsArray;
    String lang;

    public customListColorAdapter(Context mContext, T[] listItems) {
        this.mContext = mContext;
        this.mListItems = listItems;
        // Palette for the row stripes; getView picks from it by position modulo its length.
        this.mColorsArray = this.mContext.getResources().getIntArray(R.array.list_colors);
        // Read only once here, so a change to the stored language shows only in an adapter created
        // after it.
        lang = DataController.getValue(this.mContext, "lang");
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_colored, viewGroup, false);
            holder.lineColor = (TextView) convertView.findViewById(R.id.lineColor);
            // Stripe colour cycles through the palette by position: with 5 colours, row 7 gets
            // colour 7 % 5 = 2.
            holder.lineColor.setBackgroundColor(mColorsArray[(i% mColorsArray.length)]);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The Arabic name is used only when lang is "ar" and that name is non-null; every other
        // case, including a null lang, shows getName.
        if(lang != null) {
            if (lang.equals("ar") && item.getARName() != null)
                holder.textView.setText(item.getARName());
            else
                holder.textView.setText(item.getName());
        }
        else
            holder.textView.setText(item.getName());

        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        TextView lineColor;
        RelativeLayout relativeLayout;
    }
}
