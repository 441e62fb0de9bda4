/*
 * Renders result entries as rows with a coloured circle holding the first letter of the report
 * name, a title line and a date line. getView decodes each entry's timestamp into a Calendar and
 * builds a row or reuses a tagged one. It fills the row only when the user is logged in, reading
 * the stored profile to choose between the patient texts and the payer or doctor texts. The
 * relative date text comes from DateUtil.getDifference, which is given the current time and the
 * report time.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.result_list_items;
import com.britelio.ldma.models.userLoginInfo;
import com.britelio.ldma.utils.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class resultListAdapter extends BaseAdapter {

    private Context mContext;
    private result_list_items[] mListItems;
    private int[] mColorsArray;

    public resultListAdapter(Context mContext, result_list_items[] listItems) {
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

        result_list_items item = (result_list_items) getItem(i);

        // A null report name falls back to "NT", so the circle then shows N; an empty name still
        // fails at charAt(0).
        String reportName = item.getReportName()!=null ? item.getReportName() : "NT";
        Log.d(reportName,"getView ");
        char c = reportName.charAt(0);
        Log.d(""+c,"getView ");
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
        // strips the wrapper around the epoch seconds in the timestamp
        int start = 6;
        // Drops 6 leading and 10 trailing characters: a 26-character timestamp keeps characters 6
        // to 15. parseLong must read those as a whole number of seconds, or it throws
        // NumberFormatException.
        int end = 10;
        String text = item.getTimestamp();
        text = text.substring(start, text.length()-end);
        System.out.println("tttt : " + text);
        final String reportDate = text;
        // Seconds are scaled to milliseconds for Date, so 1,000,000,000 becomes 1,000,000,000,000;
        // the multiply is done in long.
        Date target = new Date(Long.parseLong(reportDate) * 1000);
        System.out.println("ttttttt: " + target.getTime());
        Calendar cal = Calendar.getInstance();
        cal.setTime(target);
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0, and the date strings built below carry
        // that value.
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        System.out.println(y + "-" +  m + "-" + d);
        // cal1 holds the current time and is passed together with cal, the report time, to
        // DateUtil.getDifference.
        Calendar cal1 = Calendar.getInstance();
        int yy = cal1.get(Calendar.YEAR);
        int mm = cal1.get(Calendar.MONTH);
        int dd = cal1.get(Calendar.DAY_OF_MONTH);


        Date now = new Date();
        cal1.setTime(now);
        String reportDateStr = "" + d + "/" + m + "/" + y;
        String nowStr = ""+ dd +"/" + mm + "/" + yy ;


        try {
            Date convertedReportDate = sdf.parse(reportDateStr);
            Date convertedNowDate = sdf.parse(nowStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rows are inflated once and reused; the holder on the tag keeps the four views that the
        // code below fills.
        if (convertView == null) {
            convertView = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.result_list_item, viewGroup, false);

            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_bg);
            holder.textView = (TextView) convertView.findViewById(R.id.item_text);
            holder.item_text_date = (TextView) convertView.findViewById(R.id.item_text_date);
            holder.textView_char = (TextView) convertView.findViewById(R.id.item_image_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the user is not logged in, no view is filled, so a reused row keeps its earlier
        // content.
        if (DataController.isLoggedIn(mContext)) {
            // The stored User_Profile value is parsed on every bind; its IsPayer and IsDoctor
            // flags choose the branch below.
            userLoginInfo profile = userLoginInfo.fromJsonToObject(DataController.getValue(mContext, "User_Profile"), userLoginInfo.class);
            if(!profile.IsPayer && !profile.IsDoctor) {
                // Patient rows show the report name as the title and only the relative date
                // underneath.
                holder.textView.setText(item.getReportName());
                holder.textView.setTextColor(Color.parseColor("#757576"));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The item_bg background must be a GradientDrawable for this cast; its fill
                // follows position, so with 5 colours row 12 gets colour 2.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.relativeLayout.getBackground();
                gradientDrawable.setColor(mColorsArray[(i% mColorsArray.length)]);
                holder.textView_char.setTextColor(Color.parseColor("#ffffff"));
                holder.textView_char.setText(""+c);
                String val = DateUtil.getDifference(cal1, cal) ;
                holder.item_text_date.setText(val);
            }
            else{
                // Payer and doctor rows show the entry's name as the title and put the report name
                // before the relative date.
                holder.textView.setText(item.getName());
                holder.textView.setTextColor(Color.parseColor("#757576"));
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                GradientDrawable gradientDrawable = (GradientDrawable) holder.relativeLayout.getBackground();
                gradientDrawable.setColor(mColorsArray[(i% mColorsArray.length)]);
                holder.textView_char.setTextColor(Color.parseColor("#ffffff"));
                holder.textView_char.setText(""+c);
                String val = DateUtil.getDifference(cal1, cal) ;
                holder.item_text_date.setText(item.getReportName() + val);
            }

        }
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;
        TextView textView;
        TextView textView_char;
        TextView item_text_date;
    }
}
