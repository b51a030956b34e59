package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.content.Context;

import com.quarotec.androidp2pclientwithlt.R;

import ipc.android.sdk.com.NetSDK_RecordConfig;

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

    /**
     * Record mode of a LAN or trans-channel device's record config: 0 off, 1 schedule recording
     * all day (one span "7" 00:00:00-23:59:59, as setRecordMode(1) writes it), 4 schedule recording
     * at user-defined times, 2 motion recording.
     */
    public static int getRecordMode(NetSDK_RecordConfig cfg) {
        if (cfg.common.LocalEnable.equals("0")) {
            return 0;
        }
        if (!cfg.scheduleRecord.LocalStore.equals("0")) {
            for (NetSDK_RecordConfig.Workday day : cfg.scheduleRecord.EnableTimeList) {
                for (NetSDK_RecordConfig.Workday.TimeSpan span : day.mTimespans) {
                    if ("7".equals(day.Day) && "00:00:00".equals(span.StartTime) && "23:59:59".equals(span.EndTime)) {
                        return 1;
                    }
                }
            }
            return 4;
        }
        if (!cfg.motionDetectRecord.LocalStore.equals("0")) {
            return 2;
        }
        return 0;
    }
}
