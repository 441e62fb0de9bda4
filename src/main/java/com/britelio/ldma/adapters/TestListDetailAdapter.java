/*
 * Shows an array of sub-categories as colored rows, each showing the sub-category's service name.
 * The constructor loads the color list once. getView inflates a row only when it is given no
 * recycled view, and keeps the widgets in a tagged ViewHolder.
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
import com.britelio.ldma.models.TestListSubCategories;

public class TestListDetailAdapter extends BaseAdapter{

    private Context mContext;
    private TestListSubCategories[] mSubCategories;
    private int[] mColorsArray;

    public TestListDetailAdapter(Context context, TestListSubCategories[] subCategories) {
        mContext = context;
        mSubCategories = subCategories;
        // The color resource is read once per adapter, not once per row.
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mSubCategories.length;
    }

    @Override
    public Object getItem(int position) {
        return mSubCategories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.listview_item_colored, parent, false) ;
            holder.lineColor = ((TextView)view.findViewById(R.id.lineColor));
            // The color index wraps around the list, so with four colors, position 6 gets color
            // index 2.
            holder.lineColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);
            holder.textView = ((TextView)view.findViewById(R.id.item_text));
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag() ;
        }

        // getItem returns Object, so the cast is needed to read serviceName.
        holder.textView.setText(((TestListSubCategories)getItem(position)).serviceName);

        return  view;
    }

    static  class ViewHolder{
        TextView lineColor;
        RelativeLayout relativeLayout;
        TextView textView;
    }
}
