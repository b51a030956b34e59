package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LanDeviceManager;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.txt2voicesynthesizer.OnlineText2Voice;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import camsim.SimCamera;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the device settings jobs: a simulated camera in the account's device list, online over
 * P2P (or found on the LAN), and its settings hub (DeviceSettingsActivity) opened with the intent
 * the device row's menu and the live view (or the LAN live view) give it. Pages started from the hub are kept so the test can go back and
 * everything is destroyed at the end.
 */
public abstract class SettingsJobTest extends AppTest {
    /** The camera's account is the app's default LAN account, so the LAN search logs in to it too. */
    protected static final String GID = "SIMSET0001", USER = "admin", PWD = "123456";
    /** A camera with motion and human detection ("md_18x22", "VideoPD"): the P2P fetch asks 802 only with the first, and the hub waits for it. */
    protected static final String CAPS = SimCamera.DEFAULT_CAPABILITIES;
    protected SimCamera cam;
    protected ActivityController<DeviceSettingsActivity> hub;
    private final List<ActivityController<?>> opened = new ArrayList<>();


    /**
     * The camera, with these capabilities, bound to the account that logs in (DeviceManager set up
     * as LoginActivity does, the speech engine as HomeActivity does); online once the P2P client says so.
     */
    protected SimCamera camera(String capabilities) {
        agreedEarlier();
        cam = SimCamera.add(GID, USER, PWD).capabilities(capabilities);
        cloud.createAccount("owner", "owner-pwd", "q", "a");
        cloud.addKnownDevice(GID);
        cloud.bindDevice("owner", GID, "Door", USER, PWD);
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        OnlineText2Voice.getInstance().initEngine(P2PApplication.getInstance());
        LTUserClient.getInstance().LoginAccount("owner", "owner-pwd", false, 0);
        await(8194);
        DeviceManager.Device d = DeviceManager.getInstance().findDeviceFromUid(GID);
        waitFor("camera online", () -> d.loginState == DeviceManager.Device.STATE_DEVICE_ONLINE && d.isCapSet);
        return cam;
    }

    /** The camera on the LAN, found by the LAN search and logged in with the default LAN account. */
    protected SimCamera lanCamera(String capabilities) {
        agreedEarlier();
        cam = SimCamera.add(GID, USER, PWD).capabilities(capabilities);
        LanDeviceManager lan = LanDeviceManager.getInstance();
        lan.lanDeviceList.clear();
        lan.startSearch();
        waitFor("camera found on the LAN", () -> lan.getLanDevice(cam.serial()) != null
                && lan.getLanDevice(cam.serial()).loginState == DeviceManager.Device.STATE_DEVICE_ONLINE
                && lan.getLanDevice(cam.serial()).isCapSet);
        lan.stopSearch();
        return cam;
    }

    /** Opens the settings hub of the LAN camera as its live view (LanDeviceRealplayerActivity) does. */
    protected DeviceSettingsActivity openLanSettings() {
        return openHub(new Intent(P2PApplication.getInstance(), DeviceSettingsActivity.class)
                .putExtra("ARG_LAN_OR_P2P", 1).putExtra("ARG_SERIAL_ID", cam.serial()));
    }

    /** Opens the settings hub as the device row's menu does and waits until it has the camera's values. */
    protected DeviceSettingsActivity openSettings() {
        DeviceManager.Device d = DeviceManager.getInstance().findDeviceFromUid(GID);
        Intent intent = new Intent(P2PApplication.getInstance(), DeviceSettingsActivity.class)
                .putExtra("ARG_LAN_OR_P2P", 0).putExtra("ARG_PLAY_TITLE", d.titleName).putExtra("ARG_SERIAL_ID", d.uid)
                .putExtra("ARG_PLAY_USERNAME", d.username).putExtra("ARG_PLAY_PASSWORD", d.password);
        return openHub(intent);
    }

    protected DeviceSettingsActivity openHub(Intent intent) {
        if (hub != null) close(hub);
        events.clear();
        hub = keep(Robolectric.buildActivity(DeviceSettingsActivity.class, intent).setup());
        assertEquals("settings fetched", Boolean.TRUE, await(12293)._msg_body);
        ShadowLooper.idleMainLooper();
        return hub.get();
    }

