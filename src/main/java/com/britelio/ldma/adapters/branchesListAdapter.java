/*
 * Shows branches as rows with a city name, an address and a phone number, plus location and call
 * icons whose clicks go to the location_btn_click callback passed to the constructor. The element
 * type is generic, so any array of branches subtypes can be shown. Each bind sets the texts, sets
 * their size to 18sp, and adds new click listeners that report the bound branch to the callback.
 * The city name follows the app locale: the Arabic name for "ar", the plain name otherwise.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.utils.LanguageUtil;
import com.britelio.ldma.utils.Utility;

public class branchesListAdapter <T extends branches>extends BaseAdapter {

    private Context mContext;
    private T[] mListItems ;
    private int[] mColorsArray;
    /**
     * This receives every location and call click from every row.
     */
    private location_btn_click mBtn_clks ;

    public branchesListAdapter(Context context, T[] ListItems,
                               location_btn_click btn_clks ) {
        mContext = context;
        mListItems = ListItems;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
        mBtn_clks = btn_clks ;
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
    // Both click listeners capture branch, so each listener reports the branch bound on this call.
    // The listeners are replaced on every bind.
    branches branch=mListItems[position];
        ViewHolder holder ;

        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.branches_lst_item, parent, false) ;
            holder = new ViewHolder();
            holder.city_textView = ((TextView)view.findViewById(R.id.city_text));

            holder.address_textView = ((TextView)view.findViewById(R.id.address_text));

            holder.call_textView = ((TextView)view.findViewById(R.id.call_text));

            holder.location_imageView = ((ImageView)view.findViewById(R.id.location_image));

            holder.call_imageView = ((ImageView)view.findViewById(R.id.call_image));
            view.setTag(holder);
        }

        else {
            holder = (ViewHolder) view.getTag() ;
        }
        // When no locale is available, the plain name is shown, as for any locale other than "ar".
        if(LanguageUtil.getLocale(Utility.getApplicationContext())!=null)
        {
            if(LanguageUtil.getLocale(Utility.getApplicationContext()).equals("ar"))
            {
                holder.city_textView.setText(((branches)getItem(position)).getARName());
            }
            else
            {
                holder.city_textView.setText(((branches)getItem(position)).getName());
            }
        }
        else
        {
            holder.city_textView.setText(((branches)getItem(position)).getName());
        }
        // The size is set in scaled pixels on each bind, so all three texts show at 18sp whatever
        // the layout declares.
        holder.city_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        holder.address_textView.setText(((branches)getItem(position)).getAddress());

        holder.address_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

        holder.call_textView.setText(((branches)getItem(position)).getTelNo());
        holder.call_textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // The position is stored on the icon so the location listener can pass it back to the
        // callback.
        holder.location_imageView.setTag(position);
        holder.location_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the icon's tag, which was set to the same position on
                // this bind.
                mBtn_clks.location_clk(branch ,(Integer)v.getTag());
            }
        });
        holder.call_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call callback gets only the branch, with no position.
                mBtn_clks.call_clk(branch);
            }
        });


        return  view;
    }

    static  class ViewHolder{
        TextView city_textView ;
        TextView address_textView;
        TextView call_textView;
        ImageView location_imageView ;
        ImageView call_imageView ;
    }
}
