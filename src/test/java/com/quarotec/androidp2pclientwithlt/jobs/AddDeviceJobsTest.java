/*
 * Exercises each way of adding a camera: sound-wave Wi-Fi setup, QR scan, LAN search, local mode
 * without an account, the older sound and access-point screens, and the Wi-Fi form's input checks.
 * Tests register accounts and devices in cloud and add SimCamera instances for the app to find and
 * configure. They fake the phone's Wi-Fi with Robolectric shadows, then click through the screens.
 * Each test checks the outcome on the Home list, in the cloud's JSON bindings, in the local
 * database or in the camera's settings. The default time zone and the QR frame property, which
 * some tests change, are put back after each test.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarotec.androidp2pclientwithlt.AddNewRoomActivity;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevFinalActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.BindDevNavActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.ConnectPowerActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.LanSearchP2pDevsActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.VoiceCfgActivity;
import com.quarotec.androidp2pclientwithlt.BindDevice.WifiInfoInputActivity;
import com.quarotec.androidp2pclientwithlt.BindDeviceLastStepActivity;
import com.quarotec.androidp2pclientwithlt.BindDeviceStartActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.WifiCfgFinalActivity;
import com.quarotec.androidp2pclientwithlt.WifiCfgInputInfoActivity;
import com.quarotec.androidp2pclientwithlt.WifiCfgResetTipActivity;
import com.quarotec.androidp2pclientwithlt.WifiCfgTypeSelectActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import camsim.SimCamera;
import cn.bertsir.zbar.QRActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The add-device jobs against the cloud server stand-in and the simulated cameras. */
public class AddDeviceJobsTest extends AppTest {
    /**
     * The default zone is captured when the test instance is created, so restore() can put it back
     * after a test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // scan() sets this property to a picture file. Clearing it keeps it from reaching the next
        // test.
        System.clearProperty(QRActivity.FRAME_PROPERTY);
    }

    // ------------------------------------------------------------------ sound-wave setup

    @Test
    public void soundWaveSetupBindsTheCameraThatJoinedTheWifi() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));   // -05:00 with summer time
        account();
        cloud.addKnownDevice("NEW1");
        // The simulated camera is registered with admin/123456. After setup, its wifiJoined and
        // wifiPassword must echo what was typed on the phone.
        SimCamera cam = SimCamera.add("NEW1", "admin", "123456").waitForWifi();
        phoneOnWifi("HomeNet");
        HomeActivity home = login();
        home.findViewById(R.id.main_toolbar_iv_right).performClick();      // "+"
        // Runs a second of the main looper so the work the toolbar tap posted finishes before the
        // nav screen is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        BindDevNavActivity nav = next(home, BindDevNavActivity.class);
        // Menu row tags: 1 opens the Wi-Fi form, 2 the LAN search and 3 the QR scan, as used in
        // the helpers below.
        row(nav, 1);
        WifiInfoInputActivity wifi = next(nav, WifiInfoInputActivity.class);
        // The SSID is prefilled from the WifiInfo that phoneOnWifi installed.
        assertEquals("HomeNet", field(wifi, R.id.et_wifi_ssid).getInputString());
        field(wifi, R.id.et_wifi_password).setContent("secret-pw1");
        wifi.findViewById(R.id.btn_next).performClick();
        ConnectPowerActivity power = next(wifi, ConnectPowerActivity.class);
        power.findViewById(R.id.btn_next).performClick();
        VoiceCfgActivity voice = next(power, VoiceCfgActivity.class);
        // Waits until at least six messages with code 65797 have arrived before tapping Next.
        waitFor("countdown", () -> count(65797) >= 6);
        voice.findViewById(R.id.btn_next).performClick();

        await(65798);                                                    // the new camera, set up
        ShadowLooper.idleMainLooper();
        assertEquals("HomeNet", cam.wifiJoined());
        assertEquals("secret-pw1", cam.wifiPassword());
        // The regex cuts the UtcTime value out of the camera's time setting. It must be within 30
        // s of the phone clock in seconds.
        long utc = Long.parseLong(cam.timeSet().replaceAll(".*UtcTime=\"(\\d+)\".*", "$1"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - utc) < 30);
        // New York is five hours behind UTC in winter, so the offset goes out as -300 minutes.
        // Daylight saving is sent as enabled with a 60-minute shift.
        assertTrue(cam.timeSet().contains("TimeZone=\"-300\""));
        assertTrue(cam.setting(202).contains("DSTEnable=\"1\""));
        assertTrue(cam.setting(202).contains("DSTOffset=\"60\""));

        BindDevFinalActivity fin = next(voice, BindDevFinalActivity.class);
        // After sound setup the user field is hidden, whereas the QR path shows admin and 123456
        // filled in.
        assertEquals(View.GONE, fin.findViewById(R.id.et_dev_user).getVisibility());
        field(fin, R.id.et_dev_name).setContent("Nursery");
        bindAndReturnHome(fin, "NEW1", "Nursery");
    }

    // ------------------------------------------------------------------ QR code scan

    @Test
    public void scanningTheCameraQrCodeBindsIt() throws Exception {
        account();
        cloud.addKnownDevice("QR1");
        SimCamera.add("QR1", "admin", "123456");
        phoneOnWifi("HomeNet");
        loggedIn();
        BindDevFinalActivity fin = scan("QR1");
        // The QR code holds only the id QR1, yet the form shows the user and password the camera
        // was added with.
        assertEquals("admin", field(fin, R.id.et_dev_user).getInputString());
        assertEquals("123456", field(fin, R.id.et_dev_pwd).getInputString());
        field(fin, R.id.et_dev_name).setContent("Garage");
        bindAndReturnHome(fin, "QR1", "Garage");
    }

    @Test
    public void unknownAndBoundBeforeCamerasShowTheCodesMessages() throws Exception {
        account();
        cloud.createAccount("bob", "pw", "q", "a");
        // BOB1 is bound to another account and MINE1 already to alice; NOSUCH1 is not registered
        // at all.
        cloud.bindDevice("bob", "BOB1", "Shed-", "admin", "123456");
        cloud.bindDevice("alice", "MINE1", "Hall-", "admin", "123456");
        phoneOnWifi("HomeNet");
        loggedIn();

        // Each message is built from resources: bind_fail, a space, the reason, err_show_gid, then
        // the id.
        assertEquals(str(R.string.bind_fail) + " " + str(R.string.err_device_not_exist) + str(R.string.err_show_gid) + "NOSUCH1",
                bindMessage(scan("NOSUCH1")));
        assertEquals(str(R.string.bind_fail) + " " + str(R.string.err_device_binded_before) + str(R.string.err_show_gid) + "BOB1",
                bindMessage(scan("BOB1")));
        // A camera already bound to the same account gets bind_before alone.
        assertEquals(str(R.string.bind_before), bindMessage(scan("MINE1")));
        // The failed attempts leave the bindings untouched: BOB1 is still under bob, and NOSUCH1
        // has none.
        assertEquals("bob", binding("BOB1", "bob").getString("ua"));
        assertEquals(null, binding("NOSUCH1", "alice"));
    }

    @Test
    public void bindFormRejectsAnEmptyOrReservedName() throws Exception {
        account();
        cloud.addKnownDevice("QR1");
        phoneOnWifi("HomeNet");
        BindDevFinalActivity fin = scan("QR1");
        // An empty name is tapped first; only the refusal of the second name has its toast
        // checked.
        field(fin, R.id.et_dev_name).setContent("");
        fin.findViewById(R.id.btn_bind_device).performClick();
        // Front-door contains a hyphen, the character that joins name and room in devname, and the
        // form refuses it with tip_charactor_reserve.
        field(fin, R.id.et_dev_name).setContent("Front-door");
        fin.findViewById(R.id.btn_bind_device).performClick();
        assertEquals(str(R.string.tip_charactor_reserve), toast());
        // Half a second of real time, then the main looper, gives any late request a chance to
        // appear before code 8197 is counted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(8197));
        assertEquals(null, binding("QR1", "alice"));
    }

    // ------------------------------------------------------------------ camera found on the LAN

    @Test
    public void cameraFoundOnTheLanIsBound() {
        account();
        cloud.addKnownDevice("LAN10001");
        SimCamera.add("LAN10001", "admin", "lanpw1");
        phoneOnWifi("HomeNet");
        loggedIn();
        BindDevFinalActivity fin = lanPick("LAN10001");
        // The camera picked from the LAN search brings its own password lanpw1 into the form.
        assertEquals("lanpw1", field(fin, R.id.et_dev_pwd).getInputString());
        field(fin, R.id.et_dev_name).setContent("Porch");
        bindAndReturnHome(fin, "LAN10001", "Porch");
    }

    @Test
    public void inLocalModeTheCameraGoesIntoTheDatabase() {
        agreedEarlier();
        SimCamera.add("LAN10001", "admin", "lanpw1");
        // No account and last_login_type -1: the bind below must end up as a row in
        // lt_device_local, not in the cloud.
        GlobalData.last_login_type = -1;
        BindDevFinalActivity fin = lanPick("LAN10001");
        field(fin, R.id.et_dev_name).setContent("Porch");
        fin.findViewById(R.id.btn_bind_device).performClick();
        HomeActivity home = next(fin, HomeActivity.class);
        // A new DBService on the same application reads what the bind wrote.
        DBService db = new DBService(P2PApplication.getInstance());
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        db.queryDevice(rows, "select * from lt_device_local", null);
        db.close();
        assertEquals(1, rows.size());
        assertEquals("LAN10001", rows.get(0).get("_gid"));
        assertEquals("Porch", rows.get(0).get("_name"));
        assertEquals("lanpw1", rows.get(0).get("_passwd"));
        ListView list = home.findViewById(R.id.lv_deviceList);
        // The Home list shows the local row's name as the first item's title.
        assertEquals("Porch", ((DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(0)).title);
    }

    // ------------------------------------------------------------------ older setup screens

    @Test
    public void oldSoundSetupFromItsStartScreen() throws Exception {
        Application app = P2PApplication.getInstance();
        for (Class<?> c : new Class<?>[]{BindDeviceStartActivity.class, WifiCfgTypeSelectActivity.class, WifiCfgInputInfoActivity.class,
                WifiCfgResetTipActivity.class, WifiCfgFinalActivity.class, BindDeviceLastStepActivity.class, AddNewRoomActivity.class}) {
            // getActivityInfo throws NameNotFoundException for a component the manifest lacks, so
            // the loop fails unless every older screen is registered.
            app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0);        // registered
        }
        account();
        cloud.addKnownDevice("OLD10001");
        SimCamera cam = SimCamera.add("OLD10001", "admin", "123456").waitForWifi();
        phoneOnWifi("HomeNet");
        loggedIn();
        BindDeviceStartActivity startScreen = start(BindDeviceStartActivity.class, new Intent());
        // Row tag 1 on the old start screen leads to WifiCfgInputInfoActivity.
        row(startScreen, 1);
        WifiCfgInputInfoActivity input = next(startScreen, WifiCfgInputInfoActivity.class);
        assertEquals("HomeNet", field(input, R.id.et_wifi_ssid).getInputString());
        field(input, R.id.et_wifi_password).setContent("secret-pw1");
        input.findViewById(R.id.btn_voice_config).performClick();
        WifiCfgResetTipActivity tip = next(input, WifiCfgResetTipActivity.class);
        tip.findViewById(R.id.btn_next).performClick();
        WifiCfgFinalActivity fin = next(tip, WifiCfgFinalActivity.class);
        ListView found = fin.findViewById(R.id.id_lan_device_listview);
        // The final screen's list gets its one row once the camera has joined HomeNet and is found
        // on the LAN.
        waitFor("camera on the Wi-Fi", () -> found.getAdapter().getCount() == 1);
        assertEquals("HomeNet", cam.wifiJoined());
        // Waits for a message with code 36865 before the found row is tapped.
        await(36865);
        // The row's child with tag 0 is what picks the camera and opens the bind screen.
        found.getAdapter().getView(0, null, found).findViewWithTag(0).performClick();
        BindDevFinalActivity bind = next(fin, BindDevFinalActivity.class);
        field(bind, R.id.et_dev_name).setContent("Study");
        bindAndReturnHome(bind, "OLD10001", "Study");
    }

    @Test
    public void oldApSetupWithANewRoom() throws Exception {
        GlobalData.groupOpen = true;                 // the room field the code keeps switched off
        try {
            account();
            cloud.addKnownDevice("AP100001");
            SimCamera cam = SimCamera.add("AP100001", "admin", "123456").waitForWifi().hotspot(true);
            phoneOnWifi("AC18_0001");                // the camera's own hotspot
            GlobalData.wificfg_wifi_ssid = "HomeNet";   // as entered on the Wi-Fi screen before
            GlobalData.wificfg_wifi_password = "secret-pw1";
            loggedIn();
            WifiCfgTypeSelectActivity select = start(WifiCfgTypeSelectActivity.class, new Intent());
            select.findViewById(R.id.btn_ap_cfg_start).performClick();
            WifiCfgResetTipActivity tip = next(select, WifiCfgResetTipActivity.class);
            // Resets the recorded dialogs so awaitDialog below returns the name dialog this tap
            // opens.
            ShadowAlertDialog.reset();
            tip.findViewById(R.id.btn_next).performClick();
            // Porch is typed as the camera's name; the camera's setting 501 must contain it after
            // setup.
            DeviceListJobsTest.type(DeviceListJobsTest.awaitDialog(), "Porch");
            for (int i = 0; i < 50; i++) {                                      // the 5 s LAN search
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(true, await(24578)._msg_body);                       // set up
            ShadowLooper.idleMainLooper();
            assertEquals("HomeNet", cam.wifiJoined());
            assertTrue(cam.setting(501).contains("Porch"));
            BindDeviceLastStepActivity last = next(tip, BindDeviceLastStepActivity.class);
            // The phone goes back to HomeNet before the bind step talks to the server.
            phoneOnWifi("HomeNet");

            ((SjLineEdit) last.findViewById(R.id.et_area)).getInputEdit().performClick();
            // Tapping the area field starts a screen for a result. The test takes that intent from
            // the shadow and starts AddNewRoomActivity with it by hand.
            Intent asked = Shadows.shadowOf(last).getNextStartedActivity();
            AddNewRoomActivity room = start(AddNewRoomActivity.class, asked);
            ShadowAlertDialog.reset();
            ((ViewGroup) room.findViewById(R.id.room_name_container)).findViewWithTag(1).performClick();
            // Tag 1 in room_name_container opens a name dialog, and Garden becomes the new room.
            DeviceListJobsTest.type(DeviceListJobsTest.awaitDialog(), "Garden");
            GridView icons = room.findViewById(R.id.icon_list_grid);
            // Selects the icon at grid position 2.
            icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
            room.findViewById(R.id.main_toolbar_iv_right).performClick();
            assertTrue(room.isFinishing());
            // The room screen's result is fed back to the bind screen, which must then show Garden
            // in its area field.
            Shadows.shadowOf(last).receiveResult(asked, Shadows.shadowOf(room).getResultCode(), Shadows.shadowOf(room).getResultIntent());
            assertEquals("Garden", field(last, R.id.et_area).getInputString());

            last.findViewById(R.id.btn_bind_device).performClick();
            await(8199);
            // Waits until the binding's openkey starts with 2S. devname then joins camera and room
            // with a hyphen: Porch and Garden give Porch-Garden.
            waitFor("edited", () -> binding("AP100001", "alice").getString("openkey").startsWith("2S"));
            assertEquals("Porch-Garden", binding("AP100001", "alice").getString("devname"));
            AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(str(R.string.bind_success), Shadows.shadowOf(ok).getMessage().toString());
            ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            HomeActivity home = next(last, HomeActivity.class);
            ListView list = home.findViewById(R.id.lv_deviceList);
            waitFor("camera on Home", () -> list.getAdapter().getCount() == 1);
            assertEquals("AP100001", ((DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(0)).uid);
        } finally {
            // groupOpen is static, so it is reset in finally even when an assertion fails, leaving
            // it off for later tests.
            GlobalData.groupOpen = false;
        }
    }

    // ------------------------------------------------------------------ error paths of the Wi-Fi form

    @Test
    public void wifiFormNeedsAnSsidAndAPasswordOfEightCharacters() {
        account();
        phoneOnWifi("HomeNet");
        // Denying fine location overrides the grant phoneOnWifi just gave, which leaves the SSID
        // field empty.
        Shadows.shadowOf(P2PApplication.getInstance()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GlobalData.wifi_config_type = 1;
        // The stored password starts empty. It must still be empty at the end, since neither
        // attempt gets past the form.
        GlobalData.wificfg_wifi_password = "";
        WifiInfoInputActivity wifi = start(WifiInfoInputActivity.class, new Intent());
        assertEquals("", field(wifi, R.id.et_wifi_ssid).getInputString());     // hidden without location permission
        field(wifi, R.id.et_wifi_password).setContent("secret-pw1");
        // The first Next has a valid password but no SSID and must not move on.
        wifi.findViewById(R.id.btn_next).performClick();
        field(wifi, R.id.et_wifi_ssid).setContent("HomeNet");
        // short has five characters, below the eight the form needs, and gets the
        // tip_input_wifi_pwd toast.
        field(wifi, R.id.et_wifi_password).setContent("short");
        wifi.findViewById(R.id.btn_next).performClick();
        assertEquals(str(R.string.tip_input_wifi_pwd), toast());
        // Drains every started intent and fails if any of them opened ConnectPowerActivity.
        for (Intent i; (i = Shadows.shadowOf(wifi).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(ConnectPowerActivity.class.getName()));
        }
        assertEquals("", GlobalData.wificfg_wifi_password);
    }

    // ------------------------------------------------------------------ helpers

    /** From the add-device menu, the QR scan of a picture that holds this id, to the bind screen. */
    private BindDevFinalActivity scan(String gid) throws Exception {
        File png = File.createTempFile("qrcode", ".png");
        // The id is encoded as a 240x240 QR matrix, drawn into a PNG, and its path handed to
        // QRActivity through FRAME_PROPERTY so the scanner reads that picture.
        BitMatrix m = new QRCodeWriter().encode(gid, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        // Set bits become black pixels (0) and clear bits white ones (0xffffff).
        for (int x = 0; x < 240; x++) for (int y = 0; y < 240; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        ImageIO.write(img, "png", png);
        System.setProperty(QRActivity.FRAME_PROPERTY, png.getPath());
        BindDevNavActivity nav = start(BindDevNavActivity.class, new Intent());
        row(nav, 3);
        QRActivity qr = next(nav, QRActivity.class);
        // QRActivity finishes once it has read the code; the bind screen is looked up after that.
        waitFor("code read", () -> qr.isFinishing());
        return next(qr, BindDevFinalActivity.class);
    }

    /** Taps Bind and reads the message the bind screen shows. */
    private static String bindMessage(BindDevFinalActivity fin) {
        // Resets the recorded dialogs so awaitDialog returns the one this tap produces.
        ShadowAlertDialog.reset();
        fin.findViewById(R.id.btn_bind_device).performClick();
        return Shadows.shadowOf(DeviceListJobsTest.awaitDialog()).getMessage().toString();
    }

    /** From the add-device menu, the LAN search, to the bind screen of the camera found. */
    private BindDevFinalActivity lanPick(String gid) {
        BindDevNavActivity nav = start(BindDevNavActivity.class, new Intent());
        row(nav, 2);
        LanSearchP2pDevsActivity lan = next(nav, LanSearchP2pDevsActivity.class);
        ListView found = lan.findViewById(R.id.id_lan_device_listview);
        waitFor("camera found", () -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewWithTag(0).performClick();
        BindDevFinalActivity fin = next(lan, BindDevFinalActivity.class);
        // The bind screen must receive the picked camera's id in ARG_BIND_GID.
        assertEquals(gid, fin.getIntent().getStringExtra(BindDevFinalActivity.ARG_BIND_GID));
        return fin;
    }

    private void account() {
        agreedEarlier();
        // Every test here uses this one account with password pw1234.
        cloud.createAccount("alice", "pw1234", "q", "a");
    }

    /** As LoginActivity does: the login, then the Home screen. */
    private HomeActivity login() {
        loggedIn();
        return start(HomeActivity.class, new Intent());
    }

    private void loggedIn() {
        // Logs in straight through LTUserClient without the login screen, then waits for a message
        // with code 8194.
        LTUserClient.getInstance().LoginAccount("alice", "pw1234", false, -1);
        await(8194);
    }

    /** Taps Bind, OK on the success dialog, and finds the camera on Home and on the server. */
    private void bindAndReturnHome(Activity fin, String gid, String name) {
        ShadowAlertDialog.reset();
        fin.findViewById(R.id.btn_bind_device).performClick();
        AlertDialog ok = DeviceListJobsTest.awaitDialog();
        assertEquals(str(R.string.bind_success), Shadows.shadowOf(ok).getMessage().toString());
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        HomeActivity home = next(fin, HomeActivity.class);
        ListView list = home.findViewById(R.id.lv_deviceList);
        // Waits until the Home list holds exactly one camera and its uid is this id.
        waitFor("camera on Home", () -> list.getAdapter().getCount() == 1
                && ((DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(0)).uid.equals(gid));
        assertEquals(name, ((DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(0)).title);
        // With no room chosen, the server's devname is the name plus a trailing hyphen: Garage
        // becomes Garage-.
        assertEquals(name + "-", binding(gid, "alice").getString("devname"));
    }

    /** The phone is on this Wi-Fi, and the app may read its name. */
    private static void phoneOnWifi(String ssid) {
        Application app = P2PApplication.getInstance();
        // The active network is reported as connected Wi-Fi, and WifiManager returns this SSID.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Fine location and camera are granted, which the Wi-Fi form and the QR scan need in these
        // tests.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /** Taps the row of the add-device menu with this tag. */
    private static void row(Activity a, int tag) {
        ((ViewGroup) a.findViewById(R.id.id_add_net_item_root)).findViewWithTag(tag).performClick();
        // Runs what the tap posted before the next screen is looked up.
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast (the app's toast helper shows it from the main looper). */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        // Without plain toast text, it falls back to the toast's view: the view itself if it is a
        // TextView, else its android.R.id.message child. It returns null when no toast exists.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        TextView t = v instanceof TextView ? (TextView) v : v == null ? null : v.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    private static SjLineEdit field(Activity a, int id) {
        return a.findViewById(id);
    }

    private long count(int code) {
        // Counts the received messages in events whose type equals this code.
        return events.stream().filter(m -> m._msg_type == code).count();
    }

    private JSONObject binding(String gid, String user) {
        // Searches the bindings array of the cloud state for this device and user pair. It returns
        // null when none exists, which the failed binds expect.
        for (Object b : JSON.parseObject(cloud.state()).getJSONArray("bindings")) {
            JSONObject o = (JSONObject) b;
            if (o.getString("devno").equals(gid) && o.getString("ua").equals(user)) return o;
        }
        return null;
    }

    private static String str(int id) {
        // Delegates to DeviceListJobsTest so both test classes resolve strings the same way.
        return DeviceListJobsTest.str(id);
    }
}
