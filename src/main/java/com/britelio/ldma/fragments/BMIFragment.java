/*
 * Body-mass and daily-energy calculator screen: three seek bars set weight, height and age, two
 * layouts pick the sex, and five text rows pick an activity level. Each change is written to
 * shared fields and the results are recomputed from them. Seek bar moves rerun both calculateBMI
 * and calculateBMR, while sex and activity taps rerun only calculateBMR. calculateBMI colours the
 * result panel and picks a label and image by range. calculateBMR writes the basal rate, the
 * activity-scaled calorie need and a recommended weight range.
 */
package com.britelio.ldma.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.utils.SeekbarUtils;

public class BMIFragment extends BaseFragment {

    /**
     * Defaults match the initial seek bar positions set at the end of onCreateView, so the fields
     * and the first calculation agree.
     */
    int weight = 70, height = 170, age = 40;
    boolean isMale = true;
    /**
     * Index 0..4 of the selected activity row, taken from its tag; the default 0 selects the
     * lowest multiplier in calculateBMR.
     */
    int activityLevel = 0;
    double idealBodyWeight = 0d;
    SeekBar weightSeekBar, heightSeekBar, ageSeekBar;
    TextView tvWeight, tvHeight, tvAge, tvBmiValue, tvBmr, tvCalories, tvBmiRecommendation, tvWeightText;
    ImageView bmiImage, ivBmi, bmrImage;
    /**
     * Five rows filled from the activities string array, which therefore needs at least five
     * entries or the setup loop fails.
     */
    TextView[] activityList;
    String[] activities;

