/*
 * Shows one row per survey question, made of the question's number, its title and a bar chart with
 * one bar per answer scaled from that answer's percentage. getView inflates a row only when the
 * list has no recycled view to offer, and keeps the row's widgets in a ViewHolder stored as the
 * view's tag. Each bind then clears the chart and rebuilds it from the current question. The
 * answers map starts empty and nothing in this class writes to it.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.SurveyQuestions;

import java.util.HashMap;
import java.util.List;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

public class SurveyClosedQuestionsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SurveyQuestions> mListItems;
    private HashMap<String , Integer> mAnswersList;

    public SurveyClosedQuestionsListAdapter(Context context, List<SurveyQuestions> listItems){
        mContext = context;
        mListItems = listItems;

        mAnswersList = new HashMap<String, Integer>();
    }

    public  HashMap<String , Integer> getQuestionsAnswersList(){
        return mAnswersList;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public SurveyQuestions getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null){
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            view = layoutInflater.inflate(R.layout.survey_closed_questions_list_item, parent, false) ;

            holder = new ViewHolder();
            holder.tvSurveyQuestionNumber = ((TextView)view.findViewById(R.id.tv_survey_question_number));
            holder.tvSurveyQuestion = ((TextView)view.findViewById(R.id.tv_survey_question));
            holder.mBarChart = ((BarChart)view.findViewById(R.id.barchart));

            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }

        // The number is turned into a String first, because TextView.setText(int) would treat an
        // int as a string resource id.
        holder.tvSurveyQuestionNumber.setText((position + 1) + "");
        holder.tvSurveyQuestion.setText(getItem(position).questionTitle);
        // A recycled row still holds the bars of the question it showed before, so the chart is
        // cleared before new bars are added.
        holder.mBarChart.clearChart();
        for (int i = 0 ; i < getItem(position).answersList.length ; i++){
            // Each bar is labelled with the answer's zero-based index. The cast applies to
            // Percentage before the division, so the division is done in float: a Percentage of 45
            // gives a bar value of 4.5.
            holder.mBarChart.addBar(new BarModel(i + "", (float) getItem(position).answersList[i].Percentage / 10, 0xFF1BA4E6));
        }
        // The animation is started on every bind, including binds of recycled rows.
        holder.mBarChart.startAnimation();
        return  view;
    }

    static  class ViewHolder{
        TextView tvSurveyQuestionNumber;
        TextView tvSurveyQuestion;
        BarChart mBarChart;
    }
}
