package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ljfxyj2008.scaletimebar.ScalableTimebarView;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.LanDeviceRealplayerActivity;
import com.quarotec.androidp2pclientwithlt.LanPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.LanUpgradeActivity;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.PTZCtrlView;
import com.quarotec.androidp2pclientwithlt.LanDeviceListActivity;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ToolsListActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.OSDSettingsActivity;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import camsim.SimCamera;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LAN tools jobs against simulated cameras on 127.0.0.x. */
public class LanToolsJobsTest extends AppTest {
    private SimCamera cam1, cam2;

    @Before
    public void twoCameras() {
        agreedEarlier();
        // initSDK ran for an earlier test's Application: bind its per-Application parts to this one
        com.blankj.utilcode.util.Utils.init(P2PApplication.getInstance());
        LanDeviceManager.getInstance().init(P2PApplication.getInstance());
        // Clears cameras found by an earlier test so that openList can wait for exactly two rows.
        LanDeviceManager.getInstance().lanDeviceList.clear();
        // cam1 answers the default login and appears as online, while cam2's password "other"
        // keeps it offline until that password is given.
        cam1 = SimCamera.add("LANCAM0000000001", "admin", "123456").lanIp("127.0.0.2");
        cam2 = SimCamera.add("LANCAM0000000002", "admin", "other").lanIp("127.0.0.3");
    }

    @After
    public void notDeveloper() {
        GlobalData.developMode = false;
    }

    /** Mine → Tools → LAN preview: the list of the cameras found. */
    private LanDeviceListActivity openList() {
        ToolsListActivity tools = Robolectric.setupActivity(ToolsListActivity.class);
        // The entry tagged 1 on the Tools screen opens the LAN device list.
        tools.getWindow().getDecorView().findViewWithTag(1).performClick();
        LanDeviceListActivity list = next(tools, LanDeviceListActivity.class);
        waitFor("two cameras", () -> rows(list).size() == 2);
        return list;
    }

