/*
 * Binds a list of Appointment records to list rows, inflating appointment_list_item once per row
 * and caching its child views in a ViewHolder kept as the view's tag. Each bind shows the id as "#
 * n" and a label that adds the relative string when appointmentType is 1. It also shows the date
 * reformatted as dd/MM/yyyy, and a status text and background color that are both picked by
 * registrationStatus. The list is held by reference, so deleteItem acts on the caller's own list.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britelio.ldma.R;
import com.britelio.ldma.models.Appointment;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.AutoResizeTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class AppointmentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Appointment> mListItems;
    /**
     * Status labels from registration_statuses, indexed directly by Appointment.registrationStatus
     * in getView, so each status value must be a valid index into this array.
     */
    private final String[] registrationStatusText;

    public AppointmentListAdapter(Context context, List<Appointment> listItems) {
        mContext = context;
        mListItems = listItems;

        registrationStatusText = mContext.getResources().getStringArray(R.array.registration_statuses);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Appointment getItem(int i) {
        return mListItems.get(i);
    }

    /**
     * Removes from the same list object the caller passed in. On a null or empty list it does
     * nothing; a position outside a non-empty list still throws from List.remove.
     */
    public void deleteItem(int position) {
        if (mListItems != null && mListItems.size() > 0)
            mListItems.remove(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they shift when an item is deleted.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        // A null view means there is no row to recycle, so the row is inflated and its children
        // looked up once; a recycled row reuses the holder from its tag and skips findViewById.
        if (view == null) {
            view = new View(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.appointment_list_item, viewGroup, false);
            holder = new ViewHolder();

            // The number view is cast to AutoResizeTextView, so the layout must use that class for
            // this id or the cast throws ClassCastException; its minimum text size is set only
            // here, at inflation.
            holder.tvAppointmentNumber = (TextView) view.findViewById(R.id.tv_question_number);
            ((AutoResizeTextView) holder.tvAppointmentNumber).setMinTextSize(6f);
            holder.tvAppointment = (TextView) view.findViewById(R.id.tv_question);
            holder.tvAppointmentDate = (TextView) view.findViewById(R.id.tv_question_date);
            holder.tvAppointmentStatus = (TextView) view.findViewById(R.id.tv_question_label);
            holder.nextArrow = (ImageView) view.findViewById(R.id.next_arrow);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tvAppointmentNumber.setText("# " + String.valueOf(getItem(position).id));

        if (getItem(position).appointmentType == 1)
            holder.tvAppointment.setText(mContext.getString(R.string.appointment) + " - " + mContext.getString(R.string.relative));
        else
            holder.tvAppointment.setText(mContext.getString(R.string.appointment));

        String appointmentDate = getItem(position).appointmentDate;
        holder.tvAppointmentDate.setText(DateUtil.convertDateServerToString(appointmentDate, new SimpleDateFormat("dd/MM/yyyy")));

        // 0: cancelled, 1: pending, otherwise: registered

        holder.tvAppointmentStatus.setText(registrationStatusText[getItem(position).registrationStatus]);

        // The background follows the same three cases as the label text, with colors resolved
        // through the application context rather than mContext.
        if (getItem(position).registrationStatus == 0)
            holder.tvAppointmentStatus.setBackgroundColor(ContextCompat.getColor(Utility
                    .getApplicationContext(), R.color.appointment_cancel_color));
        else if (getItem(position).registrationStatus == 1)
            holder.tvAppointmentStatus.setBackgroundColor(ContextCompat.getColor(Utility
                    .getApplicationContext(), R.color.appointment_pending_color));
        else
            holder.tvAppointmentStatus.setBackgroundColor(ContextCompat.getColor(Utility
                    .getApplicationContext(), R.color.registered_label_color));

        holder.nextArrow.setImageResource(R.drawable.ic_next);

        return view;
    }

    static class ViewHolder {
        TextView tvAppointmentNumber;
        TextView tvAppointment;
        TextView tvAppointmentDate;
        TextView tvAppointmentStatus;
        ImageView nextArrow;
    }
}
