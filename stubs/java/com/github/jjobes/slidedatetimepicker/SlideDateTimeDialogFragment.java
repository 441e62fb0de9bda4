/*
 * Part of the SlideDateTimePicker stand-in (com.github.jjobes.slidedatetimepicker, not served at
 * any version): the dialog SlideDateTimePicker.show() opens. A date picker (no day before the
 * minimum date, when one is set) above a time picker, both starting at the initial date. OK gives
 * the listener the picked date and time; Cancel or Back tells it the pick was cancelled.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimeDialogFragment extends DialogFragment {

    static final String TAG = "SlideDateTimeDialogFragment";
    private static final String ARG_INITIAL_DATE = "initialDate";
    private static final String ARG_MIN_DATE = "minDate";
    private static final String ARG_IS_24_HOUR_TIME = "is24HourTime";

    // Not kept across a re-creation of the activity; the pickers' values are.
    private SlideDateTimeListener mListener;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate,
                                                   Date minDate, boolean is24HourTime) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.mListener = listener;
        Bundle args = new Bundle();
        args.putLong(ARG_INITIAL_DATE, initialDate.getTime());
        if (minDate != null) {
            args.putLong(ARG_MIN_DATE, minDate.getTime());
        }
        args.putBoolean(ARG_IS_24_HOUR_TIME, is24HourTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Calendar initial = Calendar.getInstance();
        initial.setTimeInMillis(args.getLong(ARG_INITIAL_DATE));

        mDatePicker = new DatePicker(getActivity());
        mDatePicker.setId(android.R.id.text1);
        if (args.containsKey(ARG_MIN_DATE)) {
            mDatePicker.setMinDate(args.getLong(ARG_MIN_DATE));
        }
        mDatePicker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                initial.get(Calendar.DAY_OF_MONTH));

        mTimePicker = new TimePicker(getActivity());
        mTimePicker.setId(android.R.id.text2);
        mTimePicker.setIs24HourView(args.getBoolean(ARG_IS_24_HOUR_TIME));
        mTimePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setMinute(initial.get(Calendar.MINUTE));

        // In this stub both pickers sit in one scrolling column, whereas the SlideDateTimePicker
        // library shows the date and the time on two tabs the user slides between.
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(mDatePicker);
        pickers.addView(mTimePicker);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(pickers);

        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDateTimeSet(getPickedDate());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onDateTimeCancel();
                        }
                    }
                })
                .create();
    }

    // Back or a tap outside the dialog.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onDateTimeCancel();
        }
    }

    private Date getPickedDate() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                mTimePicker.getHour(), mTimePicker.getMinute());
        return picked.getTime();
    }
}
