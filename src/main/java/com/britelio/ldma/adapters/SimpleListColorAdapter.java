/*
 * Shows any list as rows of text, using each item's toString, with a colored strip picked by
 * position from the list_colors resource. The list is held by reference and read live by getCount
 * and getView.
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

import java.util.List;

/**
 * T can be any type; its toString decides the row text.
 */
public class SimpleListColorAdapter<T> extends BaseAdapter {
    private Context mContext;

    private List<T> mListItems;

    private int[] mColorsArray;

    public SimpleListColorAdapter(Context context, List<T> listItems) {
        mContext = context;
        mListItems = listItems;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public T getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;
        TextView lineColor;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.listview_item_colored,
                    parent, false);

            holder.lineColor = (TextView) convertView
                    .findViewById(R.id.lineColor);

            // The color is set only when a row is inflated, so recycled rows keep the color of the
            // position they were created for. With 3 colors, position 4 gets color 1.
            holder.lineColor.setBackgroundColor(mColorsArray[position
                    % mColorsArray.length]);

            holder.textView = (TextView) convertView
                    .findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // toString is called on the item directly, so a null element throws a NullPointerException
        // here.
        holder.textView.setText(this.getItem(position).toString());

        return convertView;
    }

}
