/*
 * Runs the app under Robolectric the way a user would, covering cloud plans, the shop's WeChat Pay
 * flow, the reboot offer, the alarm list, alarm settings and alarm pushes. Each test calls home(),
 * which builds a logged-in Home screen over the cloud account and simulated cameras. The test then
 * taps through screens, starting each next activity from the intent Robolectric recorded.
 * Background work is awaited with the inherited waitFor and await, and the main looper is idled so
 * posted UI work lands before the assertions. The screens list and the receiver's static alarm
 * flags and throttle time are state shared across helpers, and closeScreens tears the screens down
 * after every test.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jaldezo.pushserver.PushServer;
import com.quarotec.androidp2pclientwithlt.AlarmListActivity;
import com.quarotec.androidp2pclientwithlt.AlarmSettingsActivity;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.CloudWebViewActivity;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pNVRRealplayActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pRealplayActivity2;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.LTSDCardPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LT_CloudPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.LtAlarmManager;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.deviceSettings.RebootDeviceActivity;
import com.quarotec.androidp2pclientwithlt.wxapi.WXPayEntryActivity;
import com.quarotec.p2pclientwithlt.AliPopupMsgActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import camsim.SimCamera;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud jobs (cloud plans, WeChat Pay, reboot) and alarm jobs (alarms and push) as a user runs them. */
public class CloudAlarmJobsTest extends AppTest {

    // ------------------------------------------------------------------ F: cloud storage

