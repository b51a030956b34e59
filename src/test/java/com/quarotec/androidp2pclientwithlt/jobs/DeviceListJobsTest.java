/*
 * Robolectric tests drive the Home screen's device list against a simulated cloud server (cloud),
 * simulated cameras (SimCamera) and a push service, both in account mode after a LoginAccount call
 * and in local mode from the device database. Each test seeds bindings or local rows, opens
 * HomeActivity through login or openHome, and waits until the list adapter holds the expected
 * DeviceInfo items. It then acts through a row's "more" popup menu, the dialogs that follow, or
 * the pull-to-refresh listener, and checks both the rebuilt row views and the server or database
 * state. The fields home and list are set only by openHome, so every helper that reads rows needs
 * openHome, directly or through login, to have run first.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTModifyDevicePwdActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pNVRRealplayActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import camsim.SimCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device list jobs of the Home tab, in account and local mode. */
public class DeviceListJobsTest extends AppTest {
    /**
     * The HomeActivity opened by the latest openHome call; each call replaces it.
     */
    private HomeActivity home;
    /**
     * The device ListView inside home; item and row read DeviceInfo objects and views from its
     * adapter.
     */
    private ListView list;

    // ------------------------------------------------------------------ the list

    @Test
    public void accountListShowsNamesOnlineStateThumbnailAndRefreshes() throws Exception {
        account();
        // Names are bound with a trailing "-"; the assertions below expect the row to show "Hall"
        // for "Hall-".
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        cloud.bindDevice("alice", "CAM2", "Door-", "admin", "123456");
        SimCamera.add("CAM1", "admin", "123456");
        // CAM2 exists but is reported offline, so its row should show the offline layout and must
        // not open.
        SimCamera.add("CAM2", "admin", "123456").online(false);
        File thumb = new File(GlobalData.storage_dir0 + P2PDefines.APP_THUMB_TMP_DIR, "CAM1.jpg");
        thumb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        login();
        // Views are checked only after both items have left their initial login state; see
        // waitReported.
        waitReported(2);

        // row builds fresh views from the adapter, so they reflect the items' state at this
        // moment.
        View online = row(0), offline = row(1);
        assertEquals("Hall", text(online, R.id.tv_devicePosition));
        assertEquals(View.GONE, online.findViewById(R.id.offline_layout).getVisibility());
        assertTrue(drawee(online).contains("file://" + thumb.getPath()));
        assertEquals("Door", text(offline, R.id.tv_devicePosition));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.offline_layout).getVisibility());
        assertEquals(str(R.string.offline_tip), text(offline, R.id.tv_offline));
        // The offline row is expected to show a resource image instead of a thumbnail.
        assertTrue(drawee(offline).contains("res:///2131230917"));
        list.performItemClick(offline, 1, 1);                          // an offline camera does not open
        // Idling the main looper lets the click's toast be posted before it is read; a null
        // startedIntent means neither home nor the application started an activity.
        ShadowLooper.idleMainLooper();
        assertEquals(str(R.string.offline_tip), ShadowToast.getTextOfLatestToast());
        assertNull(startedIntent());

        cloud.bindDevice("alice", "CAM3", "Gate-", "admin", "123456");  // bound meanwhile on another phone
        // CAM2 comes back online, so the refresh must also update item 1's isOnline, not only add
        // CAM3.
        SimCamera.get("CAM2").online(true);
        pullToRefresh();
        // The wait also requires the spinner to have stopped, so it ends only when the refresh has
        // finished, not merely when the count is 3.
        waitFor("refreshed list", () -> list.getAdapter().getCount() == 3 && item(1).isOnline
                && !((SwipeRefreshLayout) home.findViewById(R.id.ptr_frame_layout)).isRefreshing());
        assertEquals("Gate", item(2).title);
    }

    @Test
    public void localModeListsTheDatabaseDevicesWithoutAccountRows() {
        agreedEarlier();
        SimCamera.add("LOC1", "admin", "123456");
        localDevice("LOC1", "Shed");
        // A last_login_type of -1 set before openHome is how these tests open Home in local mode,
        // where devices come from the database instead of the server.
        GlobalData.last_login_type = -1;
        openHome();
        waitReported(1);
        View r = row(0);
        assertEquals("Shed", text(r, R.id.tv_devicePosition));      // stored as "Shed-<remote device>": title and area
        // The area part is the remote_device string, read back through DeviceManager's lookup by
        // uid.
        assertEquals(str(R.string.remote_device), DeviceManager.getInstance().findDeviceFromUid("LOC1").areaName);
        assertEquals(View.GONE, r.findViewById(R.id.offline_layout).getVisibility());
        // Local rows hide the alarm and share buttons.
        assertEquals(View.GONE, r.findViewById(R.id.btn_alarm).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.btn_share).getVisibility());
        // Local rows' menus lack move to top and password change; entry returns null when no title
        // matches.
        PopupMenu menu = more(0);
        assertNull(entry(menu, R.string.move_to_top));
        assertNull(entry(menu, R.string.modify_device_pwd));
    }

    @Test
    public void nvrRowShowsItsChannelsAndExpandsToTheRest() {
        account();
        cloud.bindDevice("alice", "NVR1", "Shop-", "admin", "123456");
        SimCamera.add("NVR1", "admin", "123456").channels(8);
        login();
        // Waits until the camera has reported all 8 channels to the item, not only until the row
        // exists.
        waitFor("nvr channels", () -> list.getAdapter().getCount() == 1 && item(0).channelNum == 8);
        View r = row(0);
        ViewGroup line1 = r.findViewById(R.id.fix_channel_line1), hidden1 = r.findViewById(R.id.hide_items_line1);
        // With 8 channels the expected layout is 3 fixed channels per line over two lines, 6 in
        // all, so channel 7 is the first child of the first hidden line.
        assertEquals(3, line1.getChildCount());
        assertEquals(3, ((ViewGroup) r.findViewById(R.id.fix_channel_line2)).getChildCount());
        assertEquals(1, hidden1.getChildCount());
        ExpandableLayoutItem expand = r.findViewById(R.id.expand_item);
        assertFalse(expand.isOpened());
        // The expand button must set both the layout's open state and the item's isExpand flag.
        r.findViewById(R.id.btn_expand).performClick();
        assertTrue(expand.isOpened());
        assertTrue(item(0).isExpand);

        hidden1.getChildAt(0).findViewById(R.id.channel_shotScreenShow).performClick();   // channel 7
        Intent live = startedIntent();
        assertEquals(LTP2pNVRRealplayActivity.class.getName(), live.getComponent().getClassName());
        // Channels are passed zero-based: tapping the seventh channel gives ARG_PLAY_CHANNEL 6,
        // with ARG_TOTAL_CHANNEL 8.
        assertEquals(6, live.getIntExtra("ARG_PLAY_CHANNEL", -1));
        assertEquals(8, live.getIntExtra("ARG_TOTAL_CHANNEL", -1));
    }

    // ------------------------------------------------------------------ icon size

    @Test
    public void switchesBetweenLargeAndSmallIcons() {
        account();
        cloud.bindDevice("alice", "CAM2", "Door-", "admin", "123456");
        SimCamera.add("CAM2", "admin", "123456").online(false);
        login();
        waitReported(1);
        // In large-icon mode the offline row shows the power check tip.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_check_power_tip).getVisibility());

        // The mode is persisted in the app config: 1 for small icons and 0 for large; small mode
        // hides the tip.
        iconMode(R.id.menu_little_icon_show);
        assertEquals(1, PreferencesStore.GetAppConfig(P2PApplication.getInstance()).homePageIconMode);
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_check_power_tip).getVisibility());

        iconMode(R.id.menu_large_icon_show);
        assertEquals(0, PreferencesStore.GetAppConfig(P2PApplication.getInstance()).homePageIconMode);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_check_power_tip).getVisibility());
    }

    // ------------------------------------------------------------------ rename

    @Test
    public void renameIsStoredOnTheServerAndShownAfterRefresh() throws Exception {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        SimCamera.add("CAM1", "admin", "123456");
        login();
        waitReported(1);
        choose(more(0), R.string.rename);
        AlertDialog d = awaitDialog();
        // type fills the rename dialog's field and presses OK.
        type(d, "Porch");
        waitFor("renamed row", () -> item(0).title.equals("Porch"));
        // The new name is stored on the server as plain "Porch".
        assertEquals("Porch", binding("CAM1").getString("devname"));

        pullToRefresh();
        // Waits for message type 8194, as login does, before checking that the reloaded row keeps
        // the new name.
        await(8194);
        waitFor("refreshed", () -> item(0).title.equals("Porch"));
        assertEquals("Porch", text(row(0), R.id.tv_devicePosition));
    }

    @Test
    public void renameInLocalModeWritesTheDatabase() {
        agreedEarlier();
        localDevice("LOC1", "Shed");
        GlobalData.last_login_type = -1;
        openHome();
        choose(more(0), R.string.rename);
        AlertDialog d = awaitDialog();
        type(d, "Barn");
        // A local rename updates both the row and the _name column of lt_device_local.
        assertEquals("Barn", text(row(0), R.id.tv_devicePosition));
        assertEquals("Barn", localRows().get(0).get("_name"));
    }

    // ------------------------------------------------------------------ move

    @Test
    public void movedDeviceComesFirst() throws Exception {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        cloud.bindDevice("alice", "CAM2", "Door-", "admin", "123456");
        login();
        // Only the row count is awaited; no camera is simulated in this test.
        waitFor("rows", () -> list.getAdapter().getCount() == 2);
        assertEquals("CAM1", item(0).uid);
        assertNull(entry(more(0), R.string.move_to_top));               // the first row has none

        choose(more(1), R.string.move_to_top);
        waitFor("moved", () -> item(0).uid.equals("CAM2"));
        // The new order is stored in the binding's openkey; its third "S"-separated field is
        // expected to equal GlobalData.max_in_area_index, e.g. "aSbSN" splits into ["a","b","N"]
        // and N is checked.
        String openkey = binding("CAM2").getString("openkey");
        assertEquals(GlobalData.max_in_area_index, Integer.parseInt(openkey.split("S")[2]));

        pullToRefresh();                                                  // the server keeps the order
        await(8194);
        assertEquals("CAM2", item(0).uid);
    }

    // ------------------------------------------------------------------ delete

    @Test
    public void deleteWithCloudPlanNeedsTheTypedCode() {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        // Giving CAM1 a cloud plan turns the delete confirmation into a typed-code check.
        cloud.addCloudPlan("CAM1", 2, 30);
        login();
        // This phone's push id; the push record for CAM1 is expected to be "1" after login and "0"
        // after deletion.
        String phone = PushServiceFactory.getCloudPushService().getDeviceId();
        waitFor("push registration", () -> "1".equals(push.devices(phone).get("CAM1")));

        choose(more(0), R.string.delete);
        // The main looper is idled a second at a time while waiting, so queued work runs until an
        // event of type 8241 is recorded.
        waitFor("plan check", () -> { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); return find(8241); });
        AlertDialog d = awaitDialog();
        String msg = Shadows.shadowOf(d).getMessage().toString();
        assertTrue(msg.startsWith(str(R.string.unbind_with_cloud)));
        // The code to type is the last four characters of the dialog message.
        String code = msg.substring(msg.length() - 4);

        // The wrong code is chosen so it always differs from the real one: "zzzz", or "yyyy" when
        // the code is "zzzz".
        type(d, "zzzz".equals(code) ? "yyyy" : "zzzz");
        assertEquals(str(R.string.code_is_err), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // A wrong code keeps the dialog open and records no event of type 8200.
        assertFalse(find(8200));

        type(d, code);
        waitFor("deleted", () -> list.getAdapter().getCount() == 0);
        assertNull(binding("CAM1"));
        // Deletion must also switch off the phone's push record for CAM1.
        waitFor("push switched off", () -> "0".equals(push.devices(phone).get("CAM1")));
    }

    @Test
    public void deleteWithoutPlanAsksAPlainConfirmation() {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        login();
        waitFor("row", () -> list.getAdapter().getCount() == 1);
        choose(more(0), R.string.delete);
        // Same plan check as above; without a plan the dialog only asks for confirmation.
        waitFor("plan check", () -> { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); return find(8241); });
        AlertDialog d = awaitDialog();
        assertEquals(str(R.string.delete_warn_msg), Shadows.shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> list.getAdapter().getCount() == 0);
        assertNull(binding("CAM1"));
    }

    @Test
    public void deleteInLocalModeRemovesTheDatabaseRow() {
        agreedEarlier();
        localDevice("LOC1", "Shed");
        GlobalData.last_login_type = -1;
        openHome();
        choose(more(0), R.string.delete);
        // In local mode the dialog appears at once, with no server check, so the latest dialog is
        // read directly.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.del_gid_local), Shadows.shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        // Confirming removes the database row as well as the list item.
        assertTrue(localRows().isEmpty());
    }

    // ------------------------------------------------------------------ camera password

    @Test
    public void changedPasswordIsWhatTheCameraAccepts() {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        SimCamera cam = SimCamera.add("CAM1", "admin", "123456");
        login();
        waitReported(1);
        choose(more(0), R.string.modify_device_pwd);
        // The password screen may be started from the activity or from the application context, so
        // both are peeked.
        waitFor("password screen", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null
                || Shadows.shadowOf(P2PApplication.getInstance()).peekNextStartedActivity() != null);
        LTModifyDevicePwdActivity pwd = next(home, LTModifyDevicePwdActivity.class);
        ViewGroup form = pwd.findViewById(R.id.id_container);
        // The form's first field is prefilled with the user name; the second takes the old
        // password and the third the new one.
        assertEquals("admin", find(form.getChildAt(0), EditText.class, e -> true).getText().toString());
        find(form.getChildAt(1), EditText.class, e -> true).setText("123456");
        find(form.getChildAt(2), EditText.class, e -> true).setText("n3w_pass");
        // Resetting first makes awaitDialog return the result dialog rather than an earlier one.
        ShadowAlertDialog.reset();
        pwd.findViewById(R.id.btn_ok).performClick();
        AlertDialog d = awaitDialog();
        assertEquals(str(R.string.modify_success), Shadows.shadowOf(d).getMessage().toString());
        // authorize is expected to return 1 for the new password and 2 for the old one.
        assertEquals(1, cam.authorize("admin", "n3w_pass"));
        assertEquals(2, cam.authorize("admin", "123456"));
        // The server's binding must also store the new password in devpwd.
        assertEquals("n3w_pass", binding("CAM1").getString("devpwd"));
    }

    @Test
    public void passwordScreenClosedDuringTheChangeDoesNotCrash() {
        account();
        cloud.bindDevice("alice", "CAM1", "Hall-", "admin", "123456");
        SimCamera.add("CAM1", "admin", "123456");
        login();
        // The screen is built directly with ARG_GID instead of through the row menu.
        ActivityController<LTModifyDevicePwdActivity> pwd = Robolectric.buildActivity(LTModifyDevicePwdActivity.class,
                new Intent(P2PApplication.getInstance(), LTModifyDevicePwdActivity.class).putExtra(LTModifyDevicePwdActivity.ARG_GID, "CAM1")).setup();
        ViewGroup form = pwd.get().findViewById(R.id.id_container);
        find(form.getChildAt(0), EditText.class, e -> true).setText("admin");
        // The old password 123457 differs from the camera's 123456, so the camera refuses the
        // change.
        find(form.getChildAt(1), EditText.class, e -> true).setText("123457");
        find(form.getChildAt(2), EditText.class, e -> true).setText("n3w_pass");
        pwd.get().findViewById(R.id.btn_ok).performClick();
        pwd.pause().stop().destroy();                           // e.g. the phone turned
        // Waits three seconds of wall time so the refused change can finish after the screen is
        // destroyed; the test passes if nothing throws meanwhile.
        long end = System.currentTimeMillis() + 3000;
        waitFor("the refused change's end", () -> System.currentTimeMillis() > end);
    }

    // ------------------------------------------------------------------ helpers

    private void account() {
        // Creates alice with password pw1234, the credentials login uses.
        agreedEarlier();
        cloud.createAccount("alice", "pw1234", "q", "a");
    }

    /** As LoginActivity does: the login, then the Home screen. */
    private void login() {
        // Logs in through the client singleton, waits for message type 8194, then clears events so
        // later checks see only events after login.
        LTUserClient.getInstance().LoginAccount("alice", "pw1234", false, -1);
        await(8194);
        events.clear();
        openHome();
    }

    private void openHome() {
        // Forgetting earlier dialogs keeps awaitDialog from returning one left over from a
        // previous screen.
        ShadowAlertDialog.reset();
        home = start(HomeActivity.class, new Intent());
        // list is only valid for the home set here; both fields change on each call.
        list = home.findViewById(R.id.lv_deviceList);
    }

    private static void localDevice(String gid, String name) {
        // Inserts a local device with user admin and password 123456, then closes the database.
        DBService db = new DBService(P2PApplication.getInstance());
        db.insertIntoDevice(gid, name, "admin", "123456", "");
        db.close();
    }

    private static ArrayList<HashMap<String, Object>> localRows() {
        DBService db = new DBService(P2PApplication.getInstance());
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        // Reads every row of lt_device_local into maps keyed by column name, such as _name.
        db.queryDevice(rows, "select * from lt_device_local", null);
        db.close();
        return rows;
    }

    /** The cloud server's binding of alice's device, or null. */
    private JSONObject binding(String gid) {
        // Parses the server's full state on each call and matches both devno and ua, so other
        // users' bindings of the same device are ignored.
        for (Object b : JSON.parseObject(cloud.state()).getJSONArray("bindings")) {
            JSONObject o = (JSONObject) b;
            if (o.getString("devno").equals(gid) && o.getString("ua").equals("alice")) return o;
        }
        return null;
    }

    /** Until the cameras have reported their state to every row. */
    private void waitReported(int rows) {
        waitFor("device states", () -> {
            // A wrong row count, or any item still at loginState -999, means the cameras have not
            // reported yet.
            if (list.getAdapter().getCount() != rows) return false;
            for (int i = 0; i < rows; i++) if (item(i).loginState == -999) return false;
            return true;
        });
    }

    private DeviceListFragment2.DeviceInfo item(int i) {
        // Adapter items are DeviceInfo objects; the cast fails if the adapter holds anything else.
        return (DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(i);
    }

    /** The row view the list shows at this position. */
    private View row(int i) {
        // Passing a null convertView asks the adapter for a newly built view rather than one shown
        // on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private Intent startedIntent() {
        // getNextStartedActivity consumes the intent it returns, checking the activity first and
        // the application second.
        Intent i = Shadows.shadowOf(home).getNextStartedActivity();
        return i != null ? i : Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout ptr = home.findViewById(R.id.ptr_frame_layout);
        // Reflection reads SwipeRefreshLayout's private mListener so the refresh can be run
        // without a drag gesture; events are cleared first so later waits see only this refresh.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");   // what the drag gesture ends in
        f.setAccessible(true);
        events.clear();
        ptr.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(ptr)).onRefresh();
    }

    private void iconMode(int menuId) {
        // The toolbar's left icon opens the icon-size popup; its listener is then called directly
        // with the chosen item.
        home.findViewById(R.id.main_toolbar_iv_left).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuId));
    }

    /** The row's "more" menu; the list takes one tap a second. */
    private PopupMenu more(int i) {
        try {
            // Sleeping one second before each tap keeps the list's one-tap-a-second limit from
            // ignoring it; an interruption fails the test.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        row(i).findViewById(R.id.btn_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static MenuItem entry(PopupMenu menu, int title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Titles are compared with the resource string, so entry depends on the current
            // locale's text and returns null when nothing matches.
            if (menu.getMenu().getItem(i).getTitle().toString().equals(str(title))) return menu.getMenu().getItem(i);
        }
        return null;
    }

    private static void choose(PopupMenu menu, int title) {
        // Resets dialogs, calls the menu listener as a tap would, then idles the main looper so
        // the chosen action's dialogs and posted work appear.
        ShadowAlertDialog.reset();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(entry(menu, title));
        ShadowLooper.idleMainLooper();
    }

    private boolean find(int code) {
        // True if any recorded event has the given message type.
        return events.stream().anyMatch(m -> m._msg_type == code);
    }

    /** The dialog the last action showed, not a wait dialog (choose and openHome forget the earlier ones). */
    static AlertDialog awaitDialog() {
        // Waits until the latest dialog is showing and is not a ProgressDialog, so wait spinners
        // shown on the way are skipped.
        waitFor("dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the dialog's text field and taps OK. */
    static void type(AlertDialog d, String text) {
        // Uses the first EditText found in the dialog's decor view; idling afterwards lets the OK
        // handler's posted work run.
        find(d.getWindow().getDecorView(), EditText.class, e -> true).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(View v, int id) {
        // Reads the text of a row's TextView by id; the cast fails if the view is not a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String drawee(View row) {
        // The controller's string form is searched for the image URI, so the checks depend on its
        // toString including that URI.
        return String.valueOf(((SimpleDraweeView) row.findViewById(R.id.draweeView_shotScreenShow)).getController());
    }

    static String str(int id) {
        // Resolves a string resource through the application context, the same text the screens
        // show.
        return P2PApplication.getInstance().getString(id);
    }
}
