/*
 * Blood glucose unit converter: the user types a reading, picks a direction with two selectable
 * layouts, then taps Calculate. The layout taps switch the toMol flag and the resultFormat string
 * together. The button handler reads both, divides or multiplies by 18, and formats the input next
 * to the result. By default the value is divided, using the first format, which is set in
 * onCreateView.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.math.BigDecimal;

public class BloodSugarFragment extends BaseFragment {
	EditText etRatio;
	TextView tvResult;
	/**
	 * True means the entered value is divided by 18; this initial value pairs with the format
	 * assigned in onCreateView.
	 */
	boolean toMol = true;
	private boolean isEmpty = false;

	ImageView mol_img,gram_img;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		BaseAppCompatActivity act=((BaseAppCompatActivity)getActivity());
		act.getSupportActionBar().setTitle(getActivityTitle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view=inflater.inflate(R.layout.activity_blood_sugar, container, false);
		// Keeps the soft keyboard from opening automatically when the screen appears.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		resultFormat = getString(R.string.blood_sugar_result_format);
		tvResult = (TextView) view.findViewById(R.id.body_txt_result);

		EditTextWithLeftdrawableCenter etWithDrawable=(EditTextWithLeftdrawableCenter)view.findViewById(R.id.blood_txt_ratio);
		etRatio = etWithDrawable.etEdittext;

		mol_img = (ImageView)view.findViewById(R.id.ivMolToMg);
		gram_img = (ImageView)view.findViewById(R.id.ivMgToMol);

		LinearLayout mol_lay = (LinearLayout)view.findViewById(R.id.MolToMg);
		mol_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mol_img.setImageResource(R.drawable.ic_checked);
				gram_img.setImageResource(R.drawable.ic_unchecked);
				// This layout switches to multiplying by 18 and swaps the output format to match.
				toMol = false;
				resultFormat = getString(R.string.blood_sugar_result_format2);

			}
		});

		LinearLayout gram_lay = (LinearLayout)view.findViewById(R.id.MgToMol);
		gram_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mol_img.setImageResource(R.drawable.ic_unchecked);
				gram_img.setImageResource(R.drawable.ic_checked);
				toMol = true;
				resultFormat = getString(R.string.blood_sugar_result_format);

			}
		});

		Button btnCalculate = (Button)view.findViewById(R.id.btnCalculate);
		// Clearing the transformation shows the label exactly as written, without any all-caps
		// styling from the theme.
		btnCalculate.setTransformationMethod(null);
		btnCalculate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset on every tap so an earlier empty submission does not block later
				// calculations.
				isEmpty = false;
				if (etRatio.getText().toString().trim().isEmpty() && etRatio.getText().toString().trim().length()==0) {
					isEmpty= true;
					etRatio.setError("This field is required");
				}
				if (!isEmpty) {
					try {
						// Decimals parse too (mmol/L readings such as 5.5); BigDecimal also reads
						// the digits of other scripts.
						double n = new BigDecimal(etRatio.getText()
								.toString()).doubleValue();
						// Zero and negative readings are ignored, leaving the previous result on
						// screen.
						if (n > 0) {
							double r = 0d;
							// 1 mmol/L of glucose is about 18 mg/dL
							if (toMol) {
								// For example 90 becomes 5.0 here, while the other branch turns
								// 5.5 into 99.
								r = n / 18d;
							} else {
								r = n * 18d;
							}

							// The format receives the raw typed text and the converted double, so
							// the input is echoed exactly as entered.
							tvResult.setText(String.format(resultFormat, etRatio
									.getText().toString(), r));
						}
					} catch (Exception e) {
						// Invalid input leaves the previous result unchanged
					}
				}



			}
		});
		return view;
	}
	/**
	 * Overwritten in onCreateView before any tap can happen, so this empty value is never used as
	 * a format.
	 */
	private String resultFormat = "";

	/**
	 * Used by onResume for the action bar title.
	 */
	@Override
	protected String getActivityTitle() {
	    return getActivity().getResources().getString(R.string.title_activity_blood_sugar);
    }

}
