/*
 * Shows one answered question: it fetches the question by the id in the fragment arguments, then
 * fills in the question, reply and dates. It also adds a tappable thumbnail for each question
 * image and each reply image. The request is sent from onCreateView, so it repeats whenever the
 * view is recreated. onResume only sets the action bar title. The progress dialog shown before the
 * request is hidden in both callbacks.
 */
package com.britelio.ldma.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.models.APIResult;
import com.britelio.ldma.models.AskDoctors;
import com.britelio.ldma.utils.CommonApi;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.DateUtil;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AskDoctorRepliedFragment extends BaseFragment {
        /**
         * Horizontal container that receives one thumbnail per question attachment; addImage
         * appends to it.
         */
        private LinearLayout question_images;
        /**
         * Same role as question_images, but for images attached to the reply.
         */
        private LinearLayout Reply_images;
        TextView tvQuestionNumber;
        TextView tvQuestion;
        TextView tvSubmissionDate;
        TextView tvReply;
        TextView tvReplyDate;
        ProgressDialog pd;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }



        @Override
        public void onResume(){
            super.onResume();
            ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.activity_ask_doctor_question_replied , container,
                    false);

            question_images = (LinearLayout)v.findViewById(R.id.question_images);
            Reply_images = (LinearLayout)v.findViewById(R.id.Reply_images);
            tvQuestionNumber = (TextView)v.findViewById(R.id.tvQuestionNumber);
            tvQuestion = (TextView)v.findViewById(R.id.tvQuestion);
            tvSubmissionDate = (TextView)v.findViewById(R.id.tvSubmissionDate);
            tvReply = (TextView)v.findViewById(R.id.tvReply);
            tvReplyDate = (TextView)v.findViewById(R.id.tvReplyDate);
            // Set by AskDoctorFragment's row click as a string. getArguments() must be non-null,
            // so the fragment has to be opened with a bundle.
            String id = getArguments().getString("ASK_DOCTOR_ID");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id",id);
            CommonApi.addAuthenticationParams(getActivity().getApplicationContext(), params);

            // build your requested entity type
            Type typeOfObjectsList = new TypeToken<APIResult<AskDoctors>>() {
            }.getType();

            pd = new ProgressDialog(getActivity());
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(getActivity(),
                    new Constants().GET_QUESTION_URL, params, typeOfObjectsList,
                    new GsonResponse<APIResult<AskDoctors>>() {
                        @Override
                        public void callbackSuccess(APIResult<AskDoctors> response) {
                            // Skips the UI update if the fragment was detached before the server
                            // answered.
                            if (!isAdded())
                                return;
                            Dialogs.hideProgressDialog(pd);
                            // Only the first entry of ResultList is read, so the response must
                            // contain at least one question. For example, id 17 is shown as "#17".
                            tvQuestionNumber.setText("#" + response.ResultList[0].id);
                            tvQuestion.setText(response.ResultList[0].question);
                            // Server date strings go through DateUtil before being appended to the
                            // localized label.
                            tvSubmissionDate.setText(getString(R.string.submission_date_time) + " " + DateUtil.convertDateServerToString(response.ResultList[0].questionDate));
                            tvReply.setText(response.ResultList[0].reply);
                            tvReplyDate.setText(getString(R.string.reply_date_time) + " " + DateUtil.convertDateServerToString(response.ResultList[0].replyDate));
                            // Both image arrays are read through .length, so the response must
                            // supply them as non-null, even when empty.
                            for (int i=0; i<response.ResultList[0].questionImageList.length;i++){
                                addImage(response.ResultList[0].questionImageList[i].fileName, question_images);
                            }
                            for (int i=0; i<response.ResultList[0].repliedQuestionImageList.length;i++){
                                addImage(response.ResultList[0].repliedQuestionImageList[i].fileName, Reply_images);
                            }
                        }

                        @Override
                        public void callbackFail(VolleyError error) {
                            Dialogs.hideProgressDialog(pd);
                        }
                    });

            return v;
        }
        private void addImage(String url, LinearLayout LL){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // Each image takes a third of the screen width
            ImageView image = new ImageView(getActivity().getApplicationContext());
            // Each thumbnail is one third of the screen width, so on a 1080-pixel-wide display
            // each is 360 pixels. Height fills the container.
            LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(  width / 3,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            image.setLayoutParams(iparams);

            // FIT_XY stretches the bitmap to the exact view bounds without keeping its aspect
            // ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The 15-pixel right padding leaves a gap between neighbouring thumbnails.
            image.setPadding(0, 0, 15, 0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the same URL in a larger image dialog.
                    Dialogs.showImageDialog(getActivity(), url, false);
                }
            });
            // The view is attached before loading starts, so its slot in the row is reserved while
            // Picasso fetches the image.
            LL.addView(image);
            // Picasso loads asynchronously and sets the bitmap on the ImageView once the download
            // finishes.
            Picasso.with(getActivity().getApplicationContext())
                    .load(url)
                    .into(image);
        }

        /**
         * Opens the terms and privacy page with an empty bundle. The View parameter matches the
         * signature of a click handler.
         */
        public void terms_clk(View v) {
            Bundle b = new Bundle();
            Utility.StartPage(terms_privacyFragment.class.getCanonicalName(), b);

        }


        @Override
        protected String getActivityTitle() {
            // Reuses the same title resource as the question list screen.
            return getActivity().getResources().getString(R.string.title_activity_ask_doctor);        }

    }
