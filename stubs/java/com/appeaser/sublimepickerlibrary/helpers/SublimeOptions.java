/*
 * Stand-in for SublimePicker's SublimeOptions (com.appeaser.sublimepickerlibrary, not served at any
 * version). The options the app sets (which pickers are active, which shows first, whether a
 * range can be picked) and the two SublimePickerFragment reads. Parcelable, as the app hands them
 * over in the fragment's arguments.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class SublimeOptions implements Parcelable {

    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    private int mDisplayOptions = ACTIVATE_DATE_PICKER | ACTIVATE_TIME_PICKER;
    private Picker mPickerToShow = Picker.DATE_PICKER;
    private boolean mCanPickDateRange;

    public SublimeOptions() {
    }

    private SublimeOptions(Parcel in) {
        mDisplayOptions = in.readInt();
        mPickerToShow = Picker.valueOf(in.readString());
        mCanPickDateRange = in.readInt() != 0;
    }

    public void setDisplayOptions(int displayOptions) {
        mDisplayOptions = displayOptions;
    }

    public void setPickerToShow(Picker picker) {
        mPickerToShow = picker;
    }

    public void setCanPickDateRange(boolean canPickDateRange) {
        mCanPickDateRange = canPickDateRange;
    }

    public boolean isDatePickerActive() {
        return (mDisplayOptions & ACTIVATE_DATE_PICKER) != 0;
    }

    public boolean isTimePickerActive() {
        return (mDisplayOptions & ACTIVATE_TIME_PICKER) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayOptions);
        dest.writeString(mPickerToShow.name());
        dest.writeInt(mCanPickDateRange ? 1 : 0);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };

    public enum Picker {
        DATE_PICKER
    }
}
