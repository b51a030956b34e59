package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.pushserver.PushServer;
import com.mob.MobSDK;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.MyAppFirstLoginPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import camsim.SimCamera;
import ltcloud.LTCloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the app as its manifest starts it, with the cloud server and push server
 * stand-ins on 127.0.0.1 and no simulated cameras until a test adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowClosingFileObserver.class)
public abstract class AppTest {
    protected LTCloudServer cloud;
    protected PushServer push;
    /** Every EventMsg posted while the test runs, in order. */
    protected final List<EventMsg> events = new CopyOnWriteArrayList<>();
    private static final List<ActivityController<?>> started = new java.util.ArrayList<>();

    static {
        // Android's runtime has a default handler before the app starts: Bugly's crash handler (initSDK) hands crashes on
        // to it, and with none it ends the process, here the test JVM
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        // Bugly's crash reports (initSDK starts Bugly) stay on this machine
        CrashReport.setServerUrl("http://127.0.0.1:18630/rqd/async");
    }

    @Before
    public void startStandIns() throws Exception {
        cloud = new LTCloudServer().start(0);
        LTUserClient.SERVER_URL = cloud.url() + "api/";
        LTUserClient.WX_API_URL = cloud.url() + "sns/";
        push = PushServer.start(0);
        LTAliPushConfigure.PUSH_SERVER_URL = push.url();
        SimCamera.removeAll();
        DeviceManager.getInstance().devicesList.clear();
        GlobalData.last_login_type = 0;
        GlobalData.loginUserName = "";
        GlobalData.loginPassword = "";
        LTUserClient.loginReqSend = false;
        // the app's Application of this test (initSDK sets it once per JVM): ActivityUtils starts screens from it
        Utils.init(P2PApplication.getInstance());
        freeMainThreadPoster();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus outlives a test, the main looper's queue does not: a delivery to the main thread
     * left queued by the last test would keep EventBus from scheduling any later one.
     */
    private static void freeMainThreadPoster() throws Exception {
        Field f = EventBus.class.getDeclaredField("mainThreadPoster");
        f.setAccessible(true);
        Object poster = f.get(EventBus.getDefault());
        synchronized (poster) {
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.setBoolean(poster, false);
            Field q = poster.getClass().getDeclaredField("queue");
            q.setAccessible(true);
            Object queue = q.get(poster);
            Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            while (poll.invoke(queue) != null) {
                // drops the last test's deliveries
            }
        }
    }

    @After
    public void stopStandIns() {
        EventBus.getDefault().unregister(this);
        // Activities of start()/next() are destroyed, so none of them stays on the EventBus or
        // keeps a channel for the next test.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (c.get().isDestroyed()) continue;
            try {
                c.pause().stop();
            } catch (RuntimeException e) { // already paused or stopped
            }
            c.destroy();
        }
        started.clear();
        cloud.stop();
        push.stop();
        SimCamera.removeAll();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAnyEvent(EventMsg msg) {
        events.add(msg);
    }

    /** Runs the main looper until the condition holds; background threads post to it meanwhile. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first event of this code posted during the test (waiting for it). */
    protected EventMsg await(int code) {
        waitFor("event " + code, () -> find(code) != null);
        return find(code);
    }

    private EventMsg find(int code) {
        for (EventMsg m : events) {
            if (m._msg_type == code) return m;
        }
        return null;
    }

    /**
     * The agreement was accepted on an earlier start: the state LoginActivity's dialog leaves. Each test
     * has a new Application, so initSDK binds this one (as P2PApplication.onCreate would on that start).
     */
    protected static void agreedEarlier() {
        P2PApplication app = P2PApplication.getInstance();
        MyAppFirstLoginPreferences.SharedPreferencesUtil.getInstance(app).saveData(GlobalData.IS_FIRST_START, true);
        PreferencesStore.setInitApp(app, true);
        PreferencesStore.CAppConfig cfg = PreferencesStore.GetAppConfig(app);
        cfg.isAnouncementWillShow = true;
        PreferencesStore.SetAppConfig(app, cfg);
        // initSDK runs at each start of the app: again for each test's new Application (the push SDK
        // and the other SDKs keep the Application they were given)
        if (!GlobalData.isNetSDKInit || sdkApp != app) app.initSDK();
        sdkApp = app;
        MobSDK.submitPolicyGrantResult(true, null);
    }

    private static P2PApplication sdkApp;

    /** Starts the activity the given one started last, with its intent, checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /**
     * The recording the screen opened last plays in SimpleVideoPlayerActivity from its start to its
     * end. The phone's decoder is the host's: ShadowMediaPlayer is told the recording's duration,
     * which the muxer stand-in wrote into its header (little-endian int at 52).
     */
    protected static void playsToItsEnd(Activity from) throws IOException {
        Intent intent = Shadows.shadowOf(from).peekNextStartedActivity();
        if (intent == null) intent = Shadows.shadowOf(P2PApplication.getInstance()).peekNextStartedActivity();
        String path = intent.getStringExtra(SimpleVideoPlayerActivity.ARG_VIDEO_PATH);
        int duration;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.seek(52);
            duration = Integer.reverseBytes(f.readInt());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        next(from, SimpleVideoPlayerActivity.class);
        waitFor("playing", () -> player[0].isPlaying());
        ShadowLooper.idleMainLooper(duration / 2, TimeUnit.MILLISECONDS);
        int position = player[0].getCurrentPosition(); // the app's threads may move the clock too
        assertTrue("position " + position, position >= duration / 2 && position < duration);
        ShadowLooper.idleMainLooper(duration, TimeUnit.MILLISECONDS);
        assertFalse("played to its end", player[0].isPlaying());
        assertEquals(duration, player[0].getCurrentPosition());
    }

    /** The first view of this class (and condition) in the tree. */
    protected static <T extends View> T find(View v, Class<T> cls, Predicate<T> p) {
        if (cls.isInstance(v) && p.test(cls.cast(v))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls, p);
            if (t != null) return t;
        }
        return null;
    }

    /** All views of the tree that this condition wants. */
    protected static void collect(View v, Predicate<View> want, List<View> out) {
        if (want.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), want, out);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(P2PApplication.getInstance(), cls));
        started.add(c);
        T a = c.setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }
}