    /** The hub's row with this title, or null when the hub hides it. */
    protected SettingsItem row(int titleRes) {
        ViewGroup rows = hub.get().findViewById(R.id.id_settings_group_content);
        String title = hub.get().getString(titleRes);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof SettingsItem && title.equals(text(v, R.id.settings_item_title))) return (SettingsItem) v;
        }
        return null;
    }

    /** The value of the first attribute of this name in the camera's stored setting (GET code), or null. */
    protected String setting(int code, String attr) {
        Matcher m = Pattern.compile("\\b" + attr + "=\"([^\"]*)\"").matcher(cam.setting(code));
        return m.find() ? m.group(1) : null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text of a SjLineEdit field of the page. */
    protected static String field(Activity a, int id) {
        return ((SjLineEdit) a.findViewById(id)).getInputString();
    }

    protected static void type(Activity a, int id, String s) {
        ((SjLineEdit) a.findViewById(id)).getInputEdit().setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the field's text (it opens a menu or a picker). */
    protected static void tapField(Activity a, int id) {
        ((SjLineEdit) a.findViewById(id)).getInputEdit().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Chooses the entry with this text in the dialog shown last (a bottom menu). */
    protected static void choose(String entry) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                t -> entry.equals(t.getText().toString()));
        assertNotNull("menu entry " + entry, v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the alert shown last, or null. */
    protected static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(Shadows.shadowOf(d).getMessage());
    }

    /** Presses OK in the alert shown last. */
    protected static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the wheels of the time picker fragment with this tag (hour, minute, second...) and presses OK. */
    protected static void pickTimes(Activity a, String tag, int... values) {
        ShadowLooper.idleMainLooper();
        AlertDialog d = (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
        List<View> wheels = new ArrayList<>();
        collect(d.getWindow().getDecorView(), v -> v instanceof NumberPicker, wheels);
        for (int i = 0; i < values.length; i++) ((NumberPicker) wheels.get(i)).setValue(values[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger down and up (moving there) at these percentages of the view's size. */
    protected static void touch(View v, int x0, int y0, int x1, int y1) {
        waitFor("view laid out", () -> v.getWidth() > 0 && v.getHeight() > 0);
        float[][] at = {{x0, y0}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = (float) Math.ceil(v.getWidth() * at[i][0] / 100), y = (float) Math.ceil(v.getHeight() * at[i][1] / 100);
            MotionEvent e = MotionEvent.obtain(0, i, actions[i], Math.min(x, v.getWidth() - 1), Math.min(y, v.getHeight() - 1), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Flips a switch as a tap does (without the animation). */
    protected static void flip(Activity a, int id) {
        ((SwitchButton) a.findViewById(id)).toggle(false);
        ShadowLooper.idleMainLooper();
    }

    protected static boolean checked(Activity a, int id) {
        return ((SwitchButton) a.findViewById(id)).isChecked();
    }

    /** The text of the toast shown last (a plain one, or ToastUtils' own view). */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        String s = ShadowToast.getTextOfLatestToast();
        if (t == null || (s != null && !s.isEmpty())) return s;
        View m = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return m instanceof TextView ? ((TextView) m).getText().toString() : null;
    }

    /** Taps the hub's row: the hub goes to the back and the page it starts comes up. */
    protected <T extends Activity> T openRow(int titleRes, Class<T> page) {
        SettingsItem r = row(titleRes);
        assertNotNull("row shown", r);
        r.findViewById(R.id.settings_item_root).performClick();
        hub.pause().stop();
        return open(hub.get(), page);
    }

    /** The intent of the activity the given one started last (by itself or through the application). */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertNotNull("no page started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the page the given activity started last (with its intent). */
    protected <T extends Activity> T open(Activity from, Class<T> page) {
        Intent intent = started(from, page);
        T a = keep(Robolectric.buildActivity(page, intent).setup()).get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The page has closed itself: it goes away and the hub comes to the front again, with the page's result if it set one. */
    protected void backToHub(Activity page) {
        waitFor("page closed", page::isFinishing);
        for (ActivityController<?> c : opened) {
            if (c.get() == page) close(c);
        }
        hub.restart();
        Intent result = Shadows.shadowOf(page).getResultIntent();
        if (result != null) Shadows.shadowOf(hub.get()).receiveResult(page.getIntent(), Shadows.shadowOf(page).getResultCode(), result);
        hub.resume();
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> ActivityController<T> keep(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    private static void close(ActivityController<?> c) {
        if (c.get().isDestroyed()) return;
        try {
            c.pause().stop();
        } catch (RuntimeException alreadyStopped) {
            // paused and stopped before
        }
        c.destroy();
    }

    @After
    public void closePages() {
        for (int i = opened.size() - 1; i >= 0; i--) close(opened.get(i));
    }
}
