/*
 * Shows a dialog with the platform DatePicker and TimePicker, hides either one as the options ask,
 * and reports the user's choice through the Callback given to setCallback. OK takes the date
 * picker's day into a Calendar for the current moment and sends the time picker's hour and minute,
 * always with no recurrence and a null rule. Cancel and back each lead to onCancelled once; with
 * no callback set, both buttons only dismiss.
 */
package com.britelio.ldma.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.britelio.ldma.R;

import java.util.Calendar;

/**
 * Date and time picker dialog. The "SUBLIME_OPTIONS" argument says which of the two pickers are
 * shown; OK hands the picked day and time to the Callback, Cancel or back calls onCancelled. A
 * picker that is not shown keeps the current day or time.
 */
public class SublimePickerFragment extends DialogFragment {

    private Callback mCallback;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sublime_picker, container, false);
        mDatePicker = (DatePicker) view.findViewById(R.id.sublime_date_picker);
        mTimePicker = (TimePicker) view.findViewById(R.id.sublime_time_picker);
        // The time picker follows the device's 12- or 24-hour setting.
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        // Without arguments or without the options, both pickers keep the visibility the layout
        // gives them.
        SublimeOptions options = getArguments() != null ? (SublimeOptions) getArguments().getParcelable("SUBLIME_OPTIONS") : null;
        if (options != null) {
            mDatePicker.setVisibility(options.isDatePickerActive() ? View.VISIBLE : View.GONE);
            mTimePicker.setVisibility(options.isTimePickerActive() ? View.VISIBLE : View.GONE);
        }

        view.findViewById(R.id.sublime_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onCancelled();
                // dismiss does not go through onCancel, so onCancelled is not called a second time
                // for this button.
                dismiss();
            }
        });
        view.findViewById(R.id.sublime_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar date = Calendar.getInstance();
                // Only year, month and day are replaced; the hour, minute and seconds of the
                // moment of the tap stay in the Calendar. DatePicker months are zero-based like
                // Calendar's, so March comes through as 2 on both sides.
                date.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                // getHour reports 0 to 23 whatever the display mode, so 3 PM arrives as 15 even in
                // a 12-hour view.
                if (mCallback != null)
                    mCallback.onDateTimeRecurrenceSet(new SelectedDate(date), mTimePicker.getHour(), mTimePicker.getMinute(),
                            SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or any other cancel of the dialog lands here, after the default handling.
        super.onCancel(dialog);
        if (mCallback != null)
            mCallback.onCancelled();
    }

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }
}
