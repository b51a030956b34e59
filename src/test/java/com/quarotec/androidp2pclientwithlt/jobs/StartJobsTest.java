package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.mob.MobSDK;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HelpPageWebViewActivity;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LoginActivity;
import com.quarotec.androidp2pclientwithlt.NetworkMonitorReceiver;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.dataStore.DBService;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.protocol.UserPrivacyProtocolActivity;
import com.quarotec.androidp2pclientwithlt.protocol.UserProtocolActivity;
import com.quarotec.androidp2pclientwithlt.utils.AgreementDialog;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher, the first-start agreement and SDK init, the agreement pages, local mode, auto-login. */
public class StartJobsTest extends LoginSteps {

    /**
     * Push callback that ignores both outcomes, for calls whose result the test does not check.
     */
    private static final CommonCallback NONE = new CommonCallback() {
        // Success is ignored; the test checks the push state itself later.
        public void onSuccess(String s) {
        }

        // Failure is ignored as well, so a failed channel call does not end the test here.
        public void onFailed(String s, String s1) {
        }
    };

    /** A fresh install: nothing stored, no SDK initialised yet. */
    private static AgreementDialog firstStartDialog() {
        // Clears the flag before anything checks it, so a later assertTrue on isNetSDKInit can
        // only pass if the dialog's agree path sets it again.
        GlobalData.isNetSDKInit = false;
        // The latest dialog after launch() must be the agreement dialog; any other dialog, or a
        // hidden one, fails the two assertions below.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AgreementDialog);
        assertTrue(d.isShowing());
        return (AgreementDialog) d;
    }

    /** First start: agreeing stores the choice and runs initSDK to its end; the push callback follows the alarm setting (off). */
    @Test
    public void firstStartAgreeStoresTheChoiceAndInitialisesEverySdk() {
        // The alarm setting is switched off before launch, because the push callback set up during
        // initialisation follows it.
        P2PApplication app = P2PApplication.getInstance();
        PreferencesStore.CAlarmConfig alarms = PreferencesStore.GetAlarmConfig(app);
        alarms.enable = false;
        PreferencesStore.SetAlarmConfig(app, alarms);
        // Resets the push init flag so the final wait shows an initialisation done by this agree
        // click, not a leftover from an earlier state.
        LTAliPushConfigure.IS_INIT_SUCCESS = false;
        // Turns the push channel on first, so the final check that push does not reach the phone
        // shows a change made by the app after agreeing.
        PushServiceFactory.getCloudPushService().turnOnPushChannel(NONE);
        LoginActivity login = launch();
        AgreementDialog dialog = firstStartDialog();

        // The agree button; idling the main looper afterwards runs the work the click posts,
        // before anything is asserted.
        dialog.findViewById(R.id.tv_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        // True only because firstStartDialog() cleared this flag before the click.
        assertTrue(GlobalData.isNetSDKInit);
        assertTrue(PreferencesStore.getInitApp(app));
        assertTrue(PreferencesStore.GetAppConfig(app).isAnouncementWillShow);
        // Read with a default of false, so true here can only come from a value the agree path
        // stored.
        assertEquals(true, MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app).getData(GlobalData.IS_FIRST_START, false));
        assertNotNull(P2PApplication.mWxApi);
        assertTrue(Fresco.hasBeenInitialized());
        assertSame(app, MobSDK.getContext());
        assertTrue(MobSDK.isGranted());
        // Accumulates over every registered receiver; the check passes if at least one
        // NetworkMonitorReceiver listens for CONNECTIVITY_ACTION.
        boolean receiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            receiver |= w.broadcastReceiver instanceof NetworkMonitorReceiver && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(receiver);
        // Polls because push registration finishes asynchronously; both conditions must hold at
        // the same time for the wait to end.
        waitFor("push registered, channel off as alarms are off", () -> LTAliPushConfigure.IS_INIT_SUCCESS && !pushReachesThePhone());
    }

    /** First start: disagreeing finishes the login screen, stores "not agreed" and initialises nothing. */
    @Test
    public void firstStartDisagreeFinishes() {
        LoginActivity login = launch();
        AgreementDialog dialog = firstStartDialog();

        // The disagree button of the same dialog.
        dialog.findViewById(R.id.tv_dialog_no).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(login.isFinishing());
        assertFalse(GlobalData.isNetSDKInit);
        // GetAppConfig(login) uses the activity as the context, even though the activity is
        // already finishing.
        assertFalse(PreferencesStore.GetAppConfig(login).isAnouncementWillShow);
        // Read with a default of true, so false proves that "not agreed" was written.
        assertEquals(false, MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(login).getData(GlobalData.IS_FIRST_START, true));
    }

