/*
 * Binds Events to rows of events_list_item, showing a title picked by the stored language, an
 * image loaded by Picasso, and the event date, and wiring two icons per row. The location icon
 * passes the event's coordinates to openLocation, which starts a maps view intent. The calendar
 * icon starts a calendar insert intent and fills in the begin time when the event has a date. Both
 * click listeners are set again on every bind, so each one captures the position the row currently
 * shows.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.ldma.R;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.Events;
import com.britelio.ldma.utils.DateUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventsListAdapter extends BaseAdapter {


    private List<Events> mEvents = new ArrayList<>();
    private Context mContext;
    String lang;


    public EventsListAdapter(Context context, List<Events> objects) {

        mContext = context;
        mEvents = objects;

        // The language is read once here, and every title in getView uses this value.
        lang = DataController.getValue(mContext,"lang");


    }


    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Object getItem(int i) {
        return mEvents.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            view = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);

            view = inflater.inflate(R.layout.events_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tvEventTitle = (TextView) view.findViewById(R.id.event_title);
            holder.tvEventDate = (TextView) view.findViewById(R.id.event_date);
            holder.ivEventImage = (ImageView) view.findViewById(R.id.event_image);
            holder.ivLocation = (ImageView) view.findViewById(R.id.event_location);
            holder.ivCalendar = (ImageView) view.findViewById(R.id.event_calendar);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // ARheader is used only for "ar" and only when it is not null; every other case, including
        // no stored language, falls back to header.
        if(lang!=null) {
            if (lang.equals("ar")&& mEvents.get(position).ARheader!= null) {
                holder.tvEventTitle.setText(mEvents.get(position).ARheader);
            } else {
                holder.tvEventTitle.setText(mEvents.get(position).header);
            }
        }else {
            holder.tvEventTitle.setText(mEvents.get(position).header);

        }
        // A null path shows the placeholder directly, and a path that fails to load shows the same
        // placeholder through error().
        if (((Events) getItem(position)).imagePath != null) {
            Picasso.with(mContext).load((((Events) getItem(position)).imagePath)).error(R.drawable.event_placeholder).into(holder.ivEventImage);

        } else {
            holder.ivEventImage.setImageResource(R.drawable.event_placeholder);
        }

        // Click listener for Location
        holder.ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Events event = (Events) getItem(position);

                // Ypoint is passed as the latitude and Xpoint as the longitude.
                openLocation(event.Ypoint, event.Xpoint);
            }
        });

        // Click listener for Calendar
        holder.ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding event to calender
                final Intent calenderIntent = new Intent(Intent.ACTION_INSERT);
                // NEW_TASK lets startActivity work from a context that is not an Activity.
                calenderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                calenderIntent.setData(CalendarContract.Events.CONTENT_URI);

                final Events event = (Events) getItem(position);

                if (event.date != null && event.date.length() > 0) {

                    // Takes the characters from index 6 up to 10 before the end and reads them as
                    // seconds, e.g. a slice "1500000000" gives a begin time of 1500000000000 ms. A
                    // date shorter than 16 characters throws StringIndexOutOfBoundsException, and
                    // a non-numeric slice throws NumberFormatException.
                    String longtime = event.date.substring(6, event.date.length() - 10);
                    Date dateAdd = new Date(Long.parseLong(longtime) * 1000L);
                    calenderIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateAdd.getTime());
                }
                // Without a date, the insert screen opens with no begin time filled in.
                mContext.startActivity(calenderIntent);
            }
        });


        final String date = mEvents.get(position).date;


            // With a null date, the date view is cleared, so a recycled row shows no other
            // event's date.
            if (date != null) {
                holder.tvEventDate.setText(DateUtil.convertDateServerToString(date));
            } else {
                holder.tvEventDate.setText("");
            }
        return view;
    }

    /// Open the location in Google Maps
    private void openLocation(double latitude, double longitude) {
        String latString = Double.toString(latitude);
        String lngString = Double.toString(longitude);
        if (latString != null && lngString != null) {
            // Locale.ENGLISH keeps a dot decimal separator and ASCII digits whatever the device
            // locale; %f prints six decimals, so 25.2 becomes 25.200000.
            String sAddr = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", (latitude), (longitude));

            //Open Google map app
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(sAddr));
            // Names the maps app's activity explicitly instead of letting the system choose a
            // handler for the view intent.
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.event_loc_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    static class ViewHolder {
        TextView tvEventTitle;
        TextView tvEventDate;
        ImageView ivEventImage;
        ImageView ivLocation;
        ImageView ivCalendar;
    }
}
