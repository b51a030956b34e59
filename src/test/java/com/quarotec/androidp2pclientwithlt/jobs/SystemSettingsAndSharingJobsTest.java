package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.ReceiveDeviceActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.APSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSharingManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.MobileNetInfoActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.OtaActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.RecordModeSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.RtmpSettingActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.StorageListActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.WifiSettingActivity;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.suke.widget.SwitchButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import camsim.SimCamera;
import cn.bertsir.zbar.QRActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Device settings jobs: storage, record mode, Wi-Fi, hotspot, RTMP, time, reboot, restore, firmware upgrade and
 * mobile network from the settings hub of a simulated camera over P2P, as the device list's row menu opens it;
 * sharing and the QR code from the Home screen, against the cloud server stand-in.
 */
public class SystemSettingsAndSharingJobsTest extends AppTest {
    /**
     * Uid of the simulated camera; the cloud binding, the hub's intent and sharedWith() all use
     * it.
     */
    static final String GID = "SET2CAM";
    /** A camera of the kind the hub is made for: motion and human detection, Wi-Fi, storage, firmware upgrade. */
    static final String CAPS = SimCamera.DEFAULT_CAPABILITIES;
    /**
     * The simulated camera created by login(); tests read its stored settings, recordings, Wi-Fi
     * and reboot count.
     */
    SimCamera cam;
    /**
     * Every controller built by open(), in opening order; startedBy searches it newest first, and
     * closeScreens walks it after each test.
     */
    final List<ActivityController<?>> opened = new ArrayList<>();

