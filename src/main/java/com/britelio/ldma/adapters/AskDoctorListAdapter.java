/*
 * Binds AskDoctors questions to list rows, inflating ask_doctor_list_item once per row and reusing
 * its child views through a ViewHolder stored in the view's tag. Each bind sets the question text,
 * its date as dd/MM/yyyy, and a status icon chosen by questionStatusLabel; a colored stripe comes
 * from the list_colors array. The list is held by reference, so deleteItem removes from the
 * caller's list.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.AskDoctors;
import com.britelio.ldma.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class AskDoctorListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AskDoctors> mListItems;
    private int[] mColorsArray;

    public AskDoctorListAdapter(Context context, List<AskDoctors> listItems) {
        mContext = context;
        mListItems = listItems;
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public AskDoctors getItem(int i) {
        return mListItems.get(i);
    }

    /**
     * Does nothing on a null or empty list; on a non-empty list, List.remove throws for a position
     * out of range.
     */
    public void deleteItem(int position) {
        if (mListItems != null && mListItems.size() > 0)
            mListItems.remove(position);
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
            view = inflater.inflate(R.layout.ask_doctor_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.lineColor = (TextView) view.findViewById(R.id.lineColor);
            // The stripe color is set only at inflation, cycling through list_colors by position:
            // with 5 colors, a row first inflated at position 7 gets color 7 % 5 = 2, and a
            // recycled row keeps the color it got then.
            holder.lineColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);

            holder.tvQuestion = (TextView) view.findViewById(R.id.tv_question);
            holder.tvQuestionDate = (TextView) view.findViewById(R.id.tv_question_date);
            holder.ivQuestionStatusLabel = (ImageView) view.findViewById(R.id.tv_question_label);
            holder.nextArrow = (ImageView) view.findViewById(R.id.next_arrow);

            view.setTag(holder);

        } else
            holder = (ViewHolder) view.getTag();

        holder.tvQuestion.setText(getItem(position).question);

        String questionDate = getItem(position).questionDate;
        holder.tvQuestionDate.setText(DateUtil.convertDateServerToString(questionDate, new SimpleDateFormat("dd/MM/yyyy")));

        // Label 1 shows the new icon and 3 the reply icon. Any other value hides the image with
        // GONE, which also clears an icon left behind by a recycled row.
        if (getItem(position).questionStatusLabel == 1) {
            holder.ivQuestionStatusLabel.setVisibility(View.VISIBLE);
            holder.ivQuestionStatusLabel.setImageResource(R.drawable.new_icon_doctor);
        } else if (getItem(position).questionStatusLabel == 3) {
            holder.ivQuestionStatusLabel.setVisibility(View.VISIBLE);
            holder.ivQuestionStatusLabel.setImageResource(R.drawable.reply_icon_doctor);
        } else {
            holder.ivQuestionStatusLabel.setVisibility(View.GONE);
        }

        holder.nextArrow.setImageResource(R.drawable.ic_next);
        return view;
    }

    static class ViewHolder {
        TextView lineColor;
        TextView tvQuestion;
        TextView tvQuestionDate;
        ImageView ivQuestionStatusLabel;
        ImageView nextArrow;
    }
}
