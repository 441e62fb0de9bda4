/*
 * Shows survey questions as rows of up to six selectable answers and records one chosen answer id
 * per question, keyed by the question id as a String. The constructor preselects the first answer
 * of every question, so the map holds an entry for each question from the start. getView fills a
 * recycled or new row and sets the check icons from the map. Each answer's click listener finds
 * its row through the holder tagged on the answer layout, and it finds the question by parsing the
 * row's displayed number. Callers read the selections through getQuestionsAnswersList.
 */
package com.britelio.ldma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.models.SurveyQuestions;

import java.util.HashMap;
import java.util.List;

public class SurveyQuestionsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<SurveyQuestions> mListItems;
    private HashMap<String , Integer> mAnswersList;

    public SurveyQuestionsListAdapter(Context context, List<SurveyQuestions> listItems){
        mContext = context;
        mListItems = listItems;

        // Every question must have at least one answer, because answersList[0] is read for each
        // question. With questions of ids 7 and 9, the map starts as {"7": first answer id of 7,
        // "9": first answer id of 9}.
        mAnswersList = new HashMap<String, Integer>();
        for(SurveyQuestions question : listItems)
            mAnswersList.put(question.id + "" , question.answersList[0].id);
    }

    /**
     * The map itself is returned, so it shows selections made after this call and callers can
     * change it.
     */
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
            view = layoutInflater.inflate(R.layout.survey_questions_list_item, parent, false) ;

            holder = new ViewHolder();
            holder.tvSurveyQuestionNumber = ((TextView)view.findViewById(R.id.tv_survey_question_number));
            holder.tvSurveyQuestion = ((TextView)view.findViewById(R.id.tv_survey_question));
            // The layout offers exactly six answer slots, so a question with more than six answers
            // would index past these arrays in getView.
            holder.tvSurveyQuestionAnswer = new TextView[6];
            holder.answersLayout = new LinearLayout[6];
            holder.ivOptions = new ImageView[6];
            holder.tvSurveyQuestionAnswer[0] = ((TextView)view.findViewById(R.id.answer1));
            holder.tvSurveyQuestionAnswer[1] = ((TextView)view.findViewById(R.id.answer2));
            holder.tvSurveyQuestionAnswer[2] = ((TextView)view.findViewById(R.id.answer3));
            holder.tvSurveyQuestionAnswer[3] = ((TextView)view.findViewById(R.id.answer4));
            holder.tvSurveyQuestionAnswer[4] = ((TextView)view.findViewById(R.id.answer5));
            holder.tvSurveyQuestionAnswer[5] = ((TextView)view.findViewById(R.id.answer6));
            holder.answersLayout[0] = ((LinearLayout) view.findViewById(R.id.survey_question_answer1));
            holder.answersLayout[1] = ((LinearLayout) view.findViewById(R.id.survey_question_answer2));
            holder.answersLayout[2] = ((LinearLayout) view.findViewById(R.id.survey_question_answer3));
            holder.answersLayout[3] = ((LinearLayout) view.findViewById(R.id.survey_question_answer4));
            holder.answersLayout[4] = ((LinearLayout) view.findViewById(R.id.survey_question_answer5));
            holder.answersLayout[5] = ((LinearLayout) view.findViewById(R.id.survey_question_answer6));
            holder.ivOptions[0] = ((ImageView) view.findViewById(R.id.iv1));
            holder.ivOptions[1] = ((ImageView) view.findViewById(R.id.iv2));
            holder.ivOptions[2] = ((ImageView) view.findViewById(R.id.iv3));
            holder.ivOptions[3] = ((ImageView) view.findViewById(R.id.iv4));
            holder.ivOptions[4] = ((ImageView) view.findViewById(R.id.iv5));
            holder.ivOptions[5] = ((ImageView) view.findViewById(R.id.iv6));

            // Each answer layout carries the holder as its tag, so a click listener can reach
            // every slot of its row from the clicked view alone.
            holder.answersLayout[0].setTag(holder);
            holder.answersLayout[1].setTag(holder);
            holder.answersLayout[2].setTag(holder);
            holder.answersLayout[3].setTag(holder);
            holder.answersLayout[4].setTag(holder);
            holder.answersLayout[5].setTag(holder);

            view.setTag(holder);
        }
        else{
                holder = (ViewHolder) view.getTag();
        }

        // The click listener reads this text back to find the question, so it must stay position +
        // 1 written as a plain integer.
        holder.tvSurveyQuestionNumber.setText((position + 1) + "");
        holder.tvSurveyQuestion.setText(getItem(position).questionTitle);
        // Slots past this question's answers are hidden, so a recycled row shows none of the
        // previous question's extra answers.
        for (int i = getItem(position).answersList.length ; i < holder.answersLayout.length ; i++)
            holder.answersLayout[i].setVisibility(View.GONE);
        for (int i = 0 ; i <  getItem(position).answersList.length ; i++){
            holder.answersLayout[i].setVisibility(View.VISIBLE);
            holder.tvSurveyQuestionAnswer[i].setText(getItem(position).answersList[i].answerText);
            // The icon shows the answer recorded for this question, not the one a recycled row
            // showed.
            holder.ivOptions[i].setImageResource(getItem(position).answersList[i].id == mAnswersList.get(getItem(position).id + "") ? R.drawable.ic_checked : R.drawable.ic_unchecked);
            // A new listener replaces the old one on each bind. It keeps no question of its own
            // and works the question out from the row at click time.
            holder.answersLayout[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewHolder clickedHolder = (ViewHolder) view.getTag();
                    // All six slots get the unchecked icon, and only the slot whose layout is the
                    // clicked view gets the checked icon and has its answer recorded.
                    for (int j = 0 ;  j < clickedHolder.answersLayout.length ; j++){
                        clickedHolder.ivOptions[j].setImageResource(R.drawable.ic_unchecked);
                        if(clickedHolder.answersLayout[j] == view){
                            clickedHolder.ivOptions[j].setImageResource(R.drawable.ic_checked);
                            // The shown number is one-based, so clicking a row that shows "3"
                            // selects from the question at position 2.
                            int questionPosition = Integer.parseInt(clickedHolder.tvSurveyQuestionNumber.getText().toString()) -1 ;
                            SurveyQuestions currentQuestion = getItem(questionPosition);
                            // This replaces any earlier choice for the question, so the map keeps
                            // one answer per question.
                            mAnswersList.put(currentQuestion.id + "" , currentQuestion.answersList[j].id);
                        }
                    }
                }
            });
        }
        return  view;
    }

    static  class ViewHolder{
      TextView tvSurveyQuestionNumber;
      TextView tvSurveyQuestion;
      TextView tvSurveyQuestionAnswer[];
      LinearLayout answersLayout[];
      ImageView[] ivOptions;
    }
}
