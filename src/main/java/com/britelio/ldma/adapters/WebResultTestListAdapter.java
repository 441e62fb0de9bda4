/*
 * Lists standard services as colored rows, showing each service's Arabic or English test name
 * according to the app's current locale. The colors come from a resource list loaded once in the
 * constructor, and row widgets are reused through a ViewHolder kept in the view's tag.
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
import com.britelio.ldma.models.StandardService;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

public class WebResultTestListAdapter extends BaseAdapter{

    private Context mContext;
    private StandardService[] mStandardServices;
    private int[] mColorsArray;

    public WebResultTestListAdapter(Context context, StandardService[] standardServices) {
        mContext = context;
        mStandardServices = standardServices;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mStandardServices.length;
    }

    @Override
    public Object getItem(int position) {
        return mStandardServices[position];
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
            // Colors cycle by position: with three colors, the row inflated for position 4 uses
            // index 1.
            holder.lineColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);
            holder.textView = ((TextView)view.findViewById(R.id.item_text));
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag() ;
        }

        // The locale is checked on every bind, so rows bound after a language change use the new
        // name. Only the exact value "ar" selects the Arabic name; every other value shows the
        // English name.
        if(LanguageUtil.getLocale(Utility.getApplicationContext()).equals("ar"))
            holder.textView.setText(((StandardService)getItem(position)).testArabicName);
        else
            holder.textView.setText(((StandardService)getItem(position)).testEnglishName);

        return  view;
    }

    static  class ViewHolder{
        TextView lineColor;
        RelativeLayout relativeLayout;
        TextView textView;
    }
}
