/*
 * Lets the user set height, neck, waist and, for women, hip with four seek bars, and shows an
 * estimated body fat percentage with a category label. Each bar change and each gender tap updates
 * the matching field and calls calculateBodyFat, which reads all the fields and rewrites the two
 * result text views. The int fields are the single shared state: the listeners write them and the
 * calculation only reads them. onCreateView must run before any calculation, because it binds the
 * views and then starts the first one by setting the initial progress.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.utils.SeekbarUtils;

public class BodyFatFragment extends BaseFragment {
    SeekBar height_SeekBar, neck_seekbar, waist_seekbar, hip_seekbar;
    TextView tvHeight, tvNeck, tvWaist, tvHip, tvResultNum, tvResult;
    ImageView male_img, female_img, ivResult;
    /**
     * Each measurement is stored as its bar's min plus the bar's progress, so each default must
     * lie between its min and max; the default hip of 85 starts at progress 9 of 64.
     */
    int height = 170, neck = 30, waist = 88, hip = 85, heightMin = 50, neckMin = 20, waistMin = 50, hipMin = 76;
    int heightMax = 270, neckMax = 50, waistMax = 100, hipMax = 140;
    /**
     * Chooses both the formula and the category thresholds in calculateBodyFat, and is flipped
     * only by the two gender layouts.
     */
    boolean male = true;

    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_body_fat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mFramgent = inflater.inflate(R.layout.activity_body_fat, container, false);
        getActivity().getWindow().setSoftInputMode(
                android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        height_SeekBar = (SeekBar) mFramgent.findViewById(R.id.height_seekbar);
        neck_seekbar = (SeekBar) mFramgent.findViewById(R.id.neck_seekbar);
        waist_seekbar = (SeekBar) mFramgent.findViewById(R.id.waist_seekbar);
        hip_seekbar = (SeekBar) mFramgent.findViewById(R.id.hip_seekbar);
        tvHeight = (TextView) mFramgent.findViewById(R.id.body_txt_height);
        tvNeck = (TextView) mFramgent.findViewById(R.id.body_txt_neck);
        tvWaist = (TextView) mFramgent.findViewById(R.id.body_txt_waist);
        tvHip = (TextView) mFramgent.findViewById(R.id.body_txt_hip);
        tvResult = (TextView) mFramgent.findViewById(R.id.body_txt_result);
        tvResultNum = (TextView) mFramgent.findViewById(R.id.body_num_result);
        male_img = (ImageView) mFramgent.findViewById(R.id.male_image);
        female_img = (ImageView) mFramgent.findViewById(R.id.female_image);
        ivResult = (ImageView) mFramgent.findViewById(R.id.ivResult);

        // The bar's max is the span, so progress 0..span maps to min..max; for height, 0..220
        // becomes 50..270.
        height_SeekBar.setMax(heightMax - heightMin);
        neck_seekbar.setMax(neckMax - neckMin);
        waist_seekbar.setMax(waistMax - waistMin);
        hip_seekbar.setMax(hipMax - hipMin);

        LinearLayout malelayout = (LinearLayout) mFramgent.findViewById(R.id.male);
        LinearLayout femalelayout = (LinearLayout) mFramgent.findViewById(R.id.female);
        // The male formula does not use hip, so its bar and label are hidden; the hip field keeps
        // its last value for when female is chosen again.
        malelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male = true;
                hip_seekbar.setVisibility(View.GONE);

                tvHip.setVisibility(View.GONE);
                calculateBodyFat();
            }
        });
        femalelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                male = false;
                hip_seekbar.setVisibility(View.VISIBLE);
                tvHip.setVisibility(View.VISIBLE);
                calculateBodyFat();
            }
        });
        // One listener serves all four bars and finds the moved bar by reference comparison. It
        // updates that field, its label and the thumb text, then recalculates.
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String value = "";
                if (height_SeekBar == seekBar) {
                    height = heightMin + progress;
                    value = height + "";
                    tvHeight.setText(String.format(getActivity().getResources().getString(R.string.bmi_height), height));
                }
                if (neck_seekbar == seekBar) {
                    neck = neckMin + progress;
                    value = neck + "";
                    tvNeck.setText(String.format(getActivity().getResources().getString(R.string.body_neck), neck));
                }
                if (waist_seekbar == seekBar) {
                    waist = waistMin + progress;
                    value = waist + "";
                    tvWaist.setText(String.format(getActivity().getResources().getString(R.string.body_waist), waist));
                }
                if (hip_seekbar == seekBar) {
                    hip = hipMin + progress;
                    value = hip + "";
                    tvHip.setText(String.format(getActivity().getResources().getString(R.string.body_hip), hip));
                }

                SeekbarUtils.setThumbText(seekBar, value);
                calculateBodyFat();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        // The listener is attached before the setProgress calls below, so those calls fill in the
        // labels and thumb text and compute the first result; setProgress notifies only when the
        // value actually changes.
        height_SeekBar.setOnSeekBarChangeListener(seekBarListener);
        neck_seekbar.setOnSeekBarChangeListener(seekBarListener);
        waist_seekbar.setOnSeekBarChangeListener(seekBarListener);
        hip_seekbar.setOnSeekBarChangeListener(seekBarListener);

        height_SeekBar.setProgress(height - heightMin);
        neck_seekbar.setProgress(neck - neckMin);
        waist_seekbar.setProgress(waist - waistMin);
        hip_seekbar.setProgress(hip - hipMin);

        return mFramgent;
    }

    /**
     * Combines log10 of a circumference difference with log10 of height, rounds to one decimal,
     * then picks a category from sex-specific bands whose upper bounds are inclusive.
     */
    void calculateBodyFat() {
        double bodyFat = 0.0;
        if (male) {
            // With the defaults 170, 30 and 88, waist minus neck is 58 and the denominator is
            // 1.0324 - 0.3364 + 0.3447 = 1.0407, so 495 / 1.0407 - 450 gives about 25.63. When
            // waist equals neck, log10(0) is negative infinity, the quotient becomes 0 and the
            // result is -450.0. When waist is below neck, log10 returns NaN, which Math.round
            // turns into 0, so 0.0 is shown.
            bodyFat = 495 / (1.0324 - (0.19077 * Math.log10(waist - neck)) + (0.15456 * Math.log10(height))) - 450;
            // Multiplying by 10, rounding and dividing by 10.0 keeps one decimal: 25.63 becomes
            // 256 and then 25.6.
            bodyFat = Math.round(bodyFat * 10) / 10.0;


        } else {
            // Hip is added to waist here, so with the minimum bar values the argument is at least
            // 50 + 76 - 50 = 76. With the defaults it is 143, the denominator is 1.2958 - 0.7545 +
            // 0.4929 = 1.0343, and the result is about 28.6.
            bodyFat = 495 / (1.29579 - (0.35004 * Math.log10(waist + hip - neck)) + (0.22100 * Math.log10(height))) - 450;
            bodyFat = Math.round(bodyFat * 10) / 10.0;
        }
        tvResultNum.setText(String.valueOf(bodyFat));
        // A figure between the categories shows none, not the last one's.
        tvResult.setText("");

        // The male default of 25.6 falls in the band above 25 and up to 45, so it shows the obese
        // label.
        if (male) {
            if (bodyFat <= 2 || bodyFat <= 5) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_essential));
            } else if (bodyFat > 5 && bodyFat <= 13) {
               tvResult.setText(getActivity().getResources().getString(R.string.body_fat_athlete));

            } else if (bodyFat > 13 && bodyFat <= 17) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_fitness));

            } else if (bodyFat > 17 && bodyFat <= 24) {
               tvResult.setText(getActivity().getResources().getString(R.string.body_fat_acceptable));

            } else if (bodyFat > 25 && bodyFat <= 45) {
               tvResult.setText(getActivity().getResources().getString(R.string.body_fat_obese));

            }
        } else {
            // The female default of 28.6 lies above 24 and up to 31, so it gets the acceptable
            // label.
            if (bodyFat <= 10 || bodyFat <= 13) {
              tvResult.setText(getActivity().getResources().getString(R.string.body_fat_essential));

            } else if (bodyFat > 13 && bodyFat <= 20) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_athlete));

            } else if (bodyFat > 20 && bodyFat <= 24) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_fitness));

            } else if (bodyFat > 24 && bodyFat <= 31) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_acceptable));

            } else if (bodyFat > 31 && bodyFat <= 60) {
                tvResult.setText(getActivity().getResources().getString(R.string.body_fat_obese));

            }

        }
    }

}
