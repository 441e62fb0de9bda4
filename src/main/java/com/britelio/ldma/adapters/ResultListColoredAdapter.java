/*
 * Shows grouped test results as colored rows, each with a sentence containing the visit date and a
 * service number. For doctor, payer or center users it also shows the patient's number and name.
 * Rows are read from an array held by reference, and each row's strip color is chosen by position
 * from the list_colors resource.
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
import com.britelio.ldma.models.GroupedResultList;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.DateUtil;

import java.text.SimpleDateFormat;

public class ResultListColoredAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Held by reference; getCount returns its length, so its size sets the number of rows.
     */
    private GroupedResultList[] mGroupedListItems;

    private int[] mColorsArray;

    public ResultListColoredAdapter(Context context,
            GroupedResultList[] groupedListItems) {
        mContext = context;
        mGroupedListItems = groupedListItems;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mGroupedListItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mGroupedListItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;

        TextView textView;
        TextView textView_number;
        TextView tvPatientNo;
        TextView tvPatientName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.resultlist_item_colored,
                    parent, false);

            holder.relativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.lineColor);

            holder.textView = (TextView) convertView
                    .findViewById(R.id.item_text);

            holder.textView_number = (TextView) convertView
                    .findViewById(R.id.item_number);

            holder.tvPatientNo = (TextView) convertView
                    .findViewById(R.id.item_patient_no);

            holder.tvPatientName = (TextView) convertView
                    .findViewById(R.id.item_patient_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupedResultList grItem = (GroupedResultList) getItem(position);

        // Set on every bind, so a recycled row takes the color of its new position. With 4 colors,
        // position 6 gets color 2.
        holder.relativeLayout.setBackgroundColor(mColorsArray[position
                % mColorsArray.length]);

        // The sentence is the two string resources placed around the visit date, which is
        // formatted as a two-digit day, a short month name and a four-digit year. SimpleDateFormat
        // without a locale takes month names from the default locale.
        holder.textView
                .setText(mContext.getString(R.string.result_item_text)
                        + DateUtil.convertDateServerToString(grItem.visitTime,
                                new SimpleDateFormat("dd MMM yyyy"))
                        + mContext.getString(R.string.result_item_text2));

        // Integer.toString is needed because setText with a bare int would be read as a string
        // resource id.
        holder.textView_number.setText(Integer
                .toString(grItem.serviceNumber));

        // The current user is fetched again for each check, up to four times per row, and a null
        // user skips the block.
        if (CommonApi.getCurrentLoggedInUser(mContext) != null
                && (CommonApi.getCurrentLoggedInUser(mContext).IsDoctor
                || CommonApi.getCurrentLoggedInUser(mContext).IsPayer
                || CommonApi.getCurrentLoggedInUser(mContext).IsCenter)) {

            // These views are only ever made visible here; for other users they keep whatever
            // visibility they already have.
            holder.tvPatientNo.setVisibility(View.VISIBLE);
            holder.tvPatientName.setVisibility(View.VISIBLE);
            holder.tvPatientNo.setText("Patient No: " + grItem.patientNo);
            holder.tvPatientName.setText("Patient: " + grItem.patientName);

        }
        return convertView;
    }
}
