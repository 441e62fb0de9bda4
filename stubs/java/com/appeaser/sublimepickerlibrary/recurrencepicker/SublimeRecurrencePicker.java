/*
 * Stand-in for SublimePicker's SublimeRecurrencePicker (com.appeaser.sublimepickerlibrary, not
 * served at any version). Only the RecurrenceOption type the picker's callback passes; the app
 * never activates the recurrence picker, so a pick never repeats.
 */
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
