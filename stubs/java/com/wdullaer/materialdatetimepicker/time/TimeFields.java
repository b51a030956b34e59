/*
 * Part of the MaterialDateTimePicker stand-in (com.wdullaer.materialdatetimepicker.time): a row of
 * number wheels for hour, minute, optional second and, in 12-hour mode, AM/PM.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Rows of NumberPicker wheels take the place of the library's clock face, on which hours and
 * minutes are picked around a dial.
 */
final class TimeFields {

    final LinearLayout row;
    private final NumberPicker hour, minute, second, amPm;
    private final boolean is24HourMode;

    TimeFields(Context context, int hourOfDay, int minuteValue, int secondValue, boolean is24HourMode, boolean withSeconds) {
        this.is24HourMode = is24HourMode;
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        hour = is24HourMode ? wheel(context, 0, 23, hourOfDay) : wheel(context, 1, 12, (hourOfDay + 11) % 12 + 1);
        minute = wheel(context, 0, 59, minuteValue);
        second = withSeconds ? wheel(context, 0, 59, secondValue) : null;
        row.addView(hour);
        row.addView(colon(context));
        row.addView(minute);
        if (second != null) {
            row.addView(colon(context));
            row.addView(second);
        }
        amPm = is24HourMode ? null : new NumberPicker(context);
        if (amPm != null) {
            amPm.setMinValue(0);
            amPm.setMaxValue(1);
            amPm.setDisplayedValues(DateFormatSymbols.getInstance().getAmPmStrings());
            amPm.setValue(hourOfDay >= 12 ? 1 : 0);
            row.addView(amPm);
        }
    }

    private static NumberPicker wheel(Context context, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setFormatter(v -> String.format(Locale.ROOT, "%02d", v));
        wheel.setValue(value);
        return wheel;
    }

    private static TextView colon(Context context) {
        TextView colon = new TextView(context);
        colon.setText(":");
        return colon;
    }

    int hourOfDay() {
        return is24HourMode ? hour.getValue() : hour.getValue() % 12 + (amPm.getValue() == 1 ? 12 : 0);
    }

    int minute() {
        return minute.getValue();
    }

    int second() {
        return second == null ? 0 : second.getValue();
    }
}
