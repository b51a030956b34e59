/*
 * Drives app-level screens through Robolectric: language choice with a simulated process restart,
 * feedback mail to a local SMTP server, help and about pages, the UDP relay switch, and moving a
 * device into a new room on the simulated cloud. Tests share static state, namely the GlobalData
 * flags, the default Locale and system properties; the @After hook resets the locale and two
 * flags, and the feedback test clears its properties in a finally block. A restart is modelled by
 * checking that the process was killed and running P2PApplication.onCreate again, after which
 * stored settings must be read afresh. Private helpers open screens from Home's Mine tab or from
 * Tools, confirm dialogs and gather shown texts.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.os.Process;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.quarotec.androidp2pclientwithlt.AboutActivity;
import com.quarotec.androidp2pclientwithlt.AddNewRoomActivity;
import com.quarotec.androidp2pclientwithlt.AlarmSettingsActivity;
import com.quarotec.androidp2pclientwithlt.AdvancedAppSettingActivity;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.ManageDeviceInRoomActivity;
import com.quarotec.androidp2pclientwithlt.ManageRoomsListActivity;
import com.quarotec.androidp2pclientwithlt.UserAnounceActivity;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.suke.widget.SwitchButton;
import com.quarotec.androidp2pclientwithlt.FeedbackActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LangSelectListActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pRealplayActivity2;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.SplashScreenActivity;
import com.quarotec.androidp2pclientwithlt.ToolsListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import camsim.SimCamera;
import standin.SmtpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App settings jobs: app settings, feedback, help, about, relay mode, rooms (the app's upgrade: UpgradeJobsTest). */
public class AppSettingsJobsTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, so this holds the default locale from before the
     * test ran.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void agreed() {
        agreedEarlier();
        // initSDK ran for an earlier test's Application: bind its per-Application parts to this one
        com.blankj.utilcode.util.Utils.init(P2PApplication.getInstance());
    }

    /**
     * Puts back the default locale captured at construction, the developer-mode flag the About and
     * relay tests set, and the relay flag the relay test turns on.
     */
    @After
    public void restore() {
        Locale.setDefault(locale);
        GlobalData.developMode = false;
        GlobalData.isUDPRelayModeOpen = false;
    }

    /**
     * Presses the positive button of the newest dialog; callers check its effects.
     */
    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("dialog", () -> true);
    }

    /**
     * Tools → language → the row at this position, restart accepted; then the app starts again: the login
     * button, the Files tab of Home and its Mine row "About" read these. Returns what the P2P live view
     * and the alarm settings show.
     */
    private static Set<String> chooseLanguageAndRestart(int position, String login, String filesTab, String about) {
        // Tools is built afresh on each call; its view tagged 3 opens the language list.
        ToolsListActivity tools = Robolectric.setupActivity(ToolsListActivity.class);
        tools.getWindow().getDecorView().findViewWithTag(3).performClick();
        LangSelectListActivity lang = next(tools, LangSelectListActivity.class);
        ListView lv = lang.findViewById(R.id.lv_settingItemList);
        // Clicks the list row at this position; the callers use 0 for the system language and 1 to
        // 5 for the fixed languages whose words they pass.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        // Cleared first so wasKilled below can only see the kill caused by accepting the restart
        // prompt.
        ShadowProcess.clearKilledProcesses();
        ok();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        P2PApplication.getInstance().onCreate(); // the process starts again
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        LoginActivity loginScreen = next(splash, LoginActivity.class);
        assertEquals(login, ((Button) loginScreen.findViewById(R.id.btn_login)).getText().toString());
        // Cleared before Home is built, the same step fromMine takes.
        GlobalData.last_login_type = -1;
        View home = Robolectric.setupActivity(HomeActivity.class).getWindow().getDecorView();
        for (String text : new String[]{filesTab, about}) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches on lower-cased substrings, so the next line demands an
            // exact, case-sensitive match among the hits.
            home.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(text, found.stream().anyMatch(v -> text.contentEquals(((TextView) v).getText())));
        }
        // Texts of the SD playback live view and the alarm settings screen, collected into one set
        // so languages can be compared.
        Set<String> shown = new HashSet<>();
        texts(start(LTP2pRealplayActivity2.class, PlaybackJobsTest.sdPlayback()).getWindow().getDecorView(), shown);
        texts(start(AlarmSettingsActivity.class, new Intent()).getWindow().getDecorView(), shown);
        return shown;
    }

    /** The texts and hints of the views under root. */
    private static void texts(View root, Set<String> into) {
        // collect, from the base class, gathers the TextViews under root; buttons and edit fields
        // are TextViews too, so their labels and hints count.
        List<View> views = new ArrayList<>();
        collect(root, v -> v instanceof TextView, views);
        for (View v : views) {
            into.add(((TextView) v).getText().toString());
            // A hint is added only when set, so a view without one adds just its text.
            if (((TextView) v).getHint() != null) into.add(((TextView) v).getHint().toString());
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN") // the phone's language
    public void changeLanguage_storedAndReadAtStart() {
        // Each call switches language and restarts; the four translated runs come first, then
        // English, then position 0 to follow the phone's zh-rCN again.
        List<Set<String>> translated = Arrays.asList(chooseLanguageAndRestart(2, "登录", "文件", "关于"),
                chooseLanguageAndRestart(3, "Anmelden", "Dateien", "Über"),
                chooseLanguageAndRestart(4, "ログイン", "ファイル", "アプリについて"),
                chooseLanguageAndRestart(5, "Accedi", "File", "Informazioni"));
        // English gives the reference set; the listed texts show it came from the English
        // resources.
        Set<String> english = chooseLanguageAndRestart(1, "Login", "Files", "About");
        assertTrue(english.containsAll(Arrays.asList("Snapshot", "Talk", "Timed out. Tap to try again.", "Vibrate")));
        english.removeAll(Arrays.asList("", "Hall", "PTZ", "HD/SD")); // the device's name and codes
        for (Set<String> shown : translated) {
            // What survives retainAll is an English text shown unchanged in the other language;
            // every translated set must leave none.
            Set<String> left = new HashSet<>(english);
            left.retainAll(shown);
            assertEquals(Collections.emptySet(), left);
        }
        chooseLanguageAndRestart(0, "登录", "文件", "关于"); // follow the system
    }

    /** Home → Mine: the row with this tag, clicked; the screen it opens. */
    private static <T extends android.app.Activity> T fromMine(int tag, Class<T> screen) {
        // Reset before Home is created, as chooseLanguageAndRestart does too.
        GlobalData.last_login_type = -1;
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Mine rows are found by tag: the tests below use 4 for About, 5 for Feedback and 13 for
        // advanced settings.
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return next(home, screen);
    }

    @Test
    public void sendFeedback_emptyIsRefused() throws Exception {
        // The app is pointed at whatever port getPort reports for this server.
        try (SmtpServer smtp = SmtpServer.start(0)) {
            // The app's mail sender reads these properties, so feedback goes to the local server
            // without SSL.
            System.setProperty("app.smtp.host", "127.0.0.1");
            System.setProperty("app.smtp.port", String.valueOf(smtp.getPort()));
            System.setProperty("app.smtp.ssl", "false");
            FeedbackActivity feedback = fromMine(5, FeedbackActivity.class);
            feedback.findViewById(R.id.btn_submit_feedback).performClick(); // nothing typed
            // An empty submit only shows a prompt asking for content with an e-mail address.
            assertEquals(feedback.getString(R.string.tip_feedback_with_email), dialogMessage());
            ((EditText) feedback.findViewById(R.id.et_input_content)).setText("Live view stalls. me@example.org");
            feedback.findViewById(R.id.btn_submit_feedback).performClick();
            // Polls until the newest dialog carries the success message.
            waitFor("sent", () -> feedback.getString(R.string.tip_feed_success).equals(dialogMessage()));
            // Exactly one message arrived, so the refused empty submit sent nothing.
            assertEquals(1, smtp.getMessages().size());
            assertTrue(smtp.getMessages().get(0).text().contains("Live view stalls. me@example.org"));
        } finally {
            // Cleared even when an assertion fails, so later tests do not mail to a closed server.
            System.clearProperty("app.smtp.host");
            System.clearProperty("app.smtp.port");
            System.clearProperty("app.smtp.ssl");
        }
    }

    /**
     * Message of the newest AlertDialog, or null before any was shown; String.valueOf turns a null
     * message into the text "null".
     */
    private static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @Test
    public void readHelpPages() throws Exception {
        // start, from the base class, launches Login with an empty intent.
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.id_view_help_tip).performClick();
        HelpPageWebViewActivity help = next(login, HelpPageWebViewActivity.class);
        assertEquals(help.getString(R.string.help_page), ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        // The WebView shadow only records the URL, so the asset is opened below to prove the page
        // exists.
        String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/HelpHtml/index.html", url);
        help.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }

    @Test
    public void backLeavesAHelpPageStillLoading() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.id_view_help_tip).performClick();
        HelpPageWebViewActivity help = next(login, HelpPageWebViewActivity.class);
        // Back goes straight to onKeyDown right after the page opens, while it is still loading;
        // it must finish the page.
        help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());
    }

    @Test
    public void about_versionAgreementsDeveloperMode() {
        GlobalData.developMode = false;
        // Developer mode is cleared first, so only the logo taps below can turn it on.
        AboutActivity about = fromMine(4, AboutActivity.class);
        assertEquals("Version 1.7.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        about.findViewById(R.id.tv_user_announce).performClick();
        HelpPageWebViewActivity page = next(about, HelpPageWebViewActivity.class);
        assertEquals("file:///android_asset/HelpHtml/user_protocol_en.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Two taps on the logo switch developer mode on and confirm it with a toast.
        about.findViewById(R.id.logoImageView).performClick();
        about.findViewById(R.id.logoImageView).performClick();
        assertTrue(GlobalData.developMode);
        assertEquals(about.getString(R.string.developModeOpen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void udpRelayMode() {
        // Set before Home is built, for the advanced settings row tagged 13.
        GlobalData.developMode = true;
        AdvancedAppSettingActivity advanced = fromMine(13, AdvancedAppSettingActivity.class);
        SwitchButton relay = advanced.findViewById(R.id.sb_udp_relay);
        assertFalse(relay.isChecked());
        // tap drives the switch through touch events and then lets its animation run.
        tap(relay);
        assertTrue(relay.isChecked());
        // One tap both stores the choice in the app config and sets the global flag.
        assertTrue(PreferencesStore.GetAppConfig(advanced).isUdpRelayMode);
        assertTrue(GlobalData.isUDPRelayModeOpen);
        // Cleared by hand so the next assertion passes only if onCreate reads the stored choice
        // back.
        GlobalData.isUDPRelayModeOpen = false;
        P2PApplication.getInstance().onCreate(); // read again at the next start
        assertTrue(GlobalData.isUDPRelayModeOpen);

        // a live view opened afterwards reaches the camera through the relay; switched off, directly
        SimCamera cam = SimCamera.add("CAM1", "admin", "123456");
        start(LTP2pRealplayActivity2.class, PlaybackJobsTest.sdPlayback());
        // The first request carries the relayed mark.
        waitFor("relayed stream", () -> cam.streamsAsked().equals(Arrays.asList("0:1 relayed")));
        // The advanced page is still alive, so the same switch turns relay off.
        tap(relay);
        assertFalse(GlobalData.isUDPRelayModeOpen);
        start(LTP2pRealplayActivity2.class, PlaybackJobsTest.sdPlayback());
        // The request made after switching off has no relayed mark.
        waitFor("direct stream", () -> cam.streamsAsked().equals(Arrays.asList("0:1 relayed", "0:1")));
    }

    private static void tap(View v) {
        // Down then up at (5,5), 50 ms apart: a short tap; obtain takes downTime, eventTime,
        // action, x, y and metaState.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the switch's slide
    }

    @Test
    public void manageRooms() {
        // Account alice with password abc12 and a security question with its answer.
        cloud.createAccount("alice", "abc12", "pet?", "cat");
        for (String gid : new String[]{"ROOMCAM000000001", "ROOMCAM000000002"}) {
            cloud.addKnownDevice(gid);
            // The name uses the id's last character plus -Yard for the second: ROOMCAM000000001
            // becomes Cam1 and ROOMCAM000000002 becomes Cam2-Yard.
            cloud.bindDevice("alice", gid, "Cam" + gid.charAt(15) + (gid.endsWith("2") ? "-Yard" : ""), "admin", "123456");
        }
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, 0);
        // Waits for event 8194, the same code awaited after the refresh login below.
        await(8194);
        ManageRoomsListActivity rooms = Robolectric.setupActivity(ManageRoomsListActivity.class);
        rooms.findViewById(R.id.main_toolbar_iv_right).performClick();
        AddNewRoomActivity add = next(rooms, AddNewRoomActivity.class);
        // The row tagged 1 opens a dialog; find with an always-true filter takes its first
        // EditText.
        add.getWindow().getDecorView().findViewWithTag(1).performClick(); // room name
        find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, e -> true).setText("Garden");
        ok();
        GridView icons = add.findViewById(R.id.icon_list_grid);
        // The icon at position 2 comes back as the device's areaIconIndex 2.
        icons.performItemClick(icons.getAdapter().getView(2, null, icons), 2, 2);
        add.findViewById(R.id.main_toolbar_iv_right).performClick();
        ManageDeviceInRoomActivity inRoom = next(add, ManageDeviceInRoomActivity.class);
        ListView devices = inRoom.findViewById(R.id.lv_deviceList);
        // Event count before the click, so skip(n) searches only events that come after it.
        int n = events.size();
        // Row 1 holds ROOMCAM000000002, as checked below; clicking it moves that device into the
        // room.
        devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 1);
        waitFor("stored", () -> events.stream().skip(n).anyMatch(e -> e._msg_type == 8199));
        String gid = ((ManageDeviceInRoomActivity.DeviceInfo) devices.getAdapter().getItem(1)).gid;

        int m = events.size();
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, 2); // the device list's refresh
        waitFor("refreshed", () -> events.stream().skip(m).anyMatch(e -> e._msg_type == 8194));
        assertEquals("Garden", DeviceManager.getInstance().findDeviceFromUid(gid).areaName);
        assertEquals("ROOMCAM000000002", gid);                               // moved from "Yard"
        // The room part of the cloud name is replaced: Cam2-Yard becomes Cam2-Garden.
        assertTrue(cloud.state().contains("\"devname\":\"Cam2-Garden\""));
        assertEquals(2, DeviceManager.getInstance().findDeviceFromUid(gid).areaIconIndex);
        ManageRoomsListActivity again = Robolectric.setupActivity(ManageRoomsListActivity.class);
        // Row tagged 0 of a fresh room list; exactly one of its devices, the moved one, may be
        // marked as in the room.
        again.getWindow().getDecorView().findViewWithTag(0).performClick();
        ManageDeviceInRoomActivity shown = next(again, ManageDeviceInRoomActivity.class);
        ListView l = shown.findViewById(R.id.lv_deviceList);
        int inside = 0;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            ManageDeviceInRoomActivity.DeviceInfo d = (ManageDeviceInRoomActivity.DeviceInfo) l.getAdapter().getItem(i);
            if (d.isInRoom) {
                inside++;
                assertEquals(gid, d.gid);
            }
        }
        assertEquals(1, inside);
    }

    @Test
    public void userAnounce_olderAgreementScreen() {
        // Built directly rather than reached through the splash screen.
        UserAnounceActivity announce = Robolectric.setupActivity(UserAnounceActivity.class);
        assertEquals("file:///android_asset/HelpHtml/user_announce_en.html",
                shadowOf((WebView) announce.findViewById(R.id.web_view)).getLastLoadedUrl());
        announce.findViewById(R.id.btn_agree).performClick();
        // Agreeing clears the flag that shows the announcement again.
        assertFalse(PreferencesStore.GetAppConfig(announce).isAnouncementWillShow);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // SDKs are ready: login opens
        // The next activity start is recorded on the Application, so the login intent is read
        // there.
        Intent login = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // ARG_FROM names the screen that opened login.
        assertEquals(UserAnounceActivity.class.getName(), login.getStringExtra("ARG_FROM"));
        assertTrue(announce.isFinishing());
    }
}
