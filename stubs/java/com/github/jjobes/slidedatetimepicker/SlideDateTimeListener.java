/*
 * Stand-in for SlideDateTimePicker's listener (com.github.jjobes.slidedatetimepicker, not served at
 * any version). Only what the app overrides: the picked date and time, or the dialog's cancel.
 */
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
