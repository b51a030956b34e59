package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.LanDeviceListActivity;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ToolsListActivity;

import camsim.SimCamera;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs I1 to I7: the LAN tools against simulated cameras on 127.0.0.x. */
public class LanToolsJobsTest extends AppTest {
    private SimCamera cam1, cam2;

    @Before
    public void twoCameras() {
        agreedEarlier();
        // initSDK ran for an earlier test's Application: bind its per-Application parts to this one
        com.blankj.utilcode.util.Utils.init(P2PApplication.getInstance());
        LanDeviceManager.getInstance().init(P2PApplication.getInstance());
        LanDeviceManager.getInstance().lanDeviceList.clear();
        cam1 = SimCamera.add("LANCAM0000000001", "admin", "123456").lanIp("127.0.0.2");
        cam2 = SimCamera.add("LANCAM0000000002", "admin", "other").lanIp("127.0.0.3");
    }

    /** Mine → Tools → LAN preview: the list of the cameras found. */
    private LanDeviceListActivity openList() {
        ToolsListActivity tools = Robolectric.setupActivity(ToolsListActivity.class);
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
            View row = lv.getAdapter().getView(i, null, lv);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_sub_title)).getText().toString().trim() + " | "
                    + ((TextView) row.findViewById(R.id.tv_sub_title1)).getText());
        }
        java.util.Collections.sort(rows);
        return rows;
    }

    private static void menu(LanDeviceListActivity list, int item) {
        list.findViewById(R.id.main_toolbar_iv_right).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        waitFor("menu", () -> true);
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("dialog", () -> true);
    }

    private static void chooseInMenu(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View row = findText(d.getWindow().getDecorView(), text);
        row.performClick();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void i1_findCamerasOnTheLan() {
        LanDeviceListActivity list = openList();
        waitFor("names", () -> rows(list).get(0).startsWith("IPC"));
        assertEquals(java.util.Arrays.asList(
                "IPC | 127.0.0.2[LANCAM0000000001] | Online",
                "LANCAM0000000002 | 127.0.0.3[LANCAM0000000002] | Offline"), rows(list));
    }

    @Test
    public void i2_defaultLanLogin_wrongPasswordLeavesThemOffline() {
        LanDeviceListActivity list = openList();
        for (String pwd : new String[]{"wrong", "other"}) {
            menu(list, 1);
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) d.findViewById(R.id.txt_input1)).setText(pwd);
            ok();
            if (pwd.equals("wrong")) {
                waitFor("login tried", () -> true);
                assertTrue(rows(list).get(1).endsWith("Offline"));
            }
        }
        waitFor("both online", () -> rows(list).get(1).endsWith("Online") && rows(list).get(0).endsWith("Online"));
    }

    /** IP manager, both cameras ticked, manual: start address typed into the dialog (last field given). */
    private static void setIpManually(LanDeviceListActivity list, String lastPart) {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a00007f; // the phone at 127.0.0.10
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) list.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        menu(list, 0);
        ListView lv = list.findViewById(R.id.lv_deviceList);
        for (int i = 0; i < 2; i++) lv.performItemClick(null, i, i);
        list.findViewById(R.id.btn_ok).performClick();
        chooseInMenu(list.getString(R.string.ip_modify_manual));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.start_ip_addr_input).findViewById(R.id.et_ip_part3)).setText(lastPart);
        ok();
        waitFor("addresses sent", () -> list.findViewById(R.id.btn_ok).isEnabled());
    }

    @Test
    public void i3_changeIpManually() {
        LanDeviceListActivity list = openList();
        setIpManually(list, "20");
        assertEquals("127.0.0.20", cam1.lanIp());
        assertEquals("127.0.0.21", cam2.lanIp());
        list.findViewById(R.id.main_toolbar_iv_left).performClick(); // leaves the IP manager
        waitFor("new addresses listed", () -> rows(list).get(0).contains("127.0.0.20[")
                && rows(list).get(1).contains("127.0.0.21["));
        assertTrue(rows(list).get(0).endsWith("Online"));
    }

    @Test
    public void i3_manualIpNotANumber_setsNothing() {
        LanDeviceListActivity list = openList();
        setIpManually(list, "x");
        assertEquals("127.0.0.2", cam1.lanIp());
    }

    @Test
    public void cameraStopsAnswering_showsOffline() {
        LanDeviceListActivity list = openList();
        waitFor("online", () -> rows(list).get(0).endsWith("Online"));
        cam1.online(false);
        waitFor("offline", () -> rows(list).get(0).endsWith("Offline"));
    }
}
