/*
 * Estimates an ovulation date by adding a chosen cycle length in days to a last-period date. The
 * date field starts at today and is replaced through a date picker whose onDateSet callback
 * rejects future dates. The seek bar keeps the shared field avg in step. The Calculate button
 * reads both LastPeriodTime and avg only when pressed, so it always uses the latest choices, and
 * shows the result in tvResult as day, short month and year.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.utils.SeekbarUtils;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class OvulationFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener{
    EditText etLastPeriodTime;
    TextView tvResult;
    /**
     * Selected last-period date at midnight; it is replaced with a new object in onDateSet and
     * cloned before any arithmetic, so the calculation never changes it.
     */
    GregorianCalendar LastPeriodTime;
    /**
     * Cycle length in days added to LastPeriodTime; it starts at 30 and, once the seek bar
     * listener runs, stays within 14 to 45.
     */
    int avg=30;
    SeekBar avg_seekbar ;
    TextView ovulation_txt_avg ;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    public void onResume(){
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View mFragment=inflater.inflate(R.layout.activity_ovulation,container,false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        SimpleDateFormat dateFormatter;
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        avg_seekbar=(SeekBar) mFragment.findViewById(R.id.avg_seekbar);
        ovulation_txt_avg=(TextView) mFragment.findViewById(R.id.ovulation_txt_avg);
            tvResult=(TextView) mFragment.findViewById(R.id.body_txt_result);
        EditTextWithLeftdrawableCenter lastPeriodTimeTxt=(EditTextWithLeftdrawableCenter)mFragment.findViewById(R.id.etLastPeriodTime);
        etLastPeriodTime=lastPeriodTimeTxt.etEdittext;

        final Calendar newCalendar = Calendar.getInstance();
        etLastPeriodTime.setText(dateFormatter.format(newCalendar.getTime()));
        int dateOfMonth = newCalendar.get(Calendar.DAY_OF_MONTH);
        // month is one-based here, so the constructor below receives the following month; the set
        // on MONTH afterwards puts back the zero-based current month.
        int month = newCalendar.get(Calendar.MONTH)+1;
        int year = newCalendar.get(Calendar.YEAR);
        LastPeriodTime=new GregorianCalendar(year,month,dateOfMonth);

        LastPeriodTime.set(Calendar.MONTH,month-1);
        etLastPeriodTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar newCalendar = Calendar.getInstance();
               // The picker opens on today rather than on the date already chosen, and is limited
               // to the last 100 years up to the current year.
               DatePickerDialog datePickerDialog =DatePickerDialog.newInstance(OvulationFragment.this,newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setYearRange(newCalendar.get(Calendar.YEAR) - 100,newCalendar.get(Calendar.YEAR));
                datePickerDialog.show(getActivity().getSupportFragmentManager(),"TAG");


            }
        });
        Button btnCalculate=(Button)mFragment.findViewById(R.id.btnCalculate);
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cloning leaves LastPeriodTime unchanged, so repeated presses do not pile up
                    // days; e.g. a last period on day 1 of a 31-day month with avg 30 gives day 31
                    // of that month.
                    GregorianCalendar clonedCal=(GregorianCalendar)LastPeriodTime.clone();
                    clonedCal.add(Calendar.DAY_OF_MONTH, avg);

                    tvResult.setText(getString(R.string.ovulation_message) + " "
                            + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(clonedCal.getTime()));
                }
                catch(Exception ex)
                {

                }
            }
        });
        // Progress 0 to 31 maps to avg 14 to 45 through the +14 offset in onProgressChanged.
        avg_seekbar.setMax(31);
        SeekBar.OnSeekBarChangeListener seekBarListener= new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar v, int value, boolean fromUser) {
                avg=value+14;

                ovulation_txt_avg.setText(String.format(getActivity().getResources().getString(R.string.avg_length_cycle), avg));

                SeekbarUtils.setThumbText(v, "" + avg);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        };
        // The listener is attached before setProgress, so moving from the default progress 0 to 16
        // fires onProgressChanged and fills the label and thumb text for the starting value of 30.
        avg_seekbar.setOnSeekBarChangeListener(seekBarListener);
        avg_seekbar.setProgress(avg-14);
        return mFragment;
    }

    @Override public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                    int dayOfMonth) {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(year, monthOfYear, dayOfMonth);

        // The picked date keeps the current time of day, so choosing today is not after the moment
        // checked and is accepted; only later days show the toast and leave the stored date as it
        // was.
        if (newCalendar.after(Calendar.getInstance())) {

            Toast.makeText(getActivity(), getString(R.string.birth_date_validation_msg), Toast.LENGTH_SHORT).show();
        }
        else
        {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            etLastPeriodTime.setText(dateFormatter.format(newCalendar.getTime()));
            LastPeriodTime=new GregorianCalendar(year,monthOfYear,dayOfMonth);
        }


    }
    @Override
    protected String getActivityTitle() {
        return getActivity().getResources().getString(R.string.title_activity_ovulation);
    }
}
