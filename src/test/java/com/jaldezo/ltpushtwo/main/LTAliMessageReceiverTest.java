/*
 * Checks that the receiver turns the pushBody extra of a notification into an AlarmMessage, for
 * both bracket layouts. A subclass records each message handed to onLTAliNotification, and notify
 * feeds a body through onNotification and returns the message recorded last.
 */
package com.jaldezo.ltpushtwo.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LTAliMessageReceiverTest {
    private final List<AlarmMessage> received = new ArrayList<>();

    /**
     * Only the notification callback records anything, since this test drives no other callback.
     */
    private final LTAliMessageReceiver receiver = new LTAliMessageReceiver() {
        @Override protected void onLTAliNotification(Context c, AlarmMessage m) { received.add(m); }
        @Override protected void onLTAliMessage(Context c, AlarmMessage m) { }
        @Override protected void onLTAliNotificationOpened(Context c, AlarmMessage m) { }
        @Override protected void onLTAliNotificationRemoved(Context c, AlarmMessage m) { }
        @Override protected void onLTAliNotificationClickedWithNoAction(Context c, AlarmMessage m) { }
        @Override protected void onLTAliNotificationReceivedInApp(Context c, AlarmMessage m) { }
    };

    private AlarmMessage notify(String pushBody) {
        receiver.onNotification(RuntimeEnvironment.getApplication(), "alarm", "summary", Collections.singletonMap("pushBody", pushBody));
        // If nothing reaches onLTAliNotification, this returns a stale message, or on the first
        // call throws IndexOutOfBoundsException.
        return received.get(received.size() - 1);
    }

    @Test
    public void pushBodyOfBothLayoutsBecomesAlarmMessage() {
        AlarmMessage plain = notify("anjia2018[GID0001][1][2][0][cert][Front door][0][Motion][20240102030405]");
        assertEquals(1, plain.getAlarmType());
        assertEquals("GID0001", plain.getGid());
        assertEquals("2", plain.getTypeCode());
        assertEquals("Front door", plain.getDeviceName());
        assertEquals("0", plain.getChannelId());
        assertEquals("Motion", plain.getTypeName());
        assertEquals("20240102030405", plain.getAlarmTime());

        // This body uses ]|[ separators and carries one more field, picture_alarm, so the name,
        // channel, type name and time each sit one slot later than in the first body; channel 3 is
        // unique, which confirms which slot is read.
        AlarmMessage picture = notify("anjia2018]|[GID0002]|[1]|[32]|[0]|[picture_alarm]|[cert]|[Garage]|[3]|[Human]|[20240607080910");
        assertEquals(1, picture.getAlarmType());
        assertEquals("GID0002", picture.getGid());
        assertEquals("32", picture.getTypeCode());
        assertEquals("Garage", picture.getDeviceName());
        assertEquals("3", picture.getChannelId());
        assertEquals("Human", picture.getTypeName());
        assertEquals("20240607080910", picture.getAlarmTime());
    }
}
