/*
 * Lists surveys, one row each, with the survey title, a status label and a side bar color taken
 * from a resource color list. Rows are inflated only when no recycled view is given and reuse a
 * tagged ViewHolder. The status value is converted to an int and used both to pick the label
 * background and to index the label text.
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
import com.britelio.ldma.models.Surveys;
import com.britelio.ldma.utils.Constants;

import java.util.List;

public class SurveysListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Surveys> mListItems;
    private int[] mColorsArray;

    public SurveysListAdapter(Context mContext, List<Surveys> mListItems) {
        this.mContext = mContext;
        this.mListItems = mListItems;
        // The color list is read once here, and getView picks from it by position.
        mColorsArray = mContext.getResources().getIntArray(R.array.list_colors);
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Surveys getItem(int position) { return  mListItems.get(position) ;}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.surveys_list_item, parent, false) ;

            holder = new ViewHolder();
            holder.tvSurveyTitle = ((TextView)view.findViewById(R.id.tv_survey_title));
            holder.tvSurveyStatus = ((TextView)view.findViewById(R.id.tv_survey_label));
            holder.tvBarColor = ((TextView)view.findViewById(R.id.tv_survey_bar_color));

            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        holder.tvSurveyTitle.setText(getItem(position).surveyTitle);

        // Status 1 and status 2 each get their own label background. Any other value leaves the
        // background the row already had.
        if(Integer.valueOf(getItem(position).Status) == 1)
            holder.tvSurveyStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.label_color));
        else if(Integer.valueOf(getItem(position).Status) == 2)
            holder.tvSurveyStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.closed_survey_label_color));

        // The status number is used directly as an index into SURVEY_STATUS, so every status must
        // be a valid index into that array.
        holder.tvSurveyStatus.setText(Constants.SURVEY_STATUS[Integer.valueOf(getItem(position).Status)]);
        // Colors repeat down the list: with five colors, position 7 uses index 7 % 5 = 2.
        holder.tvBarColor.setBackgroundColor(mColorsArray[position % mColorsArray.length]);

        return  view;
    }

    static  class ViewHolder{
        TextView tvSurveyTitle;
        TextView tvSurveyStatus;
        TextView tvBarColor;
    }
}
