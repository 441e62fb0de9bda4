/*
 * Shows vital signs as rows of id, name and value. A row is inflated only when no recycled view is
 * given, and its widgets are kept in a ViewHolder stored as the view's tag, so that later binds
 * skip findViewById.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.VitalSigns;

import java.util.List;

public class VitalSignDetailListAdapter extends BaseAdapter {

    private Context mContext;
    private List<VitalSigns> mListItems;

    public VitalSignDetailListAdapter(Context context, List<VitalSigns> listItems){
        mContext = context;
        mListItems = listItems;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public VitalSigns getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder as its tag, so only a new view needs
        // inflating and looking up.
        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.vital_sign_item, parent, false) ;

            holder = new ViewHolder();
            holder.tvVitalNumber = ((TextView)view.findViewById(R.id.tv_vital_sign_id));
            holder.tvVitalTitle = ((TextView)view.findViewById(R.id.tv_vital_sign_title));
            holder.tvVitalDetail = ((TextView)view.findViewById(R.id.tv_vital_sign_detail));

            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        // Integer.toString is needed here because TextView.setText(int) would look the number up
        // as a string resource id instead of showing it.
        holder.tvVitalNumber.setText( Integer.toString(getItem(position).vitalSignsId));
        holder.tvVitalTitle.setText(getItem(position).vitalSignsName);
        holder.tvVitalDetail.setText(getItem(position).vitalSignsValue);
        return  view;
    }

    static  class ViewHolder{
        TextView tvVitalNumber;
        TextView tvVitalTitle;
        TextView tvVitalDetail;
    }

}
