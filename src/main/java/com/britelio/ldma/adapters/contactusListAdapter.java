/*
 * Shows contact entries as colored rows whose text is a localized string chosen from each item's
 * name. Colors come from a resource list loaded once and are picked by position when a row is
 * inflated. A recycled row reuses its tagged ViewHolder.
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

public class contactusListAdapter <T extends NameGetter>extends BaseAdapter {

    private Context mContext;
    private T[] mListItems ;
    private int[] mColorsArray;

    public contactusListAdapter(Context context, T[] ListItems ) {
        mContext = context;
        mListItems = ListItems;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);

    }

    @Override
    public int getCount() {
        return mListItems.length;
    }


    @Override
    public Object getItem(int position) {
        return mListItems[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Items are read through NameGetter, so only getName is used from them.
        NameGetter item=mListItems[position];
        ViewHolder holder;
        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.listview_item_colored, parent, false) ;
            holder.lineColor = ((TextView)view.findViewById(R.id.lineColor));
            holder.lineColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);
            holder.textView = ((TextView)view.findViewById(R.id.item_text));
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag() ;
        }

        // The English name is only a key that maps to a string resource. A name matching none of
        // the cases sets no text. getName must not return null, because a switch on a null String
        // throws NullPointerException.
        switch (item.getName()) {
            case "About Us":
                holder.textView.setText(mContext.getResources().getString(R.string.About_Us));
                break;
            case "Maps & Directions":
                holder.textView.setText(mContext.getResources().getString(R.string.Maps_Directions));
                break;
            case "Call Us":
                holder.textView.setText(mContext.getResources().getString(R.string.Call_Us));
                break;
            case "Facebook":
                holder.textView.setText(mContext.getResources().getString(R.string.Facebook));
                break;
            case "Twitter":
                holder.textView.setText(mContext.getResources().getString(R.string.Twitter));
                break;
            case "Youtube":
                holder.textView.setText(mContext.getResources().getString(R.string.Youtube));
                break;
            case "WebSite":
                holder.textView.setText(mContext.getResources().getString(R.string.WebSite));
                break;
            case "Instagram":
                holder.textView.setText(mContext.getResources().getString(R.string.Instagram));
                break;
        }

        return  view;
    }

    static  class ViewHolder{
        TextView lineColor;
        ImageView imageView;
        TextView textView;
    }

}
