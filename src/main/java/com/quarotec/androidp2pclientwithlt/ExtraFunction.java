package com.quarotec.androidp2pclientwithlt;

import android.content.Context;

import java.util.Calendar;

import cn.bertsir.zbar.QrConfig;

/**
 * Small helpers shared by screens: the QR scanner's configuration, weekday names and day bounds.
 */
public class ExtraFunction {
    private static final long A_DAY_MS = 24L * 3600 * 1000;

    /**
     * Scanner configuration: title bar text, tip under the frame, label of the pick-an-image
     * button, and whether the scan screen offers typing the code in by hand (the callback's
     * onOpenInputDialog).
     */
    public static QrConfig buildQrScanConfig(String title, String tip, String selectImageText, boolean showInputButton) {
        return new QrConfig.Builder()
                .setTitleText(title)
                .setDesText(tip)
                .setOpenAlbumText(selectImageText)
                .setShowInput(showInputButton)
                .create();
    }

    /**
     * Name of a Calendar.DAY_OF_WEEK value (Calendar.SUNDAY = 1 ... Calendar.SATURDAY = 7);
     * anything else gives "".
     */
    public static String getWeekDayName(Context ctx, int calendarDayOfWeek) {
        switch (calendarDayOfWeek) {
            case Calendar.SUNDAY: return ctx.getString(R.string.sunday);
            case Calendar.MONDAY: return ctx.getString(R.string.monday);
            case Calendar.TUESDAY: return ctx.getString(R.string.tuesday);
            case Calendar.WEDNESDAY: return ctx.getString(R.string.wednesday);
            case Calendar.THURSDAY: return ctx.getString(R.string.thursday);
            case Calendar.FRIDAY: return ctx.getString(R.string.friday);
            case Calendar.SATURDAY: return ctx.getString(R.string.saturday);
            default: return "";
        }
    }

    /**
     * Today's 00:00:00.000 in the default time zone, in epoch milliseconds.
     */
    public static long getTimesmorning() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long getADayDurationInMillis() {
        return A_DAY_MS;
    }
}