    private LinearLayout bmiBg;
    ImageView male_img;
    ImageView female_img;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is a BaseAppCompatActivity with a support action bar; the title is
        // reapplied on every resume.
        BaseAppCompatActivity act = ((BaseAppCompatActivity) getActivity());
        act.getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_bmi, container, false);
        activities = getActivity().getResources().getStringArray(R.array.activities);

        weightSeekBar = (SeekBar) view.findViewById(R.id.weight_seekbar);
        heightSeekBar = (SeekBar) view.findViewById(R.id.height_seekbar);
        ageSeekBar = (SeekBar) view.findViewById(R.id.age_seekbar);

        tvWeight = (TextView) view.findViewById(R.id.bmi_txt_weight);
        tvHeight = (TextView) view.findViewById(R.id.bmi_txt_height);
        tvAge = (TextView) view.findViewById(R.id.bmi_txt_age);
        tvBmiValue = (TextView) view.findViewById(R.id.bmi_value);
        ivBmi = (ImageView) view.findViewById(R.id.bmi_image);
        bmiImage = (ImageView) view.findViewById(R.id.bmiImage);
        bmrImage = view.findViewById(R.id.bmrImage);

        View.OnClickListener mActivitiesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the row index set in the setup loop below, so the int cast relies
                // on setTag(i) having run before any tap.
                activityLevel = (int) v.getTag();
                // Only the tapped row gets the highlight colour and every other row is reset to
                // white, so exactly one row looks selected.
                for (int i = 0; i < 5; i++) {
                    if (activityList[i] == v) {
                        activityList[i].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.highlight));

                    } else {
                        activityList[i].setBackgroundColor(Color.WHITE);
                    }
                }
                calculateBMR(weight, height, age, activityLevel);
            }
        };

        activityList = new TextView[5];
        activityList[0] = (TextView) view.findViewById(R.id.bmi_tv1);
        activityList[1] = (TextView) view.findViewById(R.id.bmi_tv2);
        activityList[2] = (TextView) view.findViewById(R.id.bmi_tv3);
        activityList[3] = (TextView) view.findViewById(R.id.bmi_tv4);
        activityList[4] = (TextView) view.findViewById(R.id.bmi_tv5);

        for (int i = 0; i < activityList.length; i++) {
            activityList[i].setText(activities[i]);
            activityList[i].setTag(i);
            activityList[i].setOnClickListener(mActivitiesClickListener);

        }

        male_img = (ImageView) view.findViewById(R.id.male_image);
        female_img = (ImageView) view.findViewById(R.id.female_image);


        LinearLayout male = (LinearLayout) view.findViewById(R.id.male);
        male.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMale = true;
                select_male(v);
                calculateBMR(weight, height, age, activityLevel);
            }
        });

        LinearLayout female = (LinearLayout) view.findViewById(R.id.female);
        female.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMale = false;
                select_female(v);

                calculateBMR(weight, height, age, activityLevel);

            }
        });


        tvBmr = (TextView) view.findViewById(R.id.tvBmr);
        tvBmiRecommendation = (TextView) view.findViewById(R.id.tvBmiRecommendation);
        tvCalories = (TextView) view.findViewById(R.id.tvCalories);

        // Seek bar progress is offset below: weight +50, height +140, age +20
        weightSeekBar.setMax(70);
        // Together with the weight bar above and the age bar below, the ranges are 50–120 kg,
        // 140–280 cm and 20–100 years.
        heightSeekBar.setMax(140);
        ageSeekBar.setMax(80);

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // One listener serves all three bars, so the bar is identified by reference and
                // its progress shifted to a real value before it is stored.
                if (weightSeekBar == seekBar) {
                    progress = progress + 50;
                    weight = progress;
                    tvWeight.setText(String.format(getActivity().getResources().getString(R.string.bmi_weight), progress));
                    SeekbarUtils.setThumbText(seekBar, "" + weight);

                }
                if (heightSeekBar == seekBar) {
                    progress = progress + 140;
                    height = progress;
                    tvHeight.setText(String.format(getActivity().getResources().getString(R.string.bmi_height), height));
                    SeekbarUtils.setThumbText(seekBar, "" + height);

                }
                if (ageSeekBar == seekBar) {
                    progress = progress + 20;
                    age = progress;
                    tvAge.setText(String.format(getActivity().getResources().getString(R.string.bmi_age), age));
                    SeekbarUtils.setThumbText(seekBar, "" + age);

                }


                // Both results are recomputed for any bar, including age, which only affects the
                // BMR side.
                calculateBMI(weight, height);
                calculateBMR(weight, height, age, activityLevel);


            }
        };

        heightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        weightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ageSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Looked up before the initial setProgress calls below, because those fire
        // onProgressChanged, which reaches calculateBMI and uses these views.
        bmiBg = (LinearLayout) view.findViewById(R.id.bmi_bg);
        tvWeightText = (TextView) view.findViewById(R.id.tvWeightText);


        //INITIALIZE
        weightSeekBar.setProgress(20);
        tvWeight.setText(String.format(getString(R.string.bmi_weight), weight));
        // Progress 30 plus the 140 offset gives the default 170 cm; moving from 0 fires the
        // listener, which already sets this label, so the explicit setText repeats it.
        heightSeekBar.setProgress(30);
        tvHeight.setText(String.format(getString(R.string.bmi_height), height));
        ageSeekBar.setProgress(20);
        tvAge.setText(String.format(getString(R.string.bmi_age), age));
        return view;
    }

    /**
     * Computes kg over metres squared: 70 kg at 170 cm gives 70 / 2.89 ≈ 24.22, inside the normal
     * band (18.6 up to 25), shown to two decimals with that band's colour, label and image.
     */
    void calculateBMI(int weight, int height) {

        float bmi;
        // Dividing by 100.0f keeps the conversion in floating point; integer division would drop
        // the remaining centimetres.
        float heightInMeters = height / 100.0f;
        bmi = ((weight * 1.0f) / (heightInMeters * heightInMeters));
        // Fallback label, kept when the value matches none of the bands below.
        String result = getActivity().getResources().getString(R.string.bmi_result_default);
        float underLimit, heavilyOverLimit, normalFrom, overFrom, overTo;

        underLimit = Float.parseFloat("18.5");
        heavilyOverLimit = Float.parseFloat("30");

        normalFrom = Float.parseFloat("18.6");
        overFrom = Float.parseFloat("25");

        overTo = Float.parseFloat("30");

        // Underweight
        if (bmi <= underLimit) {
            bmiBg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bmi_under));
            result = getActivity().getResources().getString(R.string.bmi_result_under);
            bmiImage.setImageResource(R.drawable.ic_under);
        }

        // Heavily overweight
        else if (bmi > heavilyOverLimit) {
            bmiBg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bmi_heavily));
            result = getActivity().getResources().getString(R.string.bmi_result_heavily_over);
            bmiImage.setImageResource(R.drawable.ic_heaviely);
        }

        // Normal
        else if (normalFrom <= bmi && bmi < overFrom) {
            bmiBg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bmi_normal));
            result = getActivity().getResources().getString(R.string.bmi_result_normal);
            bmiImage.setImageResource(R.drawable.ic_normal);
        }

        // Overweight
        else if (overFrom <= bmi && bmi < overTo) {
            bmiBg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.bmi_over));
            result = getActivity().getResources().getString(R.string.bmi_result_over);
            bmiImage.setImageResource(R.drawable.ic_over);
        }

        tvBmiValue.setText(String.format("%.2f", bmi));
        tvWeightText.setText(result);

    }


    /**
     * Parameters shadow the fields of the same names, but isMale is read from the field. The basal
     * rate is a sex-specific linear formula in kg, cm and years; a 70 kg, 170 cm, 40-year-old male
     * gives 66.473 + 962.612 + 850.561 − 270.2 ≈ 1609.4 kcal.
     */
    void calculateBMR(int weight, int height, int age, int activityLevel) {
        double calories = 0;
        double bmr = 0d;

        if (!isMale) {
            bmr = 655.0955 + (9.5634 * weight) + (1.8496 * height) - (4.6756 * age);
        } else {
            bmr = 66.473 + (13.7516 * weight) + (5.0033 * height) - (6.755 * age);
        }
        tvBmr.setText(String.format(getString(R.string.cal_per_day_format), bmr));

        // The basal rate is scaled by a factor that rises with activity; level 0 turns the example
        // above into about 1931 kcal. A level outside 0..4 leaves calories at 0.
        switch (activityLevel) {
            case 0:
                calories = bmr * 1.2;
                break;
            case 1:
                calories = bmr * 1.375;
                break;
            case 2:
                calories = bmr * 1.55;
                break;
            case 3:
                calories = bmr * 1.725;
                break;
            case 4:
                calories = bmr * 1.9;
                break;
        }

        // Ideal weight starts from 60 inches and adds 1.9 (male) or 1.7 (female) per extra inch;
        // 170 cm is about 66.93 in, giving 52 + 6.93 × 1.9 ≈ 65.2 for a male.
        double height_inches = height;
        height_inches = height_inches / 2.54;
        double idealBodyWeight;
        if (!isMale) {
            idealBodyWeight = (49 + (height_inches - 60) * 1.7);
        } else {
            idealBodyWeight = (52 + (height_inches - 60) * 1.9);
        }
        // Recommended range is the ideal weight +/- 10%
        double minWeight;
        double maxWeight;
        minWeight = idealBodyWeight;
        maxWeight = idealBodyWeight;
        minWeight = minWeight * .10;
        maxWeight = maxWeight * .10;
        minWeight = idealBodyWeight - minWeight;
        maxWeight = idealBodyWeight + maxWeight;
        // Math.round yields whole numbers, so the %.1f output always ends in .0; the male example
        // becomes 59.0 to 72.0 kgs.
        minWeight = Math.round(minWeight);
        maxWeight = Math.round(maxWeight);
        tvBmiRecommendation.setText(String.format("%.1f kgs \n–\n %.1f kgs",minWeight,maxWeight));
        tvCalories.setText(String.format(getString(R.string.calories_format), calories));
    }

    /**
     * Read by onResume to title the action bar.
     */
    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_bmi);
    }

    public void select_male (View v){
        reset_options();
    }
    public void select_female (View v){
        reset_options();
    }

    public void reset_options() {
    }
}