    /** On a later start the Application initialises the SDKs itself and the login screen shows no dialog. */
    @Test
    public void laterStartInitialisesInOnCreateWithoutDialog() {
        // Stores an earlier agreement, which the re-run onCreate below reads.
        agreedEarlier();
        GlobalData.isNetSDKInit = false;
        // Calling onCreate again stands in for the next process start: with the stored agreement
        // the Application initialises the SDKs without any dialog.
        P2PApplication.getInstance().onCreate();   // the next process start, with the stored choice
        assertTrue(GlobalData.isNetSDKInit);

        LoginActivity login = launch();

        // No dialog at all may have been shown during the launch, not even one that was shown and
        // then dismissed.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    /** The login screen's links show the asset pages; the first-start dialog's links open the agreement screens. */
    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        LoginActivity login = launch();
        TextView content = firstStartDialog().findViewById(R.id.tv_dialog_content);
        // Collects every clickable span over the whole dialog text; exactly two are expected, the
        // first for the user agreement and the second for privacy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calls the span's onClick directly instead of simulating a touch on the text.
        links[0].onClick(content);
        assertPage(next(login, UserProtocolActivity.class), "user_protocol_en.html");
        links[1].onClick(content);
        assertPage(next(login, UserPrivacyProtocolActivity.class), "user_privacy_protocol_en.html");

        // The login screen's own links are separate views and open the generic help web page, not
        // the agreement activities.
        login.findViewById(R.id.tv_user_agreement).performClick();
        assertPage(next(login, HelpPageWebViewActivity.class), "user_protocol_en.html");
        login.findViewById(R.id.tv_privacy).performClick();
        assertPage(next(login, HelpPageWebViewActivity.class), "user_privacy_protocol_en.html");
    }

    /**
     * Checks two things: the web view loaded the asset's file URL, and the asset actually exists
     * with at least one byte available.
     */
    private static void assertPage(HelpPageWebViewActivity page, String asset) {
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/HelpHtml/" + asset, shadowOf(web).getLastLoadedUrl());
        // Opening the asset can throw a checked IOException; it is turned into an AssertionError
        // so callers need no throws clause.
        try {
            assertTrue(page.getAssets().open("HelpHtml/" + asset).available() > 0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** "Enter without login" opens HomeActivity in local mode with the devices of the local database. */
    @Test
    public void enterWithoutLoginShowsTheLocalDevices() {
        agreedEarlier();
        // Seeds the local database before launch, so local mode has one device (uid "LOCAL1") to
        // show.
        new DBService(P2PApplication.getInstance()).insertIntoDevice("LOCAL1", "Porch", "admin", "123456", "IPC");
        LoginActivity login = launch();

        login.findViewById(R.id.enter_without_login).performClick();
        HomeActivity home = next(login, HomeActivity.class);

        // Local mode is login type -1, both in GlobalData and in the stored auto-login info
        // checked below.
        assertEquals(-1, GlobalData.last_login_type);
        PreferencesStore.CAutoLoginInfo stored = PreferencesStore.GetAutoLoginInfo(home);
        assertTrue(stored.isAutoLog);
        assertEquals(-1, stored.logType);
        // The local device comes from the database into DeviceManager with its stored user name.
        DeviceManager.Device dev = DeviceManager.getInstance().findDeviceFromUid("LOCAL1");
        assertNotNull(dev);
        assertEquals("admin", dev.username);
        // No login request went to the cloud in local mode.
        assertFalse(LTUserClient.loginReqSend);
    }

    /**
     * Stores an auto-login of this type and launches. Type -1 goes straight to HomeActivity
     * through next(). Other types go through home(login), the path used for logins that talk to
     * the cloud.
     */
    private static HomeActivity autoLogin(int type, String user, String pwd) {
        agreedEarlier();
        PreferencesStore.SetAutoLoginInfo(P2PApplication.getInstance(), true, type, user, pwd);
        LoginActivity login = launch();
        return type == -1 ? next(login, HomeActivity.class) : home(login);
    }

    /** A stored local auto-login enters local mode without a request to the cloud. */
    @Test
    public void storedLocalAutoLoginGoesHome() {
        autoLogin(-1, "", "");
        assertEquals(-1, GlobalData.last_login_type);
        assertFalse(LTUserClient.loginReqSend);
    }

    /** A stored account auto-login logs in against the cloud and brings the account's devices. */
    @Test
    public void storedAccountAutoLoginGoesHome() {
        cloud.createAccount("alice", "abc12", "pet", "cat");
        cloud.bindDevice("alice", "CAM1", "Hall-Home", "admin", "123456");
        autoLogin(0, "alice", "abc12");
        assertEquals(0, GlobalData.last_login_type);
        assertEquals("alice", GlobalData.loginUserName);
        // The bound camera appears in DeviceManager only if the cloud login succeeded and the
        // device list was loaded.
        assertNotNull(DeviceManager.getInstance().findDeviceFromUid("CAM1"));
    }

    /** A stored WeChat auto-login logs in with the WeChat id; the cloud keeps an account for it. */
    @Test
    public void storedWeChatAutoLoginGoesHome() {
        // For type 1 the stored password is a JSON user-info string whose openid matches the user
        // id "oWX1".
        autoLogin(1, "oWX1", "{\"openid\":\"oWX1\",\"nickname\":\"Wei\",\"sex\":\"1\",\"province\":\"\",\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\"}");
        assertEquals(1, GlobalData.last_login_type);
        // The cloud state is checked as raw text for the quoted id, which shows that an account
        // was kept for it.
        assertTrue(cloud.state().contains("\"oWX1\""));
    }
}
