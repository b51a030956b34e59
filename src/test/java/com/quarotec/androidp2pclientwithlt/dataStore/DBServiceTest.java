/*
 * Runs DBService against the Robolectric application context and reads results back through its
 * own query methods. It checks that alarms can be filtered by device id and keep their time in
 * whole seconds. It also checks that device rows are kept once per id and can be deleted by id.
 */
package com.quarotec.androidp2pclientwithlt.dataStore;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store that the alarm list and the use without an account rest on. */
@RunWith(RobolectricTestRunner.class)
public class DBServiceTest {

    @Test
    public void alarmsComeBackPerDeviceWithTheirTimeInSeconds() {
        // A DBService is built on the application context and closed before getDefault is called,
        // so the shared instance is only asked for after a construction with a real context.
        new DBService(RuntimeEnvironment.getApplication()).close();
        DBService db = DBService.getDefault();
        // 1700000000123 ms is 123 ms past the second. The assertion below expects 1700000000, so
        // the stored time is in seconds with the 123 ms dropped.
        db.insertNewAlarm(new Date(1700000000123L), "CAM1", "[CH2]motion_detect");
        db.insertNewAlarm(new Date(1700000100000L), "CAM2", "[CH1]io_alarm");

        ArrayList list = new ArrayList();
        // CAM1 is bound through the argument array, so the CAM2 alarm is filtered out and exactly
        // one row comes back.
        db.queryAlarmList(list, "select * from tb_alarm_list where _gid=?", new String[]{"CAM1"});
        assertEquals(1, list.size());
        HashMap row = (HashMap) list.get(0);
        assertEquals(1700000000, Integer.parseInt(row.get("_alarm_time").toString()));
        assertEquals("CAM1", row.get("_gid").toString());
        assertEquals("[CH2]motion_detect", row.get("_alarm_type").toString());
    }

    @Test
    public void localDevicesAreKeptOncePerGidRenamedAndDeleted() {
        DBService db = new DBService(RuntimeEnvironment.getApplication());
        db.insertIntoDevice("CAM1", "Hall", "admin", "123456", "IPC");
        db.insertIntoDevice("CAM2", "Yard", "admin", "654321", "IPC");
        // A second insert for CAM1 with a new name. The single-row assertion below means it
        // replaces the Hall row instead of adding one, leaving Kitchen.
        db.insertIntoDevice("CAM1", "Kitchen", "admin", "123456", "IPC");
        db.deleteDeviceOfGid("CAM2");

        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        db.queryDevice(list, "select * from lt_device_local", null);
        // The database is closed before the assertions run, so a failing assertion still leaves it
        // closed.
        db.close();
        assertEquals(1, list.size());
        assertEquals("CAM1", list.get(0).get("_gid").toString());
        assertEquals("Kitchen", list.get(0).get("_name").toString());
        assertEquals("admin", list.get(0).get("_username").toString());
        assertEquals("123456", list.get(0).get("_passwd").toString());
        assertEquals("IPC", list.get(0).get("_type").toString());
    }
}
