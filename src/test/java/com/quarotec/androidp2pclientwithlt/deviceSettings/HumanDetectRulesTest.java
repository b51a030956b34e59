package com.quarotec.androidp2pclientwithlt.deviceSettings;

import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quarotec.androidp2pclientwithlt.PDAreaView;

import ipc.android.sdk.com.NetSDK_PersonDetectAlarm;
import ipc.android.sdk.com.NetSDK_PersonDetectAlarm.Workday;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** How human detection encodes its time spans and its area. */
@RunWith(RobolectricTestRunner.class)
public class HumanDetectRulesTest {

    /** Day "7" is every day: split into days 0..6 with their own span; spans of a day may touch but not overlap; the XML keeps them. */
    @Test
    public void timeSpans() {
        Workday all = new Workday();
        all.Day = "7";
        Workday.TimeSpan span = new Workday.TimeSpan();
        span.StartTime = "8:0:0";
        span.EndTime = "10:0:0";
        all.mTimespans.add(span);
        List<Workday> days = new ArrayList<>(Arrays.asList(all));
        HumanDetectSettingActivity.splitWorkDay(days);
        assertEquals(7, days.size());
        assertEquals("6", days.get(6).Day);
        assertNotSame(days.get(0).mTimespans.get(0), days.get(1).mTimespans.get(0));

        assertFalse(HumanDetectSettingActivity.isTimespanConflict(days, "1", 36000, 43200)); // starts at its end
        assertTrue(HumanDetectSettingActivity.isTimespanConflict(days, "1", 32400, 39600));  // starts inside
        assertTrue(HumanDetectSettingActivity.isTimespanConflict(days, "1", 25200, 32400));  // ends inside
        assertTrue(HumanDetectSettingActivity.isTimespanConflict(days, "1", 0, 86399));      // covers it
        HumanDetectSettingActivity.addNewTimeSpan(days, "1", "12:0:0", "13:30:0");
        assertEquals("12:00:00 - 13:30:00", HumanDetectSettingActivity.recombindTimeStr(days.get(1).mTimespans.get(1).StartTime)
                + " - " + HumanDetectSettingActivity.recombindTimeStr(days.get(1).mTimespans.get(1).EndTime));

        NetSDK_PersonDetectAlarm cfg = new NetSDK_PersonDetectAlarm();
        cfg.mWorkdays = days;
        NetSDK_PersonDetectAlarm back = (NetSDK_PersonDetectAlarm) NetSDK_PersonDetectAlarm.fromXML(cfg.toXMLString());
        assertEquals(7, back.mWorkdays.size());
        assertEquals("13:30:0", back.mWorkdays.get(1).mTimespans.get(1).EndTime);
    }

    /** The area is in percent of the view: a drag gives the four corners of a rectangle, a flat one is dropped; a polygon stops at its maximum of points. */
    @Test
    public void area() {
        PDAreaView v = new PDAreaView(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(v);
        v.layout(0, 0, 400, 200);
        v.initDraw(PDAreaView.AREA_MODE_RECT, new ArrayList<>(), 0);
        drag(v, 40, 20, 300, 150);
        assertEquals(Arrays.asList(new Point(10, 10), new Point(75, 10), new Point(75, 75), new Point(10, 75)), v.mPoints);
        drag(v, 40, 20, 300, 20);
        assertTrue(v.mPoints.isEmpty());

        v.initDraw(PDAreaView.AREA_MODE_Polygon, new ArrayList<>(), 3);
        for (int x : new int[]{40, 200, 200, 120}) drag(v, x, x / 2, x, x / 2);
        assertEquals(Arrays.asList(new Point(10, 10), new Point(50, 50), new Point(50, 50)), v.mPoints);
    }

    private static void drag(PDAreaView v, int x0, int y0, int x1, int y1) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