    @Test
    public void cloudTabShowsWhichDevicesHaveAPlan() {
        // The plan is added before home() so the Cloud tab sees it on its first load; the
        // assertion below shows that 30 is the plan's length in days.
        cloud.addCloudPlan("CAM1", 1, 30);
        HomeActivity home = home("CAM1", "CAM2-Yard");
        ListView rows = cloudTab(home, 2);
        // The expiry is read back from the cloud's own state, so the test never computes a date
        // that could differ by a day or a time zone.
        String exptime = JSON.parseObject(cloud.state()).getJSONObject("plans").getJSONObject("CAM1").getString("exptime");
        assertEquals("CAM1", text(rows.getChildAt(0), R.id.tv_cloud_dev_name));
        assertEquals("Alarm recording 30 days, until " + exptime, text(rows.getChildAt(0), R.id.tv_cloud_state));
        // The device manager keeps the plan length as a string, so a number comparison here would
        // fail.
        assertEquals("30", DeviceManager.getInstance().cloudList.get(0).days);
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_cloud_preview).getVisibility());
        assertEquals("CAM2-Yard", text(rows.getChildAt(1), R.id.tv_cloud_dev_name));
        assertEquals("No cloud storage plan", text(rows.getChildAt(1), R.id.tv_cloud_state));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.btn_cloud_preview).getVisibility());

        // The preview button exists only on a row with a plan; on the plan-less row it is GONE, so
        // clicking it there would do nothing.
        rows.getChildAt(0).findViewById(R.id.btn_cloud_preview).performClick();
        // Robolectric does not start activities; it records their intents, and this takes the
        // latest one.
        Intent preview = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LT_CloudPlaybackActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("CAM1", preview.getStringExtra("ARG_GID"));
    }

    /**
     * WeChat cancelling must leave the order unpaid, show no dialog and keep the shop's waiting
     * tip; reloading the Cloud tab afterwards still shows no plan.
     */
    @Test
    public void weChatPayAnswersUnpaidAndTheShopKeepsWaiting() throws Exception {
        HomeActivity home = home("CAM1");
        // Ordering from the only row opens the shop page; payWithWeChat then records an order at
        // the cloud.
        ActivityController<CloudWebViewActivity> shop = orderPlan(cloudTab(home, 1).getChildAt(0));
        payWithWeChat(shop.get());
        JSONObject order = JSON.parseObject(cloud.state()).getJSONArray("orders").getJSONObject(0);
        assertEquals("CAM1", order.getString("devno"));
        assertFalse(order.getBoolean("paid"));
        assertEquals(View.VISIBLE, shop.get().findViewById(R.id.tip_wait_pay).getVisibility());

        // The shop is paused as WeChat's own screen would cover it, so it sees the result only
        // when resumed.
        shop.pause();
        // On a cancel, WXPayEntryActivity finishes at once and raises no dialog of its own.
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, weChatPayResult(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(wx.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shop.resume();
        // After the resumed shop's wait and its queued UI work, the order is still unpaid, so the
        // shop offers nothing and the tip stays up.
        await(8241);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, shop.get().findViewById(R.id.tip_wait_pay).getVisibility());

        shop.get().finish();
        ListView rows = home.findViewById(R.id.cloud_device_list);
        // events is cleared first, so an entry left from earlier cannot satisfy the await that
        // follows the Home resume.
        events.clear();
        // Pausing and resuming Home makes its Cloud tab reload the plans; the row still reads as
        // plan-less.
        homeScreen.pause().resume();
        await(8242);
        ShadowLooper.idleMainLooper();
        assertEquals("No cloud storage plan", text(rows.getChildAt(0), R.id.tv_cloud_state));
    }

    /**
     * A paid order makes both WeChat's result screen and the resumed shop offer a reboot;
     * accepting the shop's offer opens RebootDeviceActivity, which reboots the simulated camera
     * once.
     */
    @Test
    public void aPaidPlanOffersARebootThatRebootsTheCamera() throws Exception {
        HomeActivity home = home("CAM1");
        ActivityController<CloudWebViewActivity> shop = orderPlan(cloudTab(home, 1).getChildAt(0));
        payWithWeChat(shop.get());
        cloud.addCloudPlan("CAM1", 1, 7);   // paid: only a test can do this, billing is not rebuilt
        shop.pause();
        // ERR_OK is the success code, so the result screen offers the reboot before it finishes.
        WXPayEntryActivity wx = start(WXPayEntryActivity.class, weChatPayResult(BaseResp.ErrCode.ERR_OK));
        String offer = "Reboot the camera so the plan takes effect?";
        AlertDialog payOffer = dialog(offer);   // its screen closes at once: the shop's offer is the one left
        assertTrue(wx.isFinishing());
        // Dismissing the first offer means the later lookup can match only the dialog the resumed
        // shop raises.
        payOffer.dismiss();
        shop.resume();
        // Accepting the offer finishes the shop and starts the reboot screen.
        ok(dialog(offer));
        assertTrue(shop.get().isFinishing());

        RebootDeviceActivity reboot = next(shop.get(), RebootDeviceActivity.class);
        // The simulated camera counts reboots, so exactly one shows that the request reached it
        // once.
        waitFor("reboot", () -> SimCamera.get("CAM1").reboots() == 1);
        waitFor("result", () -> "The camera has rebooted.".equals(text(reboot.getWindow().getDecorView(), R.id.tip_txt)));
    }

    // ------------------------------------------------------------------ G: alarms and push

    @Test
    public void alarmListFiltersAlarmsAndOpensLiveOrPlayback() throws Exception {
        // With no plan, the list shows local alarms: a recent one opens live view, an older one
        // opens SD-card playback, and the buy button opens the shop.
        HomeActivity home = home("CAM1");
        long now = System.currentTimeMillis();
        // Three alarms at 3, 20 and 60 minutes ago, each of a different type, so every filter
        // below has a known count.
        DBService.getDefault().insertNewAlarm(new Date(now - 3 * 60000), "CAM1", "motion_detect");
        DBService.getDefault().insertNewAlarm(new Date(now - 20 * 60000), "CAM1", "io_alarm");
        DBService.getDefault().insertNewAlarm(new Date(now - 60 * 60000), "CAM1", "temperature");
        AlarmListActivity alarms = alarmList(home);
        RecyclerView list = alarms.findViewById(R.id.id_alarmListView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The io filter keeps only the io_alarm row; going back to "all" restores all three.
        filter(alarms, R.string.io_alarm);
        assertEquals(1, list.getAdapter().getItemCount());
        filter(alarms, R.string.all);
        assertEquals(3, list.getAdapter().getItemCount());

        // Rows are newest first, so row 0 is the alarm from 3 minutes ago.
        row(list, 0).performClick();   // 3 minutes ago: live
        Intent live = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LTP2pRealplayActivity2.class.getName(), live.getComponent().getClassName());
        assertEquals("CAM1", live.getStringExtra("ARG_SERIAL_ID"));
        Thread.sleep(1001);   // the list takes one tap a second
        row(list, 1).performClick();   // 20 minutes ago: SD-card playback from 5 s before it
        Intent playback = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LTSDCardPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        // The alarm time loses its milliseconds and then goes back 5 s: an alarm at 1000123456 ms
        // gives 1000123000, so the start is 1000118000.
        assertEquals((now - 20 * 60000) / 1000 * 1000 - 5000, playback.getLongExtra("ARG_WANT_PLAY_TIME", 0));
        // A single camera's playback carries no channel extra, unlike the NVR case further down.
        assertFalse(playback.hasExtra("ARG_PLAY_CHANNEL"));

        alarms.findViewById(R.id.btn_buy_cloud).performClick();   // no plan: the list offers one
        Intent shop = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(CloudWebViewActivity.class.getName(), shop.getComponent().getClassName());
        String url = shop.getStringExtra("ARG_URL");
        // The shop URL's c parameter is reused to fetch the page straight from the cloud server
        // and check that it names the device.
        assertTrue(fetch("sto_index_2.php?c=" + url.replaceAll(".*[?&]c=", "")).contains("Device CAM1: no cloud plan"));
        assertTrue(alarms.isFinishing());
    }

    /**
     * Once the device list knows of a plan, the alarm list hides its buy button, loads alarms from
     * the cloud and plays them in cloud playback.
     */
    @Test
    public void aPlanHoldersAlarmsComeFromTheCloudAndPlayThere() throws Exception {
        long at = System.currentTimeMillis() - 15 * 60000;
        // The camera stores a 30-second cloud recording that starts at 'at', so that recording is
        // the one cloud alarm the list should show.
        SimCamera.add("CAM1", "admin", "123456").cloud(true).addRecording(0, at, at + 30000, 1);
        cloud.addCloudPlan("CAM1", 1, 30);
        HomeActivity home = home("CAM1");
        ListView devices = home.findViewById(R.id.lv_deviceList);
        // The alarm list reads the plan flag from the device row, so it is opened only after that
        // flag is set.
        waitFor("plan known", () -> ((DeviceListFragment2.DeviceInfo) devices.getAdapter().getItem(0)).isBuyCloudStorage);
        AlarmListActivity alarms = alarmList(home);
        assertEquals(View.GONE, alarms.findViewById(R.id.btn_buy_cloud).getVisibility());
        RecyclerView list = alarms.findViewById(R.id.id_alarmListView);
        waitFor("cloud alarms", () -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();   // 15 minutes ago, with a plan: cloud playback from 5 s before it
        Intent playback = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LT_CloudPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("CAM1", playback.getStringExtra("ARG_GID"));
        // A delta of 1000 ms allows for the second truncation seen in the SD-card case, for
        // example at 1000123456 the start may be 1000118000 rather than 1000118456.
        assertEquals(at - 5000, playback.getLongExtra("ARG_WANT_PLAY_TIME", 0), 1000);
    }

    /** Rules of the alarm list and the alarm push: the push's type codes, stored by name with the channel, and the list's filters of them. */
    @Test
    public void alarmTypesMapToStoredNamesAndBackToFilteredChannelRows() throws Exception {
        // A four-channel NVR, so pushes can name a channel other than the first.
        SimCamera.add("NVR1", "admin", "123456").channels(4).capabilities(SimCamera.DEFAULT_CAPABILITIES + ",AJ_NVR,NVR4+");
        HomeActivity home = home("NVR1");
        awaitPushRegistration("NVR1");
        waitFor("channels", () -> DeviceManager.getInstance().findDeviceFromUid("NVR1").channel_num == 4);
        // The receiver's flags are set directly: alarms on, with no sound, vibration or popup
        // getting in the way.
        alarmSettings(true, false, false, false, 30);
        push.push("NVR1", "Shared", "anjia2018[NVR1][2]", false);   // a share message, no alarm
        push.push("NVR1", "Alarm", alarm("NVR1", 5, 1), false);      // a type the app does not show
        GlobalData.last_login_type = -1;                              // nobody logged in
        // With login type -1 this push is not stored either: seven stored rows for the seven loop
        // pushes show that none of the three earlier pushes was kept.
        push.push("NVR1", "Alarm", alarm("NVR1", 2, 1), false);
        ShadowLooper.idleMainLooper();
        GlobalData.last_login_type = 0;
        // Each code is pushed on zero-based channel 1, so every stored name starts with [CH2].
        for (int code : new int[]{0, 2, 11, 12, 16, 22, 32}) push.push("NVR1", "Alarm", alarm("NVR1", code, 1), false);
        // The stores happen in the background, so the test polls until all seven rows are there.
        waitFor("stored alarms", () -> storedAlarms().size() == 7);
        Set<Object> names = new HashSet<>();
        for (HashMap<String, Object> r : storedAlarms()) names.add(r.get("_alarm_type"));
        assertEquals(new HashSet<>(Arrays.asList("[CH2]ip_conflict", "[CH2]motion_detect", "[CH2]temperature", "[CH2]humility",
                "[CH2]sd_unplug", "[CH2]io_alarm", "[CH2]human_detect")), names);

        AlarmListActivity alarms = alarmList(home);
        RecyclerView list = alarms.findViewById(R.id.id_alarmListView);
        int[] counts = new int[4];
        int[] titles = {R.string.all, R.string.only_motion, R.string.io_alarm, R.string.other_alarm};
        for (int i = 0; i < 4; i++) {
            filter(alarms, titles[i]);
            counts[i] = list.getAdapter().getItemCount();
        }
        // The three narrower filters give 2 + 1 + 4 = 7, so together they split the whole list
        // with no overlap.
        assertArrayEquals(new int[]{7, 2, 1, 4}, counts);
        assertTrue(text(row(list, 0), R.id.motion_type).startsWith("[CH2]"));
        // A recent alarm on an NVR opens the NVR's live view instead of the single-camera one.
        row(list, 0).performClick();   // a recent alarm of channel 2: the NVR's live view of it
        Intent live = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(LTP2pNVRRealplayActivity.class.getName(), live.getComponent().getClassName());
        // The channel extra is zero-based again: row [CH2] gives 1.
        assertEquals(1, live.getIntExtra("ARG_PLAY_CHANNEL", -1));

        filter(alarms, R.string.all);   // an alarm pushed while the list is open joins it
        push.push("NVR1", "Alarm", alarm("NVR1", 22, 1), false);
        waitFor("live alarm", () -> list.getAdapter().getItemCount() == 8);
    }

    /**
     * The settings screen stores its switches and duration in preferences; with sound on and popup
     * off a push only plays a sound, and once alarms are off the push is no longer delivered.
     */
    @Test
    public void alarmSettingsAreKeptAndDecideWhatAPushDoes() throws Exception {
        HomeActivity home = home("CAM1");
        awaitPushRegistration("CAM1");
        // The third tab is opened and the view tagged 7 on it is clicked; the next started
        // activity must be AlarmSettingsActivity.
        clickTab(home, 3);
        clickTagged(home.getWindow().getDecorView(), 7);
        AlarmSettingsActivity settings = next(home, AlarmSettingsActivity.class);
        // Each tap flips a switch; the stored config below shows sound now on and popup off, with
        // vibration off.
        tap(settings.findViewById(R.id.sb_sound));
        tap(settings.findViewById(R.id.sb_popup));
        settings.findViewById(R.id.ll_alarm_duration).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2 minutes");
        assertEquals("2 minutes", text(settings.getWindow().getDecorView(), R.id.tv_alarm_duration));
        // The config is read back from preferences, which shows the taps were saved and not only
        // drawn.
        PreferencesStore.CAlarmConfig stored = PreferencesStore.GetAlarmConfig(settings);
        assertTrue(stored.enable && stored.sound && !stored.vibrator && !stored.popup);
        // The "2 minutes" choice is stored as seconds: 2 × 60 = 120.
        assertEquals(120, stored.alarmDuration);

        List<ShadowMediaPlayer> players = alarmSounds();
        Vibrator vibrator = (Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE);
        // 121000 ms ago is just over the 120 s duration, so the next alarm is not held back by the
        // throttle.
        lastSignalledAgo(121000);
        // The push call returns 1 here and 0 once alarms are off, which is what the later wait
        // relies on.
        assertEquals(1, push.push("CAM1", "Alarm", alarm("CAM1", 2, 0), false));
        waitFor("alarm", () -> storedAlarms().size() == 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        // No toast appears because popup is off, even though the sound played.
        assertEquals(0, ShadowToast.shownToastCount());

        // Turning alarms off hides the other settings in group1 and stores enable as false.
        tap(settings.findViewById(R.id.sb_enable));
        assertEquals(View.GONE, settings.findViewById(R.id.group1).getVisibility());
        assertFalse(PreferencesStore.GetAlarmConfig(settings).enable);
        // Each attempt sends a new push, so the wait retries until the server stops delivering.
        waitFor("push channel off", () -> push.push("CAM1", "Alarm", alarm("CAM1", 2, 0), false) == 0);
        ShadowLooper.idleMainLooper();
        // Still one stored row, so none of the retried pushes were stored.
        assertEquals(1, storedAlarms().size());
    }

    /**
     * Each push is stored and badges the device row; the toast, sound and vibration happen only
     * when the throttle interval has passed since the last signalled alarm.
     */
    @Test
    public void alarmPushIsStoredBadgedAndSignalledOncePerInterval() throws Exception {
        HomeActivity home = home("CAM1");
        awaitPushRegistration("CAM1");
        // Every signal is on, with a 30 s interval.
        alarmSettings(true, true, true, true, 30);
        List<ShadowMediaPlayer> players = alarmSounds();
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        // 31000 ms ago is past the 30 s interval, so the first push signals.
        lastSignalledAgo(31000);

        assertEquals(1, push.push("CAM1", "Alarm", alarm("CAM1", 2, 0), false));
        waitFor("stored alarm", () -> storedAlarms().size() == 1);
        assertEquals("motion_detect", storedAlarms().get(0).get("_alarm_type"));
        assertEquals(1, ShadowToast.shownToastCount());
        // With -1, text joins every TextView in the toast: the app name, the device and the type.
        assertEquals(home.getString(R.string.app_name) + " CAM1 Motion detected", text(ShadowToast.getLatestToast().getView(), -1));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The shadow records the timing pattern the receiver passed to vibrate.
        assertArrayEquals(new long[]{400, 500, 400, 500}, shadowOf(vibrator).getPattern());
        ListView devices = home.findViewById(R.id.lv_deviceList);
        waitFor("badge", () -> ((DeviceListFragment2.DeviceInfo) devices.getAdapter().getItem(0)).alarmNotifyShow);

        // Vibration is cancelled so that any new vibration from the next push would show.
        vibrator.cancel();
        // This push comes within 30 s of the first one, so it is stored but gives no new toast,
        // player or vibration.
        assertEquals(1, push.push("CAM1", "Alarm", alarm("CAM1", 22, 0), false));
        waitFor("second alarm", () -> storedAlarms().size() == 2);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, players.size());
        assertFalse(shadowOf(vibrator).isVibrating());

        // The throttle is moved back past the interval again, so the third push shows a second
        // toast.
        lastSignalledAgo(31000);
        assertEquals(1, push.push("CAM1", "Alarm", alarm("CAM1", 32, 0), false));
        waitFor("third alarm", () -> storedAlarms().size() == 3);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * When the push's last argument is true, the message arrives through the vendor channel and
     * opens AliPopupMsgActivity; its OK button goes to Home and names the popup as the source.
     */
    @Test
    public void vendorChannelNotificationShowsTheAlarmAndOpensHome() {
        SimCamera.add("NVR1", "admin", "123456").channels(4).capabilities(SimCamera.DEFAULT_CAPABILITIES + ",AJ_NVR,NVR4+");
        HomeActivity home = home("NVR1");
        awaitPushRegistration("NVR1");
        waitFor("channels", () -> DeviceManager.getInstance().findDeviceFromUid("NVR1").channel_num == 4);
        String body = alarm("NVR1", 2, 1);
        // The NVR's device name has [CH2] appended, because the alarm is on zero-based channel 1.
        assertEquals(1, push.push("NVR1", "Alarm", body, true));
        AliPopupMsgActivity popup = next(home, AliPopupMsgActivity.class);
        View shown = popup.getWindow().getDecorView();
        assertEquals("NVR1[CH2]", text(shown, R.id.tv_alarm_dev_name));
        assertEquals("Alarm 2", text(shown, R.id.tv_alarm_type));
        // The body ends in 14 timestamp digits and a closing bracket, so the digits run from
        // length-15 to length-1; yyyyMMddHHmmss is shown as yyyy-MM-dd HH:mm:ss.
        String t = body.substring(body.length() - 15, body.length() - 1);
        assertEquals(t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":"
                + t.substring(10, 12) + ":" + t.substring(12), text(shown, R.id.tv_alarm_time));
        popup.findViewById(R.id.btn_ok).performClick();
        Intent toHome = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toHome.getComponent().getClassName());
        // ARG_FROM carries the popup's class name, so Home can tell where it was opened from.
        assertEquals(AliPopupMsgActivity.class.getName(), toHome.getStringExtra("ARG_FROM"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void pushServerFollowsTheDeviceListRetryingWhileItIsDown() throws Exception {
        int port = Integer.parseInt(push.url().replaceAll(".*:(\\d+)/.*", "$1"));
        push.stop();   // the push server does not answer: LtAlarmManager retries on "-100"
        HomeActivity home = home("CAM1", "CAM2");
        // The pause gives the app time to try registering while nothing answers.
        Thread.sleep(500);
        // The server is restarted on the same port, so the app's retries reach it without being
        // set up again.
        push = PushServer.start(port);
        String phone = PushServiceFactory.getCloudPushService().getDeviceId();
        Map<String, String> both = new HashMap<>();
        both.put("CAM1", "1");
        both.put("CAM2", "1");
        // Both devices must show "1" for this phone's id and the alarm manager must be ready, so
        // registration has finished.
        waitFor("both registered", () -> both.equals(push.devices(phone)) && LtAlarmManager.getInstance().isServiceReady);

        ListView devices = home.findViewById(R.id.lv_deviceList);
        // The second row is CAM2; its more-menu delete asks for confirmation before removing it.
        devices.getChildAt(1).findViewById(R.id.btn_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // ShadowPopupMenu does not show menus, so the item is clicked through the menu's listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item(menu, home.getString(R.string.delete)));
        ok(dialog(home.getString(R.string.delete_warn_msg)));
        // Deleting a device sets its entry to "0" rather than removing it, while CAM1 stays "1".
        waitFor("alarms of CAM2 off", () -> "0".equals(push.devices(phone).get("CAM2")));
        assertEquals("1", push.devices(phone).get("CAM1"));
    }

    // ------------------------------------------------------------------ helpers

    private ActivityController<HomeActivity> homeScreen;
    /**
     * Every activity built here is added to this list so closeScreens can tear it down after the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Screens are torn down so their timers and receivers do not run into the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // A screen that is already destroyed is skipped.
            if (c.get().isDestroyed()) continue;
            // pause or stop throws if the screen is already in that state; the throw is swallowed
            // so destroy still runs.
            try {
                c.pause().stop();
            } catch (RuntimeException e) { // already paused or stopped
            }
            c.destroy();
        }
    }

    /** alice's cameras on the cloud and online; logged in as LoginActivity does it; the Home screen. */
    private HomeActivity home(String... gids) {
        // Sets up the account, binds each named camera and logs in before Home is built, so the
        // screen starts logged in.
        agreedEarlier();
        cloud.createAccount("alice", "pw1234", "q", "a");
        for (String name : gids) {                   // "CAM1", or "CAM2-Yard" with a room
            // "CAM2-Yard" gives gid CAM2 and is bound under its full name, while "CAM1" is bound
            // as "CAM1-".
            String gid = name.split("-")[0];
            cloud.bindDevice("alice", gid, name.contains("-") ? name : gid + "-", "admin", "123456");
            // A camera a test already added, with channels or cloud storage, is kept instead of
            // being replaced by a plain one.
            if (SimCamera.get(gid) == null) SimCamera.add(gid, "admin", "123456");
        }
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        // The login goes through the same client call the login screen uses.
        LTUserClient.getInstance().LoginAccount("alice", "pw1234", false, 1);
        await(8194);
        // setup runs create, start and resume, so Home is live when it is returned.
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        screens.add(homeScreen);
        ShadowLooper.idleMainLooper();
        return homeScreen.get();
    }

    /**
     * Tabs are clicked by their position in the bottom bar; the looper is idled so the tab switch
     * finishes.
     */
    private static void clickTab(HomeActivity home, int index) {
        List<View> tabs = new ArrayList<>();
        // Tabs are found by class-name suffix in view-tree order, which is the order their indexes
        // follow.
        collect(home.findViewById(R.id.bottom_navigation_bar), v -> v.getClass().getSimpleName().endsWith("BottomNavigationTab"), tabs);
        tabs.get(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The Cloud tab once its list shows this many devices. */
    private ListView cloudTab(HomeActivity home, int rows) {
        // Index 2 is the tab whose list is cloud_device_list.
        clickTab(home, 2);
        ListView list = home.findViewById(R.id.cloud_device_list);
        // getChildCount counts only rows that have been laid out, so this waits until the loaded
        // rows are on screen.
        waitFor("cloud list", () -> list.getChildCount() == rows);
        return list;
    }

    /** "Buy" on a Cloud tab row opens the shop page. */
    private ActivityController<CloudWebViewActivity> orderPlan(View row) {
        // The order button starts the shop through an intent, and the shop is then built from that
        // recorded intent.
        row.findViewById(R.id.btn_cloud_order).performClick();
        Intent intent = shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertEquals(CloudWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the shop the same extras, its URL among them.
        ActivityController<CloudWebViewActivity> shop = Robolectric.buildActivity(CloudWebViewActivity.class, intent).setup();
        screens.add(shop);
        return shop;
    }

    /**
     * The user picks a plan and WeChat Pay on the shop's page (served by the cloud stand-in); the page's script
     * hands the pay method and the pay request to the activity's JS bridge, as a WebView would run it.
     */
    private void payWithWeChat(CloudWebViewActivity shop) throws Exception {
        // ShadowWebView loads nothing, so the pages are fetched over HTTP and the WebViewClient
        // callbacks are made by hand.
        WebView web = shop.findViewById(R.id.web_view);
        ShadowWebView page = shadowOf(web);
        // The shop page is fetched with the c parameter from the URL the activity loaded.
        String index = fetch("sto_index_2.php?c=" + page.getLastLoadedUrl().replaceAll(".*[?&]c=", ""));
        // The link ending in pay=2 is the one taken; the test fails if the page has no such link.
        Matcher link = Pattern.compile("href=\"(pay_3\\.php\\?[^\"]*&pay=2)\"").matcher(index);
        assertTrue(link.find());
        // Calling onPageStarted and onPageFinished with the pay URL makes the activity react as if
        // the page had loaded, and its reaction is to load a javascript: URL.
        page.getWebViewClient().onPageStarted(web, cloud.url() + link.group(1), null);
        String pay = fetch(link.group(1));
        page.getWebViewClient().onPageFinished(web, cloud.url() + link.group(1));
        assertEquals("javascript:window.local_obj4.showSource(document.getElementById('payrid').innerText);", page.getLastLoadedUrl());
        // The script would pass the payrid element's text; the same text is handed to the bridge
        // directly.
        bridge(page, "local_obj4", element(pay, "payrid"));
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:window.local_obj.showSource(document.getElementById('response').innerText, 2);", page.getLastLoadedUrl());
        // The second bridge receives the response text and "2", which is also the number the
        // loaded script passes.
        bridge(page, "local_obj", element(pay, "response"), "2");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calls showSource on the JS object registered under this name, using one String parameter for
     * each argument.
     */
    private static void bridge(ShadowWebView page, String name, String... args) throws Exception {
        Object target = page.getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        // getMethod finds only public methods, so a showSource with a different parameter count
        // throws NoSuchMethodException.
        Method m = target.getClass().getMethod("showSource", types);
        // setAccessible allows the call even when the bridge's class itself is not public.
        m.setAccessible(true);
        m.invoke(target, (Object[]) args);
    }

    private String fetch(String path) throws Exception {
        // A plain HTTP GET against the cloud server; the body is decoded as UTF-8 and
        // try-with-resources closes the stream.
        try (InputStream in = new URL(cloud.url() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String element(String html, String id) {
        // Captures the element's text up to the next '<': '<div id="payrid">42</div>' gives "42",
        // and nested markup would cut the text short.
        Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    /** What WeChat hands WXPayEntryActivity after a pay request: the PayResp as extras of its intent. */
    private static Intent weChatPayResult(int errCode) {
        // Builds a PayResp with the given code and writes it into the extras, where
        // WXPayEntryActivity reads it back.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras mimic a message from WeChat's package with a pay command type; the checksum
        // call's arguments repeat the content, version and package extras, so those values must
        // change together.
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "").putExtra("_mmessage_sdkVersion", 0)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
    }

    /** The dialog with this message once it shows (the screens' timers running meanwhile). */
    private static AlertDialog dialog(String message) {
        // Each poll advances the main looper by one second, so the screens' timers run, then
        // checks that the latest dialog is showing with exactly this message.
        waitFor("dialog " + message, () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        // This returns the same latest dialog the wait matched, since nothing else runs between
        // the two calls.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks the positive button and idles the looper, so the dialog's action has run when this
     * returns.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The alarm icon of the device's row in the Home tab. */
    private static AlarmListActivity alarmList(HomeActivity home) {
        // Clicks the alarm button on the first device row and returns the alarm-list activity it
        // starts.
        ListView devices = home.findViewById(R.id.lv_deviceList);
        // The rows are built asynchronously, so the row is clicked only after at least one exists.
        waitFor("device rows", () -> devices.getChildCount() > 0);
        devices.getChildAt(0).findViewById(R.id.btn_alarm).performClick();
        return next(home, AlarmListActivity.class);
    }

    /**
     * Opens the toolbar's popup menu and clicks the item whose title is the given string resource.
     */
    private static void filter(AlarmListActivity alarms, int title) {
        alarms.findViewById(R.id.main_toolbar_iv_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is clicked through the listener, since Robolectric never displays the popup.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item(menu, alarms.getString(title)));
    }

    /**
     * Returns the first item whose title matches exactly.
     */
    private static MenuItem item(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) return menu.getMenu().getItem(i);
        }
        // A title with no matching item fails the test right here instead of later with a null.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Returns the clickable root view of the row at an adapter position.
     */
    private static View row(RecyclerView list, int position) {
        // RecyclerView makes view holders only during layout, so a 1080×1920 pass is forced;
        // without it the lookup returns null, and it still does for rows beyond that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root);
    }

    /** The push body the push server sends for an alarm of this type code on this (zero-based) channel. */
    private static String alarm(String gid, int code, int ch) {
        // Builds the bracketed push body: the gid twice, the type code, the zero-based channel,
        // "Alarm " plus the code as its text, and the current local time as yyyyMMddHHmmss.
        return "anjia2018[" + gid + "][1][" + code + "][0][cert][" + gid + "][" + ch + "][Alarm " + code + "]["
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "]";
    }

    /**
     * Reads every row of the alarm table; each map's keys are column names such as _alarm_type.
     */
    private static List<HashMap<String, Object>> storedAlarms() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        DBService.getDefault().queryAlarmList(rows, "select * from tb_alarm_list", null);
        return rows;
    }

    /**
     * Registration is done when the push server lists the gid as "1" for this phone's push device
     * id.
     */
    private void awaitPushRegistration(String gid) {
        waitFor("push registration of " + gid,
                () -> "1".equals(push.devices(PushServiceFactory.getCloudPushService().getDeviceId()).get(gid)));
    }

    /** What AlarmSettingsActivity leaves in the receiver. */
    private static void alarmSettings(boolean enable, boolean sound, boolean vibrate, boolean popup, int seconds) {
        // The receiver keeps these settings as static fields, so they stay set across tests unless
        // they are set again.
        TestLTAliMessageReceiver.isAlarmEnable = enable;
        TestLTAliMessageReceiver.isAlarmSound = sound;
        TestLTAliMessageReceiver.isAlarmVibrator = vibrate;
        TestLTAliMessageReceiver.isAlarmPopup = popup;
        TestLTAliMessageReceiver.alarmDuration = seconds;
    }

    /** The receiver's throttle is static: the last alarm it signalled was this long ago. */
    private static void lastSignalledAgo(long ms) throws Exception {
        // The throttle time is a private static field, so it is set by reflection.
        Field last = TestLTAliMessageReceiver.class.getDeclaredField("mLastAlarmTime");
        last.setAccessible(true);
        // The target is null because the field is static; setting it to now minus ms makes the
        // last signal look ms old.
        last.setLong(null, System.currentTimeMillis() - ms);
    }

    /** The alarm sounds played from now on (the platform's player can play the app's raw sounds). */
    private static List<ShadowMediaPlayer> alarmSounds() {
        // Collects the player shadows created after this call, in creation order, so index 0 is
        // the first alarm sound.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source reports a 2000 ms length, so playback can be prepared and reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** A finger's tap: SwitchButton toggles on touch, not on a click. */
    private static void tap(View v) {
        // A down and an up 50 ms apart at point (5, 5) inside the view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // One second of looper time lets the switch's change listener run before the test reads
        // preferences.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Clicks the first view in tree order whose tag equals the given tag; if none matches, get(0)
     * throws.
     */
    private static void clickTagged(View root, Object tag) {
        List<View> found = new ArrayList<>();
        collect(root, v -> tag.equals(v.getTag()), found);
        found.get(0).performClick();
    }

    /**
     * Clicks the first TextView whose text matches exactly and idles the looper so its action
     * runs.
     */
    private static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), found);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the view with this id under root (-1: all texts under root, space-separated). */
    private static String text(View root, int id) {
        // With a real id the view must be a TextView, or the cast throws.
        if (id != -1) return ((TextView) root.findViewById(id)).getText().toString();
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView, found);
        StringBuilder b = new StringBuilder();
        // Texts are joined with single spaces in view-tree order; a single TextView gives its text
        // unchanged.
        for (View v : found) b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
        return b.toString();
    }
}
