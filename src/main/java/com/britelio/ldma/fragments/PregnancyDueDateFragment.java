/*
 * Computes how many whole weeks have passed since a last-period date, and the expected due date
 * 280 days after it. The date starts at today's midnight and is replaced through a date picker
 * whose onDateSet callback rejects future dates. calculatePregnancyDueDate reads the
 * lastPeriodDate field only when the button is pressed, so it always uses the latest accepted
 * choice.
 */
package com.britelio.ldma.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PregnancyDueDateFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener{
    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormatter;
    static final String DATEPICKER_TAG="datepicker";
    EditText etLastPeriodDate;
    TextView tvExpectedPregnancyDate;
    /**
     * Always built from year, month and day alone, so it sits at midnight.
     */
    GregorianCalendar lastPeriodDate;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public void onResume(){
        super.onResume();
        ((BaseAppCompatActivity)getActivity()).getSupportActionBar().setTitle(getActivityTitle());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mFragment=inflater.inflate(R.layout.activity_pregnancy_due_date,container,false);
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        EditTextWithLeftdrawableCenter lastPeriodTextView=(EditTextWithLeftdrawableCenter)mFragment.findViewById(R.id.etLastPeriodDate);
        etLastPeriodDate=lastPeriodTextView.etEdittext;
        final Calendar newCalendar = Calendar.getInstance();
        etLastPeriodDate.setText(dateFormatter.format(newCalendar.getTime()));
        int day = newCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based and is passed on unchanged, which is what the
        // GregorianCalendar constructor expects.
        int month = newCalendar.get(Calendar.MONTH);
        int year = newCalendar.get(Calendar.YEAR);
        lastPeriodDate=new GregorianCalendar(year, month, day);

        tvExpectedPregnancyDate=(TextView)mFragment.findViewById(R.id.tvExpected);

        etLastPeriodDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLastPeriodDate();


            }
        });
        Button calculateButton=(Button)mFragment.findViewById(R.id.calculate_pregnancy);
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             calculatePregnancyDueDate();
            }
        });


        return  mFragment;
    }

    private void calculatePregnancyDueDate() {
        final Calendar currentDate = Calendar.getInstance();
        // The difference runs from last-period midnight to the current instant, so it includes the
        // hours already passed today.
        long diff = currentDate.getTimeInMillis() - lastPeriodDate.getTimeInMillis();
        // The cast applies to the day count before dividing, so this is integer division that
        // drops partial weeks; e.g. 20 days and 15 hours become 20 days, then 2 weeks.
        int weeks=(int) TimeUnit.MILLISECONDS.toDays(diff)/7;
        // Cloned so that adding 280 days does not move lastPeriodDate between presses.
        GregorianCalendar expectedCal=(GregorianCalendar) lastPeriodDate.clone();
        expectedCal.add(Calendar.DATE,280);
        String formattedExpectedDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(expectedCal.getTime());
        tvExpectedPregnancyDate.setText(String.format(getString(R.string.pregnancy_format),weeks,formattedExpectedDate));
    }

    private void setLastPeriodDate() {
        final Calendar newCalendar = Calendar.getInstance();
        datePickerDialog =DatePickerDialog.newInstance(this,newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
        // The picker opens on today and allows years from 100 years back up to the current one.
        datePickerDialog.setYearRange(newCalendar.get(Calendar.YEAR) - 100,newCalendar.get(Calendar.YEAR));
        datePickerDialog.show(getActivity().getSupportFragmentManager(),DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
        Calendar newCalendar = Calendar.getInstance();
        // set leaves the current time of day in place, so picking today is not after the moment
        // checked next and is accepted.
        newCalendar.set(year, monthOfYear, dayOfMonth);
        if (newCalendar.after(Calendar.getInstance())) {
            Toast.makeText(getActivity(), getString(R.string.last_period_date_validation_msg), Toast.LENGTH_SHORT).show();
        }
        else
        {
            etLastPeriodDate.setText(dateFormatter.format(newCalendar.getTime()));
            // Rebuilt from the picked fields instead of reusing newCalendar, so the stored date
            // stays at midnight.
            lastPeriodDate=new GregorianCalendar(year, monthOfYear, dayOfMonth);

        }

    }
    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_activity_pregnancy);
    }
}
