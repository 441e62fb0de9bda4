/*
 * Shows each element of a NameGetter array as one row of listview_item_colored with a colored
 * stripe. A row uses the Arabic name when the stored "lang" value is "ar" and that name is not
 * null, and the plain name otherwise. The language is read once in the constructor, and update
 * swaps in a new array and notifies the list.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.NameGetter;

public class CustomListAdapter<T extends NameGetter> extends BaseAdapter {
    private Context mContext;
    private T[] mListItems;
    private int[] mColorsArray;
    String lang;

    public CustomListAdapter(Context context, T[] listItems) {
        mContext = context;
        mListItems = listItems;

        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);

        // Read only here, so a language change shows only in an adapter built after it.
        lang = DataController.getValue(mContext,"lang");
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        T mListItem = mListItems[position];
        // The row's name, or "NT" when it is null, serves as the tag for the two debug log lines
        // below.
        String logTag = mListItem.getName() != null ? mListItem.getName() : "NT";

         Log.d(logTag,"getView ");
         Log.d( logTag.charAt(0)+"","getView ");

        final ViewHolder holder;
        if (view == null) {
            view = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_item_colored, viewGroup, false);
            holder.lineColor = (TextView) view.findViewById(R.id.lineColor);
            holder.lineColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);
            holder.textView = (TextView) view.findViewById(R.id.item_text);
            view.setTag(holder);

        } else
            holder = (ViewHolder) view.getTag();


        if(lang!=null) {
            if (lang.equals("ar")&& mListItem.getARName() != null) {
                holder.textView.setText(mListItem.getARName());
            } else {
                holder.textView.setText(mListItem.getName());

            }
        }else {

            holder.textView.setText(mListItem.getName());
        }

        return view;
    }


    static class ViewHolder {
        TextView lineColor;
        TextView textView;
        TextView textView_char;
        RelativeLayout relativeLayout;
    }

    /**
     * Replaces the array and calls notifyDataSetChanged so the list asks again for the count and
     * rows.
     */
    public void update(T [] listItems)
    {
        mListItems = listItems;
        notifyDataSetChanged();
    }
}