    /** Each row as shown: "name | ip[p2p id] | state". */
    private static java.util.List<String> rows(LanDeviceListActivity list) {
        ListView lv = list.findViewById(R.id.lv_deviceList);
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row with a null convertView, so rows can be read whether or not they are
            // laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_sub_title)).getText().toString().trim() + " | "
                    + ((TextView) row.findViewById(R.id.tv_sub_title1)).getText());
        }
        // Sorting makes the order independent of the adapter's: "IPC | 127.0.0.2..." comes before
        // "LANCAM0000000002 | ...", so row 0 is cam1 and row 1 is cam2 in the tests that use this
        // list.
        java.util.Collections.sort(rows);
        return rows;
    }

    private static void menu(LanDeviceListActivity list, int item) {
        list.findViewById(R.id.main_toolbar_iv_right).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // findItem looks the item up by its id, so 0 opens the IP manager and 1 the login dialog
        // in the tests below.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        waitFor("menu", () -> true);
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("dialog", () -> true);
    }

    private static void chooseInMenu(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Picks the TextView whose text equals the given text exactly and clicks it.
        View row = find(d.getWindow().getDecorView(), TextView.class, t -> text.contentEquals(t.getText()));
        row.performClick();
    }

    @Test
    public void findCamerasOnTheLan() {
        LanDeviceListActivity list = openList();
        // the name is the camera's title once logged in (the offline one has only its serial)
        assertEquals(java.util.Arrays.asList(
                "IPC | 127.0.0.2[LANCAM0000000001] | Online",
                "LANCAM0000000002 | 127.0.0.3[LANCAM0000000002] | Offline"), rows(list));
        ListView lv = list.findViewById(R.id.lv_deviceList);
        // Adapter items are read directly here; the check only needs the two MAC addresses to be
        // well formed and different.
        String mac0 = ((LanDeviceListActivity.LanDevice) lv.getAdapter().getItem(0)).mac_addr;
        String mac1 = ((LanDeviceListActivity.LanDevice) lv.getAdapter().getItem(1)).mac_addr;
        // Requires six colon-separated pairs of hex digits, for example 02:00:00:00:00:01.
        assertTrue(mac0.matches("(\\p{XDigit}{2}:){5}\\p{XDigit}{2}") && !mac0.equals(mac1));
    }

    @Test
    public void defaultLanLogin_wrongPasswordLeavesThemOffline() {
        LanDeviceListActivity list = openList();
        // The first pass tries a wrong password, the second the one cam2 accepts.
        for (String pwd : new String[]{"wrong", "other"}) {
            menu(list, 1);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.txt_input1)).setText(pwd);
            // Counting the events first lets the wait below look only at events that arrive after
            // this login.
            int n = events.size();
            ok();
            if (pwd.equals("wrong")) {
                waitFor("login tried", () -> events.stream().skip(n).anyMatch(e -> e._msg_type == 4105));
                // Row 1 is cam2 in sorted order, and it must still be offline after the wrong
                // password.
                assertTrue(rows(list).get(1).endsWith("Offline"));
            }
        }
        // After "other", cam2 joins cam1 as online.
        waitFor("both online", () -> rows(list).get(1).endsWith("Online") && rows(list).get(0).endsWith("Online"));
    }

    /** IP manager, both cameras ticked, manual: start address typed into the dialog (last field given). */
    private static void setIpManually(LanDeviceListActivity list, String lastPart) {
        setIp(list, R.string.ip_modify_manual, lastPart);
    }

    private static void setIp(LanDeviceListActivity list, int how, String lastPart) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a00007f; // the phone at 127.0.0.10
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) list.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        menu(list, 0);
        ListView lv = list.findViewById(R.id.lv_deviceList);
        // Ticks both cameras by position; no view is needed for the click.
        for (int i = 0; i < 2; i++) lv.performItemClick(null, i, i);
        list.findViewById(R.id.btn_ok).performClick();
        chooseInMenu(list.getString(how));
        if (lastPart != null) {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.start_ip_addr_input).findViewById(R.id.et_ip_part3)).setText(lastPart);
            ok();
        }
        // The OK button turns enabled again once the addresses have gone out, which is the signal
        // to go on.
        waitFor("addresses sent", () -> list.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void changeIpManually() {
        LanDeviceListActivity list = openList();
        setIpManually(list, "20");
        assertEquals("127.0.0.20", cam1.lanIp());
        assertEquals("127.0.0.21", cam2.lanIp());
        // Once the IP manager is left, the list shows the cameras at their new addresses again.
        list.findViewById(R.id.main_toolbar_iv_left).performClick(); // leaves the IP manager
        waitFor("new addresses listed", () -> rows(list).get(0).contains("127.0.0.20[")
                && rows(list).get(1).contains("127.0.0.21["));
        assertTrue(rows(list).get(0).endsWith("Online"));
    }

    @Test
    public void automaticIp_turnsDhcpOnAndKeepsTheAddress() {
        // DHCP starts off, so the automatic option must turn it on while keeping the address
        // 127.0.0.2.
        cam1.dhcp(false);
        LanDeviceListActivity list = openList();
        setIp(list, R.string.ip_auto_set, null);
        assertTrue(cam1.dhcp());
        assertEquals("127.0.0.2", cam1.lanIp());
    }

    @Test
    public void manualIpNotANumber_setsNothing() {
        LanDeviceListActivity list = openList();
        setIpManually(list, "x");
        // A field that is not a number must leave cam1 at its first address.
        assertEquals("127.0.0.2", cam1.lanIp());
    }

    @Test
    public void cameraStopsAnswering_showsOffline() {
        LanDeviceListActivity list = openList();
        // Row 0 is cam1, which must first be seen online before it is taken off the network.
        waitFor("online", () -> rows(list).get(0).endsWith("Online"));
        cam1.online(false);
        waitFor("offline", () -> rows(list).get(0).endsWith("Offline"));
    }

    /** From the list, the live view of the first camera (online with the default login). */
    private LanDeviceRealplayerActivity openLive() {
        LanDeviceListActivity list = openList();
        ListView lv = list.findViewById(R.id.lv_deviceList);
        // Adapter order is not the sorted order of rows, so cam1's index is found through its
        // serial.
        int i = ((LanDeviceListActivity.LanDevice) lv.getAdapter().getItem(0)).sn_str.equals(cam1.gid) ? 0 : 1;
        waitFor("online", () -> ((LanDeviceListActivity.LanDevice) lv.getAdapter().getItem(i)).isOnline);
        lv.performItemClick(null, i, i);
        LanDeviceRealplayerActivity live = next(list, LanDeviceRealplayerActivity.class);
        // The snapshot button becoming enabled is taken as the sign that the first frame arrived.
        waitFor("first frame", () -> live.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled());
        return live;
    }

    private static int files(String suffix) {
        File[] f = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR).listFiles((d, n) -> n.endsWith(suffix));
        // Gives 0 when the record folder does not exist yet, since listFiles then returns null.
        return f == null ? 0 : f.length;
    }

    private static int background(LanDeviceRealplayerActivity a, int id) {
        // The resource id the button's background drawable was created from, read through the
        // shadow.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void watchLive() throws Exception {
        LanDeviceRealplayerActivity live = openLive();
        int jpg = files(".jpg"), mp4 = files(".mp4");
        live.findViewById(R.id.id_portrait_ctrl_btn0).performClick(); // snapshot
        // The snapshot file exists right after the click, so the count is checked without waiting.
        assertEquals(jpg + 1, files(".jpg"));

        live.findViewById(R.id.id_portrait_ctrl_btn1).performClick(); // record
        Thread.sleep(500);
        live.findViewById(R.id.id_portrait_ctrl_btn1).performClick();
        // A 500 ms recording, stopped by the second click, adds one MP4.
        assertEquals(mp4 + 1, files(".mp4"));
        playsToItsEnd(live);

        long[] pcm = {0};
        // Sums the bytes written to any AudioTrack, so any played sound makes the count positive.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm[0] += data.length);
        live.findViewById(R.id.id_portrait_ctrl_btn2).performClick(); // sound
        waitFor("sound played", () -> pcm[0] > 0);

        // The stream button shows low_icon_en while on the sub stream and hd_icon_en after
        // switching to the main stream.
        assertEquals(R.drawable.low_icon_en, background(live, R.id.id_portrait_ctrl_btn3));
        live.findViewById(R.id.id_portrait_ctrl_btn3).performClick(); // main stream
        assertEquals(R.drawable.hd_icon_en, background(live, R.id.id_portrait_ctrl_btn3));
        // The switch restarts the stream, so the wait for the enabled snapshot button is repeated.
        waitFor("frames again", () -> live.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled());

        live.findViewById(R.id.id_portrait_ctrl_btn4).performClick(); // PTZ
        View left = live.findViewById(R.id.ptz_ctrl_view).findViewWithTag(PTZCtrlView.PTZ_LEFT);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
        // A press sends one command and the release another, so exactly two are expected, in that
        // order.
        waitFor("pan left, then stop", () -> cam1.ptzCommands().size() == 2);
        assertEquals(java.util.Arrays.asList("11:10", "0:0"), cam1.ptzCommands());
    }

    @Test
    public void playBackRecordings() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 10);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A two-minute recording starting at 00:10 today, which the playback position must fall
        // inside.
        cam1.addRecording(0, c.getTimeInMillis(), c.getTimeInMillis() + 120000, 0);
        LanDeviceRealplayerActivity live = openLive();
        live.findViewById(R.id.id_portrait_ctrl_btn12).performClick();
        LanPlaybackActivity replay = next(live, LanPlaybackActivity.class);
        waitFor("replayed frames", () -> replay.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled());
        ScalableTimebarView bar = replay.findViewById(R.id.id_timebar);
        // The timebar must reach the recording's start and stay before its end, that is within
        // [start, start + 120000).
        waitFor("position in the recording", () -> bar.getCurrentTimeInMillisecond() >= c.getTimeInMillis());
        assertTrue(bar.getCurrentTimeInMillisecond() < c.getTimeInMillis() + 120000);
    }

    @Test
    public void changeSettingsOverTheLan() {
        LanDeviceRealplayerActivity live = openLive();
        live.findViewById(R.id.id_portrait_ctrl_btn10).performClick();
        DeviceSettingsActivity settings = next(live, DeviceSettingsActivity.class);
        // Opening the settings must bring event 12293 with a body of Boolean.TRUE.
        assertEquals(Boolean.TRUE, await(12293)._msg_body);
        // Rows are added after the screen opens, so the row tagged 15 is waited for before it is
        // clicked.
        waitFor("rows", () -> settings.getWindow().getDecorView().findViewWithTag(15) != null);
        settings.getWindow().getDecorView().findViewWithTag(15).performClick(); // on-screen text
        OSDSettingsActivity osd = next(settings, OSDSettingsActivity.class);
        ((SjLineEdit) osd.findViewById(R.id.le_title_name)).getInputEdit().setText("Garage");
        osd.findViewById(R.id.btn_save).performClick();
        // Saving the title must change the camera's setting 501 to hold TitleUtf8="Garage".
        waitFor("title stored by the camera", () -> cam1.setting(501).contains("TitleUtf8=\"Garage\""));
    }

    @Test
    public void upgradeFirmware_developerMode() {
        GlobalData.developMode = false;
        ToolsListActivity tools = Robolectric.setupActivity(ToolsListActivity.class);
        // Without developer mode the Tools screen has no entry tagged 2.
        assertEquals(null, tools.getWindow().getDecorView().findViewWithTag(2));
        GlobalData.developMode = true;
        // A new Tools screen is set up after the flag changes, and this one has the upgrade entry.
        tools = Robolectric.setupActivity(ToolsListActivity.class);
        tools.getWindow().getDecorView().findViewWithTag(2).performClick();
        LanUpgradeActivity upgrade = next(tools, LanUpgradeActivity.class);
        ListView lv = upgrade.findViewById(R.id.lv_deviceList);
        // row gives "" until the camera's line exists, so the wait also covers the camera not yet
        // being listed.
        waitFor("camera online", () -> row(lv, "127.0.0.2").endsWith(upgrade.getString(R.string.online)));
        int i = rowIndex(lv, "127.0.0.2");
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        upgrade.findViewById(R.id.btn_ok).performClick();
        ok();
        waitFor("upgraded", () -> row(lv, "127.0.0.2").endsWith(upgrade.getString(R.string.upgrading_success)));
        // After the upgrade the camera's setting 1012 must name the new version.
        assertTrue(cam1.setting(1012).contains("V2.1.4"));
    }

    private static int rowIndex(ListView lv, String ip) {
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getAdapter().getItem(i).toString().contains("  " + ip + "\n")) return i;
        }
        return -1;
    }

    private static String row(ListView lv, String ip) {
        int i = rowIndex(lv, ip);
        // Returns "" when no line matches, so endsWith checks stay false until the row appears.
        return i < 0 ? "" : lv.getAdapter().getItem(i).toString();
    }
}
