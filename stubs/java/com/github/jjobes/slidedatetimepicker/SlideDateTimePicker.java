/*
 * Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker, not served at any
 * version). Only the builder calls the app makes; show() opens SlideDateTimeDialogFragment, a
 * dialog with a date picker and a time picker that reports to the listener.
 */
package com.github.jjobes.slidedatetimepicker;

import androidx.fragment.app.FragmentManager;

import java.util.Date;

public class SlideDateTimePicker {

    private final FragmentManager mFragmentManager;
    private final SlideDateTimeListener mListener;
    private final Date mInitialDate;
    private final Date mMinDate;
    private final boolean mIs24HourTime;

    private SlideDateTimePicker(Builder builder) {
        mFragmentManager = builder.mFragmentManager;
        mListener = builder.mListener;
        mInitialDate = builder.mInitialDate;
        mMinDate = builder.mMinDate;
        mIs24HourTime = builder.mIs24HourTime;
    }

    public void show() {
        // A null listener is passed on here without a check, unlike the library, whose show()
        // throws a NullPointerException when no listener was set.
        SlideDateTimeDialogFragment.newInstance(mListener, mInitialDate, mMinDate, mIs24HourTime)
                .show(mFragmentManager, SlideDateTimeDialogFragment.TAG);
    }

    public static class Builder {

        private final FragmentManager mFragmentManager;
        private SlideDateTimeListener mListener;
        // Now, unless set.
        private Date mInitialDate = new Date();
        private Date mMinDate;
        private boolean mIs24HourTime;

        public Builder(FragmentManager fm) {
            mFragmentManager = fm;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            mInitialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            mMinDate = minDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            mIs24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
