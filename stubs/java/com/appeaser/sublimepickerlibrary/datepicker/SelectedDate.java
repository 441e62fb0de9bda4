/*
 * Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary, not served at any
 * version). Only what the app uses: the one picked day (the app never picks a range).
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {

    private final Calendar mFirstDate;

    public SelectedDate(Calendar date) {
        mFirstDate = date;
    }

    public Calendar getFirstDate() {
        return mFirstDate;
    }
}
