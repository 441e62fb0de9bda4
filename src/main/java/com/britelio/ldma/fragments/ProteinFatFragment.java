package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.utils.SeekbarUtils;

/**
 * Daily protein and fat screen: two seekbars feed body weight and daily calories, and every bar
 * change recomputes both. Protein is 0.8 g per kg of body weight; fat is 30% of the calories, at 9
 * calories per gram.
 */
public class ProteinFatFragment extends BaseFragment {
    SeekBar weightSeekBar, caloriesSeekBar;
    TextView tvWeight, tvCalories, tvProtein, tvFat;
    /**
     * Each bar's progress is an offset from its Min field, as in BodyFatFragment. For example,
     * weight 70 is progress 40.
     */
    int weight = 70, calories = 2000, weightMin = 30, caloriesMin = 1000;
    int weightMax = 200, caloriesMax = 4000;

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_protein_fat, container, false);

        weightSeekBar = (SeekBar) view.findViewById(R.id.weight_seekbar);
        caloriesSeekBar = (SeekBar) view.findViewById(R.id.calories_seekbar);
        tvWeight = (TextView) view.findViewById(R.id.protein_txt_weight);
        tvCalories = (TextView) view.findViewById(R.id.protein_txt_calories);
        tvProtein = (TextView) view.findViewById(R.id.tv_protein);
        tvFat = (TextView) view.findViewById(R.id.tv_fat);

        weightSeekBar.setMax(weightMax - weightMin);
        caloriesSeekBar.setMax(caloriesMax - caloriesMin);

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (weightSeekBar == seekBar) {
                    weight = weightMin + progress;
                    tvWeight.setText(String.format(getString(R.string.bmi_weight), weight));
                    SeekbarUtils.setThumbText(seekBar, "" + weight);
                }
                if (caloriesSeekBar == seekBar) {
                    calories = caloriesMin + progress;
                    tvCalories.setText(String.format(getString(R.string.protein_fat_calories), calories));
                    SeekbarUtils.setThumbText(seekBar, "" + calories);
                }
                calculateProteinFat();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };

        weightSeekBar.setOnSeekBarChangeListener(seekBarListener);
        caloriesSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Setting the defaults after the listener fills the labels and the results.
        weightSeekBar.setProgress(weight - weightMin);
        caloriesSeekBar.setProgress(calories - caloriesMin);

        return view;
    }

    /**
     * With the defaults (70 kg, 2000 calories): protein 70 × 0.8 = 56 g, fat 2000 × 0.3 / 9 ≈ 67 g.
     */
    void calculateProteinFat() {
        double protein = weight * 0.8;
        double fat = calories * 0.3 / 9;
        tvProtein.setText(String.format(getString(R.string.protein_format), protein));
        tvFat.setText(String.format(getString(R.string.fat_format), fat));
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_protein_fat);
    }
}