    /** Alice is logged in (as LoginActivity's button does it) with her camera of these abilities online. */
    void login(String caps) {
        // Stores an earlier agreement so launching screens shows no first-start dialog.
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "pet?", "cat");
        cloud.bindDevice("alice", GID, "Hall-Home", "admin", "123456");
        // The camera answers as admin/123456, the same credentials the cloud binding and the hub's
        // intent carry.
        cam = SimCamera.add(GID, "admin", "123456").capabilities(caps);
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, -1);
        // Blocks until event 8194 arrives and fails unless its SuccessOrNot body reports a
        // successful result.
        assertTrue(((EventMsg.SuccessOrNot) await(8194)._msg_body).result);
    }

    /** The hub opened from the device list's row menu, once it has read the camera's settings. */
    DeviceSettingsActivity hub() {
        // Clears earlier events so the await below matches this hub's reply, not one left by a hub
        // opened earlier in the test.
        events.clear();
        DeviceSettingsActivity hub = open(DeviceSettingsActivity.class, new Intent().putExtra("ARG_LAN_OR_P2P", 0)
                .putExtra("ARG_PLAY_TITLE", "Hall").putExtra("ARG_SERIAL_ID", GID)
                .putExtra("ARG_PLAY_USERNAME", "admin").putExtra("ARG_PLAY_PASSWORD", "123456"));
        // The hub posts event 12293 with a body of true once it has read the camera's settings.
        assertEquals(true, await(12293)._msg_body);
        // Lets the posted UI updates run so rows show the fetched values before the test reads
        // them.
        ShadowLooper.idleMainLooper();
        return hub;
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setClass gives the intent its component, so an intent read back from a shadow is started
        // as the right class.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(P2PApplication.getInstance(), cls));
        opened.add(c);
        // setup() runs create, start, resume and visible; idling afterwards lets posted work
        // finish.
        T a = c.setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Opens the screen the given one started last (checking its class). */
    <T extends Activity> T go(Activity from, Class<T> cls) {
        // Fails through startedBy unless the last started screen is of class cls.
        return open(cls, startedBy(from, cls));
    }

    /** The intent of the screen the given one started (blankj's ActivityUtils starts it from the top screen). */
    Intent startedBy(Activity from, Class<?> cls) {
        // Idles first so starts that were posted, not made at once, are recorded.
        ShadowLooper.idleMainLooper();
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        // When the given screen started nothing, searches the other open screens newest first; the
        // loop stops at the first intent found.
        for (int k = opened.size() - 1; i == null && k >= 0; k--) i = Shadows.shadowOf(opened.get(k).get()).getNextStartedActivity();
        // Last fallback: screens started through the application context.
        if (i == null) i = Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    @After
    public void closeScreens() {
        // Each controller is driven to destroyed; one that has already finished or been destroyed
        // throws, and that is ignored so the rest still close.
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
    }

    /** The settings row of this title (its clickable root), or null when the screen doesn't show it. */
    static View row(Activity a, String title) {
        // Null when no SettingsItem has this exact title text, so tests can assert that a row is
        // hidden.
        SettingsItem item = item(a, title);
        return item == null ? null : item.findViewById(R.id.settings_item_root);
    }

    /**
     * Resolves the string resource against the activity and matches by the resulting text.
     */
    static View row(Activity a, int title) {
        return row(a, a.getString(title));
    }

    /**
     * First SettingsItem in the window whose title view's text equals the title exactly.
     */
    static SettingsItem item(Activity a, String title) {
        return find(a.getWindow().getDecorView(), SettingsItem.class,
                i -> title.equals(((TextView) i.findViewById(R.id.settings_item_title)).getText().toString()));
    }

    /**
     * Expects the row to be present; a missing row makes row() return null and this throws.
     */
    static String rightText(Activity a, int title) {
        return ((TextView) row(a, title).findViewById(R.id.settings_item_right_text)).getText().toString();
    }

    /** Clicks the view showing this text. */
    static void click(View root, String text) {
        // Clicks the first TextView whose text equals the given text exactly, then runs the work
        // the click posted.
        find(root, TextView.class, t -> text.equals(t.getText().toString())).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int sjLineEdit, String s) {
        ((SjLineEdit) a.findViewById(sjLineEdit)).getInputEdit().setText(s);
    }

    /** Text of the toast shown last (blankj's ToastUtils shows it in a view of its own). */
    static String toast() {
        // No toast at all yields null.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A plain toast reports its text through the shadow; a toast with its own view does not,
        // so the first TextView inside that view is read instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        TextView tv = find(t.getView(), TextView.class, v -> true);
        return tv == null ? null : tv.getText().toString();
    }

    /** A tap on the switch: it flips once its animation has run. */
    static void tap(SwitchButton b) {
        // toggle() animates; idling the looper for one second lets the animation end so the
        // switch's state and listener have settled.
        b.toggle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The first value of this attribute in a camera setting, or null. */
    static String attr(String xml, String name) {
        // The attribute name is put into the pattern as is, so it must be a plain word; \b keeps
        // "Free" from matching inside a longer name. Example: "<S Total=\"8\" Free=\"8\"/>" with
        // "Free" gives "8". Only the first match counts, so callers cut the XML first to reach a
        // later element.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** The dialog shown last (once it is up). */
    static AlertDialog dialog(String what) {
        // Waits until an alert exists and is showing, since some dialogs appear only after the
        // camera replies.
        waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers the dialog shown last with its OK button; returns its message. */
    static String ok() {
        AlertDialog d = dialog("a dialog");
        // The message is read before the click, because the click dismisses the dialog.
        String msg = String.valueOf(Shadows.shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return msg;
    }

    @Test
    public void storageStatusAndFormatEmptiesTheCard() {
        login(CAPS);
        // A recording from ten to five minutes ago, added before the hub opens, so the format
        // below has something to delete.
        cam.addRecording(0, System.currentTimeMillis() - 600000, System.currentTimeMillis() - 300000, 0);
        DeviceSettingsActivity hub = hub();
        // With the default card present, the hub's storage row shows the "normal" status.
        assertEquals(hub.getString(R.string.normal), rightText(hub, R.string.status_of_storage));

        row(hub, R.string.status_of_storage).performClick();
        StorageListActivity list = go(hub, StorageListActivity.class);
        // The storage row's title is the "storage" label followed by the card name sd0.
        View sd = row(list, list.getString(R.string.storage_l) + " sd0");
        assertEquals("29.7 G", ((TextView) sd.findViewById(R.id.settings_item_right_text)).getText().toString());
        sd.performClick();
        // Tapping the card opens a menu dialog; its "format" entry is chosen by text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.format));
        // The first dialog after formatting reports success; confirming it closes the list.
        assertEquals(list.getString(R.string.format_success), ok());
        assertTrue(list.isFinishing());
        // Free space equal to total space in setting 1014 shows the card was emptied on the camera
        // side.
        assertEquals(attr(cam.setting(1014), "Total"), attr(cam.setting(1014), "Free"));
        assertTrue(cam.recordings().isEmpty());
    }

    @Test
    public void noSdCardShowsNoStorage() {
        login(CAPS);
        // An empty response for setting 1014 stands for a camera with no card.
        cam.setting(1014, "<RESPONSE_PARAM/>");
        DeviceSettingsActivity hub = hub();
        assertEquals(hub.getString(R.string.no_storage), rightText(hub, R.string.status_of_storage));
        row(hub, R.string.status_of_storage).performClick();
        StorageListActivity list = go(hub, StorageListActivity.class);
        // The list page shows its empty view and no sd0 row.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        assertNull(row(list, list.getString(R.string.storage_l) + " sd0"));
    }

    @Test
    public void recordModeIsSetOnTheCamera() {
        login(CAPS);
        DeviceSettingsActivity hub = hub();
        // The camera's default mode shows as schedule recording.
        assertEquals(hub.getString(R.string.schedule_record), rightText(hub, R.string.record_mode));
        row(hub, R.string.record_mode).performClick();
        RecordModeSettingActivity page = go(hub, RecordModeSettingActivity.class);
        ListView lv = page.findViewById(R.id.lv_settingItemList);
        // Clicks adapter position 1, which builds that row's view for the call; position 1 is the
        // motion record entry.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1); // "motion record"
        waitFor("set", () -> hub.getString(R.string.set_success).equals(toast()));
        // The greedy (?s).* deletes everything up to the last "<motionDetectRecord" and leaves a
        // "<", so attr reads LocalStore from that element. Example: "<x><scheduleRecord
        // LocalStore=\"0\"/><motionDetectRecord LocalStore=\"1\"/>" becomes "<
        // LocalStore=\"1\"/>", giving "1".
        assertEquals("1", attr(cam.setting(700).replaceAll("(?s).*<motionDetectRecord", "<"), "LocalStore"));
        assertEquals("0", attr(cam.setting(700).replaceAll("(?s).*<scheduleRecord", "<"), "LocalStore"));

        // A fresh hub reads the mode back from the camera, so the new value must have been stored
        // there.
        DeviceSettingsActivity again = hub();
        assertEquals(hub.getString(R.string.motion_record), rightText(again, R.string.record_mode));
    }

    @Test
    public void cameraMovesToAnotherWifiAndTheAppGoesHome() {
        login(CAPS);
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.change_wifi_connect).performClick();
        WifiSettingActivity wifi = go(hub, WifiSettingActivity.class);
        // The camera's network scan arrives asynchronously; the page lists the network named
        // "Neighbour" once it has the scan.
        waitFor("the camera's networks", () -> row(wifi, "Neighbour") != null);
        row(wifi, "Neighbour").performClick();
        AlertDialog pwd = dialog("password");
        // The password dialog has one text field, so the first EditText found is it.
        find(pwd.getWindow().getDecorView(), EditText.class, v -> true).setText("secret123");
        pwd.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls the simulated camera until it reports having joined the chosen network.
        waitFor("joined", () -> "Neighbour".equals(cam.wifiJoined()));
        assertEquals("secret123", cam.wifiPassword());
        // After the success dialog is confirmed, the page starts Home and finishes itself.
        assertEquals(wifi.getString(R.string.tip_wifi_set_config_success), ok());
        startedBy(wifi, HomeActivity.class);
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void hotspotSettingsAreKeptByTheCamera() {
        // Capabilities are a comma-separated list; appending wifi_ap makes the hub offer the
        // hotspot row.
        login(CAPS + ",wifi_ap");
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.ap_settings).performClick();
        APSettingActivity ap = go(hub, APSettingActivity.class);
        SwitchButton on = ap.findViewById(R.id.sb_enable);
        // Waits for the camera's current hotspot name, IPC-AP, which also shows the page has
        // loaded before anything is changed.
        waitFor("the hotspot setting", () -> "IPC-AP".equals(((SjLineEdit) ap.findViewById(R.id.le_ssid)).getInputString()));
        assertFalse(on.isChecked());
        // Taps the switch through its animation so the page's change listener sees it.
        tap(on);
        type(ap, R.id.le_ssid, "HallCamAP");
        type(ap, R.id.le_pwd, "hall2024!");
        ap.findViewById(R.id.btn_ok).performClick();
        waitFor("saved", () -> ap.getString(R.string.tip_set_success).equals(toast()));
        assertEquals("1", attr(cam.setting(316), "Enable"));
        assertEquals("HallCamAP", attr(cam.setting(316), "ESSID"));
        // KeyValue is read from the <wpa element onward, so an earlier attribute of the same name
        // cannot match.
        assertEquals("hall2024!", attr(cam.setting(316).replaceAll("(?s).*<wpa", "<"), "KeyValue"));
        // The toolbar's back arrow closes the page; the same hub then opens it again to show that
        // the values come back from the camera.
        ap.findViewById(R.id.main_toolbar_iv_left).performClick();
        assertTrue(ap.isFinishing());

        row(hub, R.string.ap_settings).performClick();
        APSettingActivity again = go(hub, APSettingActivity.class);
        waitFor("the hotspot setting", () -> "HallCamAP".equals(((SjLineEdit) again.findViewById(R.id.le_ssid)).getInputString()));
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_enable)).isChecked());
    }

    @Test
    public void rtmpPushIsSetOnTheCamera() {
        login(CAPS + ",rtmp");
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.rtmp_settings).performClick();
        RtmpSettingActivity rtmp = go(hub, RtmpSettingActivity.class);
        // The save button becomes enabled once the page has read the camera's RTMP setting.
        waitFor("the RTMP setting", () -> rtmp.findViewById(R.id.btn_save).isEnabled());
        tap(rtmp.findViewById(R.id.sb_open_or_off));
        type(rtmp, R.id.et_rtmp_server, "rtmp://127.0.0.1/live");
        type(rtmp, R.id.et_rtmp_stream, "hall");
        rtmp.findViewById(R.id.btn_save).performClick();
        // The page finishes itself after a successful save, so finishing marks the end of the
        // write.
        waitFor("saved", rtmp::isFinishing);
        // Whitespace before "/>" is removed so the stored XML can be compared exactly.
        assertEquals("<RtmpConfig Enable=\"1\" Server=\"rtmp://127.0.0.1/live\" Stream=\"hall\"/>",
                cam.setting(410).replaceAll("\\s*/>", "/>"));

        row(hub, R.string.rtmp_settings).performClick();
        RtmpSettingActivity again = go(hub, RtmpSettingActivity.class);
        waitFor("the RTMP setting", () -> again.findViewById(R.id.btn_save).isEnabled());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_open_or_off)).isChecked());
        assertEquals("rtmp://127.0.0.1/live", ((SjLineEdit) again.findViewById(R.id.et_rtmp_server)).getInputString());
        assertEquals("hall", ((SjLineEdit) again.findViewById(R.id.et_rtmp_stream)).getInputString());
    }

    @Test
    public void unsupportedSettingsAreNotOffered() {
        login(CAPS);
        DeviceSettingsActivity hub = hub();
        // The default capabilities lack rtmp, wifi_ap and mobile_net, so the hub hides these three
        // rows.
        assertNull(row(hub, R.string.rtmp_settings));
        assertNull(row(hub, R.string.ap_settings));
        assertNull(row(hub, R.string.moble_net));

        // capabilities() returns the camera, so both calls chain; with the setting removed the
        // camera reports the ability but has no value for setting 410.
        cam.capabilities(CAPS + ",rtmp").setting(410, null); // reports the ability, refuses the setting
        DeviceSettingsActivity hub2 = hub();
        row(hub2, R.string.rtmp_settings).performClick();
        RtmpSettingActivity rtmp = go(hub2, RtmpSettingActivity.class);
        // The page shows a "not supported" alert and closes when it is confirmed.
        assertEquals(rtmp.getString(R.string.dev_no_support), ok());
        assertTrue(rtmp.isFinishing());
    }

    @Test
    public void timeIsSyncedWithThePhone() {
        // The phone's time zone is saved here and restored in finally, so other tests run with the
        // original zone.
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            login(CAPS);
            DeviceSettingsActivity hub = hub();
            row(hub, R.string.sync_time).performClick();
            // Syncing asks for confirmation first; ok() confirms it and returns the question text.
            assertEquals(hub.getString(R.string.tip_sync_time_req), ok());
            waitFor("synced", () -> hub.getString(R.string.tip_sync_time_success).equals(toast()));
            long sec = Long.parseLong(attr(cam.timeSet(), "UtcTime"));
            // The UTC seconds sent must lie within 60 seconds of the test's clock.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - sec) < 60);
            // Berlin's standard offset of one hour is sent as 60 minutes.
            assertEquals("60", attr(cam.timeSet(), "TimeZone"));
            // Daylight saving comes from the phone zone's rule: enabled, with a 60-minute shift.
            assertEquals("1", attr(cam.setting(202), "DSTEnable")); // the phone's summer time rule
            assertEquals("60", attr(cam.setting(202), "DSTOffset"));
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void rebootDropsTheSessionAndGoesHome() {
        login(CAPS);
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.reboot).performClick();
        // Two dialogs in a row: the confirmation and then the success notice.
        assertEquals(hub.getString(R.string.tip_reboot_qestion), ok());
        assertEquals(hub.getString(R.string.tip_reboot_success), ok());
        // After the reboot the hub starts Home and finishes, since its session to the camera is
        // gone.
        startedBy(hub, HomeActivity.class);
        assertTrue(hub.isFinishing());
        waitFor("the reboot", () -> cam.reboots() == 1);
    }

    @Test
    public void restoreBringsBackTheFactorySettings() {
        login(CAPS);
        // A custom hotspot setting is stored first, so the restore has something to undo.
        cam.setting(316, "<WifiAP Enable=\"1\" ESSID=\"Mine\"/>");
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.restore_cfg).performClick();
        assertEquals(hub.getString(R.string.tip_restore_qestion), ok());
        assertEquals(hub.getString(R.string.tip_restore_config_succ), ok());
        assertTrue(hub.isFinishing());
        // Restoring puts back the default hotspot name, the same IPC-AP the hotspot test starts
        // with.
        assertEquals("IPC-AP", attr(cam.setting(316), "ESSID"));
        waitFor("the restart", () -> cam.reboots() == 1);
    }

    @Test
    public void firmwareUpgradeFollowsTheCameraToItsEnd() {
        login(CAPS);
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.device_sys_info).performClick();
        OtaActivity ota = go(hub, OtaActivity.class);
        assertEquals(GID, text(ota, R.id.tv_device_gid));
        // Waits until the page has read the camera's current version.
        waitFor("the version", () -> "V2.1.3".equals(text(ota, R.id.tv_device_version)));
        // The first press of the control button only checks for a newer version.
        ota.findViewById(R.id.btn_ctrl).performClick();
        waitFor("the check", () -> "V2.1.4".equals(text(ota, R.id.tv_device_latest_version)));
        // Records every text the version view shows; the watcher is added after the check, so only
        // the upgrade's texts are recorded.
        List<String> shown = new ArrayList<>();
        ((TextView) ota.findViewById(R.id.tv_device_version)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
            public void onTextChanged(CharSequence t, int a, int b, int c) {}
            public void afterTextChanged(Editable t) { shown.add(t.toString()); }
        });
        // The second press starts the upgrade: a confirmation, then a success notice.
        ota.findViewById(R.id.btn_ctrl).performClick();
        assertEquals(ota.getString(R.string.upgrade_tip), ok());
        assertEquals(ota.getString(R.string.upgrading_success_tip), ok());
        String up = ota.getString(R.string.upgrading);
        // The expected sequence is the plain "upgrading" text, then steps of 10% from 10 to 90,
        // then the success text.
        assertEquals(Arrays.asList(up, up + " 10%", up + " 20%", up + " 30%", up + " 40%", up + " 50%", up + " 60%", up + " 70%",
                up + " 80%", up + " 90%", ota.getString(R.string.upgrading_success)), shown);
        startedBy(ota, HomeActivity.class);
        assertTrue(ota.isFinishing());
        // The camera's setting 1012 now carries the new file-system version.
        assertEquals("IPC V2.1.4 build 45", attr(cam.setting(1012), "FileSystemVersion"));

        // The hub can only be reopened once the camera has restarted once and is online again.
        waitFor("the restart", () -> cam.reboots() == 1 && cam.isOnline());
        DeviceSettingsActivity hub2 = hub();
        row(hub2, R.string.device_sys_info).performClick();
        OtaActivity again = go(hub2, OtaActivity.class);
        waitFor("the version", () -> "V2.1.4".equals(text(again, R.id.tv_device_version)));
        again.findViewById(R.id.btn_ctrl).performClick();
        // After the upgrade, the check reports that the latest version is installed instead of
        // showing a version number.
        waitFor("the check", () -> again.getString(R.string.version_latest).equals(text(again, R.id.tv_device_latest_version)));
    }

    @Test
    public void mobileNetworkInfoAndSimRecharge() {
        login(CAPS + ",mobile_net");
        // The status values are put into setting 1037 before the page opens; the assertions below
        // show how the page renders server status 2, SIM status 1 and the signal level.
        cam.setting(1037, "<RESPONSE_PARAM Manufacturer=\"Yuga\" Model=\"CLM920\" ICCID=\"89860312345678901234\" IMEI=\"861\""
                + " IMSI=\"460\" Operator=\"CMCC\" nSvrStatus=\"2\" nSimStatus=\"1\" nDialStatus=\"1\" nSignalLevel=\"4\"/>");
        DeviceSettingsActivity hub = hub();
        row(hub, R.string.moble_net).performClick();
        MobileNetInfoActivity net = go(hub, MobileNetInfoActivity.class);
        waitFor("the status", () -> "CMCC".equals(text(net, R.id.id_operator)));
        assertEquals("89860312345678901234", text(net, R.id.id_iccid));
        assertEquals(net.getString(R.string.mbnet_serv_available), text(net, R.id.id_serv_status));
        assertEquals(net.getString(R.string.mbnet_sim_normal), text(net, R.id.id_sim_status));
        assertEquals("4", text(net, R.id.id_signal_level));
        // The page's save button starts the recharge web page.
        assertTrue(net.findViewById(R.id.btn_save).isEnabled());
        net.findViewById(R.id.btn_save).performClick();
        Intent web = startedBy(net, HelpPageWebViewActivity.class);
        // The recharge URL is passed to the help web page as the ARG_URL extra.
        assertEquals("http://wx.88iot.net?iccid=8986031234567890123", web.getStringExtra("ARG_URL"));
    }

    /** Bob's phone showing his QR code (made with zxing) as a picture file: what the scanner sees. */
    static File qrPicture(String text) throws Exception {
        // A 240 by 240 module matrix; each set module is painted black (0) and every other pixel
        // white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        // Temporary PNG, deleted when the JVM exits.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** The text of the QR code in a picture, seen with a white margin around it (as on a screen). */
    static String decode(Bitmap b) throws Exception {
        // Copies the bitmap into a larger white buffer with a 20-pixel margin, because the reader
        // needs a light border around the code. Example: a 240x240 bitmap gives pw = 280 and a
        // 280x280 buffer; the copy starts at offset 20*280+20 = 5620 with a stride of 280.
        int w = b.getWidth(), h = b.getHeight(), pad = 20, pw = w + 2 * pad;
        int[] px = new int[pw * (h + 2 * pad)];
        // Opaque white, so the margin reads as background.
        Arrays.fill(px, 0xFFFFFFFF);
        b.getPixels(px, pad * pw + pad, pw, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(pw, h + 2 * pad, px)))).getText();
    }

    /** Accounts the cloud server shares the camera with. */
    List<String> sharedWith() {
        List<String> out = new ArrayList<>();
        // Scans the cloud state's bindings for this camera; a binding flagged "0" is a share,
        // while the owner's own binding does not count, as the empty list after removing the last
        // share shows.
        for (Object b : JSON.parseObject(cloud.state()).getJSONArray("bindings")) {
            JSONObject j = (JSONObject) b;
            if (GID.equals(j.getString("devno")) && "0".equals(j.getString("ownerflag"))) out.add(j.getString("ua"));
        }
        return out;
    }

    /** Add, then the scan screen's button to type the id instead. */
    QRActivity typeId(DeviceSharingManageActivity share, String user) {
        // The toolbar's right icon opens the scanner; its input button then asks for the id as
        // text instead of a scan.
        share.findViewById(R.id.main_toolbar_iv_right).performClick();
        QRActivity scan = go(share, QRActivity.class);
        click(scan.getWindow().getDecorView(), scan.getString(cn.bertsir.zbar.R.string.zbar_input));
        AlertDialog id = dialog("the id");
        find(id.getWindow().getDecorView(), EditText.class, v -> true).setText(user);
        id.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns the scanner so callers can check that it closed after the id was handled.
        return scan;
    }

    /** The device list (Home tab) of the logged-in account. */
    HomeActivity home() {
        // Home opens with an empty intent; the share button exists only once the device list is
        // shown.
        HomeActivity home = open(HomeActivity.class, new Intent());
        waitFor("the device list", () -> home.findViewById(R.id.btn_share) != null);
        return home;
    }

    @Test
    public void shareTheCameraByScanningAQrCodeOrTypingTheId() throws Exception {
        login(CAPS);
        cloud.createAccount("bob", "b0b", "q", "a");
        cloud.createAccount("carol", "c4r0l", "q", "a");
        HomeActivity home = home();
        home.findViewById(R.id.btn_share).performClick();
        DeviceSharingManageActivity share = go(home, DeviceSharingManageActivity.class);
        // The empty view shows that no one has a share yet.
        waitFor("the share list", () -> share.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // Points QRActivity.FRAME_PROPERTY at the picture for the scan screen to read; finally
        // clears it so later scans do not pick it up.
        System.setProperty(QRActivity.FRAME_PROPERTY, qrPicture("bob").getPath());
        try {
            share.findViewById(R.id.main_toolbar_iv_right).performClick();
            QRActivity scan = go(share, QRActivity.class);
            // The scanned name is added through the cloud and appears as a row; the scanner then
            // finishes itself.
            waitFor("bob in the list", () -> row(share, "bob") != null);
            assertTrue(scan.isFinishing());
        } finally {
            System.clearProperty(QRActivity.FRAME_PROPERTY);
        }

        QRActivity scan = typeId(share, "carol");
        waitFor("carol in the list", () -> row(share, "carol") != null);
        assertTrue(scan.isFinishing());
        // Both accounts are shared in the order they were added.
        assertEquals(Arrays.asList("bob", "carol"), sharedWith());

        // Clears earlier events so the await below matches the second account's login, not the
        // first one.
        events.clear();
        LTUserClient.getInstance().LoginAccount("bob", "b0b", false, -1);
        assertTrue(((EventMsg.SuccessOrNot) await(8194)._msg_body).result);
        // Logged in as the second account, the camera shows up marked as shared by another
        // account.
        assertTrue(DeviceManager.getInstance().findDeviceFromUid(GID).sharedByOther);
    }

    @Test
    public void myQrCodeHoldsTheLoginNameAndIsSavedAsPng() throws Exception {
        login(CAPS);
        HomeActivity home = home();
        row(home, R.string.my_qr_code).performClick();
        ReceiveDeviceActivity mine = go(home, ReceiveDeviceActivity.class);
        ImageView qr = mine.findViewById(R.id.qr_show_view);
        // The code shown on the page decodes to the logged-in account's name.
        assertEquals("alice", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        // Registers a resolver entry for an image ACTION_SEND intent, so the package manager
        // reports an app that can take the picture.
        Shadows.shadowOf(mine.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo()); // an app that takes pictures
        mine.findViewById(R.id.btn_receive).performClick();
        // The page writes the code as MyQrCode.png in the app directory under the first storage
        // root.
        File png = new File(GlobalData.storage_dir0 + P2PDefines.APP_DIR + "/MyQrCode.png");
        assertEquals("alice", decode(BitmapFactory.decodeFile(png.getPath())));
        Intent sent = null;
        // Takes the first started intent found among the open screens, in the order they were
        // opened.
        for (ActivityController<?> c : opened) if (sent == null) sent = Shadows.shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(png), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToAnUnknownAccountFailsAndAShareIsRemoved() {
        login(CAPS);
        cloud.createAccount("bob", "b0b", "q", "a");
        // Shares with the second account straight through the client before the page opens; event
        // 8217 must report "1".
        LTUserClient.getInstance().AddNewSharingUser("bob", DeviceManager.getInstance().findDeviceFromUid(GID)); // shared before
        assertEquals("1", ((LTSimpleResultResponseModel) await(8217)._msg_body).getRe());
        DeviceSharingManageActivity share = open(DeviceSharingManageActivity.class, new Intent().putExtra("ARG_GID", GID));
        waitFor("bob in the list", () -> row(share, "bob") != null);

        // Typing an account the cloud does not know gives a failure alert; the page stays open and
        // the share list is unchanged.
        typeId(share, "nobody");
        assertEquals(share.getString(R.string.add_sharing_user_fail), ok());
        assertFalse(share.isFinishing());
        assertEquals(Arrays.asList("bob"), sharedWith());

        // The row's right icon removes that share; the list then goes empty and the cloud keeps no
        // share for the camera.
        item(share, "bob").getIvRightIcon().performClick();
        waitFor("an empty list", () -> share.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertNull(row(share, "bob"));
        assertTrue(sharedWith().isEmpty());
    }
}
