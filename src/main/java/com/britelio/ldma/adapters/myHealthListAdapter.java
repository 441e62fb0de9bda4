/*
 * Adapts a list of JSONObject entries to rows of two kinds: entries with a "type" key become
 * header rows, and the rest become rows with a coloured stripe. getViewTypeCount and
 * getItemViewType report the two kinds to the list, so getView only has to choose a layout when it
 * inflates a row. Each row's label comes from the entry's "name" value.
 */
package com.britelio.ldma.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britelio.ldma.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class myHealthListAdapter extends ArrayAdapter<JSONObject> {
    private int[] mColorsArray;
    private final Activity mContext;
    private final List<JSONObject> mListItems;

    public myHealthListAdapter(Activity context, List<JSONObject> list) {
        // The image_lst_item layout given to the superclass is not the one used for rows, because
        // the overridden getView inflates its own layouts.
        super(context, R.layout.image_lst_item, list);
        this.mContext = context;
        this.mListItems = list;
        this.mColorsArray = this.mContext.getResources().getIntArray(R.array.list_colors);
    }

    public int getCount() {
        return this.mListItems.size();
    }

    public JSONObject getItem(int i) {
        return this.mListItems.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    // Headers and coloured rows are two view types, so the list recycles a row only for an entry
    // of its own kind.
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int i) {
        // Returns 1 for headers and 0 for coloured rows, which stays within the range 0 to
        // getViewTypeCount() minus 1 that the list requires.
        return this.mListItems.get(i).has("type") ? 1 : 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View itemView;
        JSONObject jsonObject = this.mListItems.get(i);
        View rowView = view;
        if (rowView == null) {
            ViewHolder newHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(this.mContext);
            // header entries carry a "type" key
            if (jsonObject.has("type")) {
                // Header rows have no stripe, so lineColor stays null in their holder. The layout
                // is chosen only when a row is inflated; a recycled row comes from an entry of the
                // same view type.
                itemView = inflater.inflate(R.layout.listview_item_header, viewGroup, false);
            } else {
                itemView = inflater.inflate(R.layout.listview_item_colored, viewGroup, false);
                newHolder.lineColor = (TextView) itemView.findViewById(R.id.lineColor);
                // Stripe colour is chosen by position: with 4 colours, row 9 gets colour 9 % 4 =
                // 1.
                newHolder.lineColor.setBackgroundColor(this.mColorsArray[i % this.mColorsArray.length]);
            }
            newHolder.textView = (TextView) itemView.findViewById(R.id.item_text);
            itemView.setTag(newHolder);
            rowView = itemView;
            viewHolder = newHolder;
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Text colour and size are reset on every bind, for headers and coloured rows alike.
        viewHolder.textView.setTextColor(ContextCompat.getColor(this.mContext, R.color.list_item_txt_color));
        viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        try {
            // "id" is read before "name", so an entry without an "id" throws here and its label is
            // not set; the exception is caught and printed, and the row is still returned.
            switch (jsonObject.getString("id")) {
                case "BMI":
                    break;
                case "healthtips":
                    break;
            }
            viewHolder.textView.setText(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rowView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView lineColor;
        TextView textView;
    }
}
