/*
 * Lists patient records with id, mobile number and email. In review mode each row also shows a
 * patient-id label and a badge that tells self from relative. The mode is fixed when the adapter
 * is built, so every row of one adapter is bound the same way. The list is held by reference in a
 * public field and read live, so changes made by the caller show on the next redraw.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britelio.ldma.R;
import com.britelio.ldma.models.AppointmentPatientData;

import java.util.List;

public class RelativesListAdapter extends BaseAdapter {

    /**
     * Set once by the constructors; the two-argument constructor leaves it false.
     */
    boolean isReview = false;
    private Context mContext;

    public List<AppointmentPatientData> relativeDataList;

    public RelativesListAdapter(Context context,
                                List<AppointmentPatientData> patientRelativeData) {
        this(context, patientRelativeData, false);
    }

    public RelativesListAdapter(Context context,
                                List<AppointmentPatientData> patientRelativeData, boolean isReview) {
        mContext = context;
        relativeDataList = patientRelativeData;
        this.isReview = isReview;
    }

    @Override
    public int getCount() {
        return relativeDataList.size();
    }

    @Override
    public AppointmentPatientData getItem(int position) {
        return relativeDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {

        TextView tvIdLabel;
        TextView tvRelativeId;
        TextView tvRelativeMobileNo;
        TextView tvRelativeEmail;
        TextView tvPatientType;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            holder = new ViewHolder();

            convertView = inflater
                    .inflate(R.layout.relatives_list_item, parent, false);

            holder.tvIdLabel = (TextView) convertView
                    .findViewById(R.id.id_label);
            holder.tvRelativeId = (TextView) convertView
                    .findViewById(R.id.relative_id);
            holder.tvRelativeMobileNo = (TextView) convertView
                    .findViewById(R.id.relative_mobile_no);
            holder.tvRelativeEmail = (TextView) convertView
                    .findViewById(R.id.relative_email);
            holder.tvPatientType = (TextView) convertView.findViewById(R.id.tv_patient_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Outside review mode the label and the badge are not touched, so they keep the text and
        // visibility that the layout gives them.
        if (isReview) {
            holder.tvIdLabel.setText(mContext.getString(R.string.patient_id));
            holder.tvPatientType.setVisibility(View.VISIBLE);
            // Type 0 shows the self label on one color and type 1 the relative label on another.
            // Any other value makes the badge visible but leaves its text and color unchanged.
            if (this.getItem(position).patientType == 0) {
                holder.tvPatientType.setText(mContext.getString(R.string.self_label));
                holder.tvPatientType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.relative_label_color));
            } else if (this.getItem(position).patientType == 1) {
                holder.tvPatientType.setText(mContext.getString(R.string.relative_label));
                holder.tvPatientType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.label_color));
            }
        }

        // getItem is called once for each field, and every call returns the same element of
        // relativeDataList.
        holder.tvRelativeId.setText(this.getItem(position).patientId);
        holder.tvRelativeMobileNo
                .setText(this.getItem(position).mobileNumber);
        holder.tvRelativeEmail.setText(this.getItem(position).email);

        return convertView;
    }
}
