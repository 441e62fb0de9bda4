/*
 * Shows notifications as list rows with a colored side strip, the event title and the event body.
 * It also supplies the undo row used by the ListViewAnimations swipe-to-dismiss undo feature. The
 * list passed in is kept by reference in a public field, so the caller and the adapter see the
 * same items, and getCount and getView read it live.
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

import androidx.annotation.NonNull;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.britelio.ldma.R;
import com.britelio.ldma.models.Notifications;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter implements
        UndoAdapter {
    private Context mContext;

    /**
     * Public and shared with the caller. After it changes, the list redraws only once
     * notifyDataSetChanged is called.
     */
    public List<Notifications> notificationItems;

    /**
     * Colors cycle by position: with 4 colors, position 5 gets color 1.
     */
    private int[] mColorsArray;

    public NotificationListAdapter(Context context,
                                   List<Notifications> notifications) {
        mContext = context;
        notificationItems = notifications;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return notificationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        RelativeLayout relativeLayout;
        TextView lineColor;

        TextView textView;
        TextView item_text_date;


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        Notifications notification = (Notifications) getItem(position);


        // Used only when EventTitle is null; an empty title is kept as it is.
        String title = "Default Title";
        if (notification.EventTitle != null) {
            title = notification.EventTitle;
        }
        // The title itself is used as the log tag.
        Log.d(title, "getView ");

        // The first character of the title, or nothing for an empty title. A null title was
        // already replaced by "Default Title" above.
        String firstLetter = title.isEmpty() ? "" : title.substring(0, 1);
        Log.d(firstLetter + "", "getView ");
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.notification_list_item_design2,
                    parent, false);

            holder.lineColor = (TextView) convertView
                    .findViewById(R.id.lineColor);

            // Set only when a new row is inflated, so a recycled row keeps the color of the
            // position it was first created for.
            holder.lineColor.setBackgroundColor(mColorsArray[position
                    % mColorsArray.length]);

            holder.textView = (TextView) convertView
                    .findViewById(R.id.item_text);

            holder.item_text_date = (TextView) convertView
                    .findViewById(R.id.item_text_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(String.format("%s", title));


        // The second text view shows EventBody, which is set on every bind.
        holder.item_text_date.setText(notification.EventBody);


        return convertView;
    }

    @NonNull
    @Override
    public View getUndoView(int position, View convertView,
                            @NonNull ViewGroup parent) {
        // Reuses a recycled undo row when one is given; otherwise it inflates undo_row.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.undo_row,
                    parent, false);
        }
        return view;
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull View view) {
        // The library attaches its undo click to this button inside the view returned by
        // getUndoView.
        return view.findViewById(R.id.undo_row_undobutton);
    }
}
