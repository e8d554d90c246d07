/*
 * Stand-in for the AOSP datetimepicker's clock view (com.android.datetimepicker is not served): a
 * FrameLayout holding the platform TimePicker, shown by TimePickerDialog and passed to
 * OnTimeSetListener.onTimeSet.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends FrameLayout {

    private final TimePicker mTimePicker;

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTimePicker = new TimePicker(context);
        addView(mTimePicker);
    }

    void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        mTimePicker.setIs24HourView(is24HourMode);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
    }

    int getHours() {
        return mTimePicker.getHour();
    }

    int getMinutes() {
        return mTimePicker.getMinute();
    }
}
