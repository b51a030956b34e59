package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Helpers for the recording schedule.
 */
public class RecordMode {
    private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    /**
     * Name of a schedule day: "0" Sunday to "6" Saturday, "7" every day. Any other value is
     * returned as it is.
     */
    public static String getDayString(Context ctx, String day) {
        if ("7".equals(day)) {
            return ctx.getString(R.string.everyday);
        }
        try {
            return ctx.getString(DAY_NAMES[Integer.parseInt(day)]);
        } catch (RuntimeException e) {
            return day;
        }
    }
}
