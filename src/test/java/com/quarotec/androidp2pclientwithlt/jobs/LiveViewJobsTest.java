/*
 * Tests live view started from the Home tab's device row against one SimCamera with gid CAM1,
 * bound to a cloud account. homeWith creates the account, binds the camera, logs in and opens
 * HomeActivity, then waits for a settled row; open and started record each ActivityController in
 * screens so that @After can tear them down newest first. The helpers find the screen a tap
 * started, read toasts, simulate touches, list saved files and measure the peak of u-law audio.
 * The jobs check what the camera receives (stream requests, PTZ commands, talk audio) and what the
 * phone stores (snapshots, recordings, thumbnails); the branches cover an offline camera, a wrong
 * password, a retry and the recording limit.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.DeviceManager;
import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.ImageViewerActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pNVRRealplayActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pRealplayActivity2;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.quarotec.androidp2pclientwithlt.SimpleVideoPlayerActivity;
import com.quarotec.androidp2pclientwithlt.MainFragments.DeviceListFragment2;

import camsim.SimCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;

/**
 * Live-view jobs from the Home tab's device row against the simulated camera, and the
 * branches they rest on: offline camera, wrong camera password, reconnect, record time limit.
 */
public class LiveViewJobsTest extends AppTest {
    private static final String GID = "CAM1";
    private ListView list;
    /**
     * Controllers in the order their screens were opened, so teardown can run in reverse.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Collects the PCM written to any AudioTrack while speaker is registered.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // Writes are synchronized on the stream itself.
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @After
    public void closeScreens() {
        // Clears the fake microphone and the speaker listener so they do not carry into the next
        // test.
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // Reversing puts the newest screen first, so each screen is paused, stopped and destroyed
        // before the ones that opened it.
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
    }

    /** Alice's account holds the camera (admin / 123456); she has logged in and sees the Home tab. */
    private SimCamera homeWith(SimCamera cam) {
        agreedEarlier();
        // The account is set up before the device is bound to it, and DeviceManager is initialised
        // before the login.
        cloud.createAccount("alice", "abc12", "q", "a");
        cloud.bindDevice("alice", cam.gid, "Hall-Home", "admin", "123456");
        DeviceManager.getInstance().init(P2PApplication.getInstance());
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, -1);
        // The login must bring event 8194 with a SuccessOrNot whose result is true before Home is
        // opened.
        assertTrue(((EventMsg.SuccessOrNot) await(8194)._msg_body).result);
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class)).get();
        list = home.findViewById(R.id.lv_deviceList);
        // The row counts as settled when it exists, its loginState is no longer -999 and its
        // channelNum equals the camera's, for example 8 for the NVR.
        waitFor("the row", () -> row() != null && row().loginState != -999 && row().channelNum == cam.channels());
        return cam;
    }

    private DeviceListFragment2.DeviceInfo row() {
        // Null while there is no adapter or it is empty, so the wait in homeWith can poll without
        // failing.
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? null
                : (DeviceListFragment2.DeviceInfo) list.getAdapter().getItem(0);
    }

    private <T extends Activity> ActivityController<T> open(ActivityController<T> c) {
        screens.add(c);
        c.setup();
        waitFor("idle", () -> true);
        return c;
    }

    /** The screen the last tap started, with its controller. */
    private <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent intent = Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity();
        // Looks at the application first and then at each screen from newest to oldest, stopping
        // at the first started intent.
        for (int i = screens.size() - 1; intent == null && i >= 0; i--) {
            intent = Shadows.shadowOf(screens.get(i).get()).getNextStartedActivity();
        }
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The intent is used to build the started screen, which open then records for teardown.
        return open(Robolectric.buildActivity(cls, intent));
    }

    private boolean nothingStarted() {
        boolean none = Shadows.shadowOf(P2PApplication.getInstance()).getNextStartedActivity() == null;
        // The &= form polls every screen without stopping early, so every one must have no started
        // intent.
        for (ActivityController<? extends Activity> c : screens) none &= Shadows.shadowOf(c.get()).getNextStartedActivity() == null;
        return none;
    }

    /** Text of the latest toast, also of one showing its own view (ToastUtils). */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null) return t;
        // ToastUtils shows a toast with its own view and no text, so the first TextView in that
        // view is read instead.
        TextView shown = find(ShadowToast.getLatestToast().getView(), TextView.class, v -> true);
        return shown != null ? shown.getText().toString() : null;
    }

    private <T extends Activity> T tapRow(Class<T> cls) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        return started(cls).get();
    }

    private static boolean playing(Activity live, int tip) {
        // Playing means the buffering tip is gone and the snapshot button is enabled.
        return live.findViewById(tip).getVisibility() == View.GONE && live.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled();
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        waitFor("idle", () -> true);
    }

    private static void touch(View v, int action) {
        // The event is stamped with the current uptime at point (5,5) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0));
    }

    private static String dir(String sub) {
        return GlobalData.storage_dir0 + sub;
    }

    private static File[] files(String sub, String ext) {
        File[] f = new File(dir(sub)).listFiles((d, n) -> n.endsWith(ext));
        return f == null ? new File[0] : f;
    }

    private static int peak(byte[] ulaw) {
        int max = 0;
        for (byte b : ulaw) {
            // Standard G.711 u-law expansion: the byte is inverted, the low 4 bits are the step,
            // bits 4 to 6 the shift, bit 7 the sign, with a bias of 0x84. Byte 0xFF gives u = 0
            // and t = 0x84, that is 0 (silence); byte 0x00 gives u = 0xFF and t = (120 + 132) << 7
            // = 32256, that is a magnitude of 32124.
            int u = ~b & 0xFF, t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
            max = Math.max(max, Math.abs((u & 0x80) != 0 ? 0x84 - t : t - 0x84));
        }
        return max;
    }

    private static void sleep(int ms) {
        long end = System.currentTimeMillis() + ms;
        // Waits by wall clock through waitFor rather than blocking the thread with Thread.sleep.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    // ---- jobs ----

    @Test
    public void watchLiveVideoOfTheCameraFromItsRow() {
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);

        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        assertEquals(row().title, ((TextView) live.findViewById(R.id.toolbar_title)).getText().toString());
        // The live view must ask for the stream exactly once, as "0:1".
        assertEquals(Arrays.asList("0:1"), cam.streamsAsked());
        // the row's picture: the first frame drawn, saved as the device's thumbnail
        assertTrue(new File(dir(P2PDefines.APP_THUMB_TMP_DIR) + "/" + GID + ".jpg").length() > 0);
    }

    @Test
    public void watchAnNvrChannelThenFourInTheSplit() {
        SimCamera nvr = homeWith(SimCamera.add(GID, "admin", "123456").channels(8)
                .capabilities(SimCamera.DEFAULT_CAPABILITIES + ",AJ_NVR,NVR8+"));
        ViewGroup line1 = list.getChildAt(0).findViewById(R.id.fix_channel_line1); // channels 1, 3, 5
        View ch3 = line1.getChildAt(1);
        assertEquals("3", ((TextView) ch3.findViewById(R.id.tv_show_ch_num)).getText().toString());
        ch3.findViewById(R.id.channel_shotScreenShow).performClick();
        LTP2pNVRRealplayActivity live = started(LTP2pNVRRealplayActivity.class).get();
        TextView title = live.findViewById(R.id.toolbar_title);

        waitFor("channel 3", () -> playing(live, R.id.layout_bufferingTip0));
        // A single channel's title is the row title followed by " CH3".
        assertEquals(row().title + " CH3", title.getText().toString());
        // Channel 3 is asked for as "2:1"; the four split windows below are asked for as "2:1" to
        // "5:1".
        assertEquals(Arrays.asList("2:1"), nvr.streamsAsked());

        click(live, R.id.btn_split_window);
        int[] tips = {R.id.layout_bufferingTip0, R.id.layout_bufferingTip1, R.id.layout_bufferingTip2, R.id.layout_bufferingTip3};
        // The split is ready when all four buffering tips are gone and a thumbnail has been saved
        // for channel 5.
        waitFor("four windows", () -> Arrays.stream(tips).allMatch(t -> live.findViewById(t).getVisibility() == View.GONE)
                && new File(dir(P2PDefines.APP_THUMB_TMP_DIR) + "/" + GID + ".jpg_ch5.jpg").exists());
        assertEquals(row().title + " CH3-6", title.getText().toString());
        // Sorted because the windows open side by side and their requests can arrive in any order.
        assertEquals(Arrays.asList("2:1", "3:1", "4:1", "5:1"), nvr.streamsAsked().stream().sorted().collect(Collectors.toList()));   // the windows open side by side
    }

    @Test
    public void ptzPanelTurnsAndZoomsTheCameraAndKeepsAPreset() {
        // Adding ptz_preset to the capabilities gives the panel its preset menu.
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456").capabilities(SimCamera.DEFAULT_CAPABILITIES + ",ptz_preset"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        click(live, R.id.id_portrait_ctrl_btn4);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ptz_ctrl_view).getVisibility());

        View right = live.findViewById(R.id.btn_right), up = live.findViewById(R.id.btn_top);
        touch(right, MotionEvent.ACTION_DOWN); // a tap: one step, then stop
        touch(right, MotionEvent.ACTION_UP);
        // A short tap gives exactly one step and one stop, in that order.
        waitFor("step and stop", () -> cam.ptzCommands().equals(Arrays.asList("12:4", "0:4")));
        // Preset 1 is set at the position reached by that single right step.
        preset(live, 0); // set preset 1 here
        touch(up, MotionEvent.ACTION_DOWN); // held: steps every 400 ms until released
        // Held for 1300 ms, with one step every 400 ms, so the up axis should move at least 2
        // steps.
        sleep(1300);
        touch(up, MotionEvent.ACTION_UP);
        // Only the last command is checked, since the number of steps while held depends on
        // timing.
        waitFor("stop", () -> cam.ptzCommands().get(cam.ptzCommands().size() - 1).equals("0:4"));
        assertTrue(cam.ptzPosition()[1] >= 2);
        preset(live, 1); // call preset 1
        waitFor("preset", () -> cam.ptzCommands().contains("16:1"));
        assertTrue(cam.ptzCommands().contains("17:1"));
        // Calling preset 1 must move the camera back to where it was set, {1, 0, 0}.
        assertArrayEquals(new int[]{1, 0, 0}, cam.ptzPosition());
    }

    /** The preset menu: item 0 sets, item 1 calls; preset 1 of its submenu. */
    private static void preset(Activity live, int item) {
        live.findViewById(R.id.ll_preset).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 0 or 1 is chosen by the caller, and getItem(0) of its submenu is preset 1.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item).getSubMenu().getItem(0));
    }

    @Test
    public void holdToTalkSendsTheMicrophoneToTheCamera() {
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                // n / 8 gives 8 samples per cycle, so at 8 kHz the tone is 1 kHz with a peak of
                // 8000, written as little-endian 16-bit samples, low byte first.
                for (int i = 0; i + 1 < len; i += 2, n++) { // 1 kHz at 8 kHz, peak 8000
                    short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * n / 8));
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                try {
                    // 8 kHz 16-bit audio is 16 bytes per ms, so sleeping len / 16 ms makes the
                    // fake microphone deliver data at real-time speed.
                    Thread.sleep(len / 16);
                } catch (InterruptedException ignored) {
                }
                // Only whole 2-byte samples are reported as read.
                return len - len % 2;
            }
        });
        // Without the RECORD_AUDIO permission the talk button would have no microphone to record
        // from.
        Shadows.shadowOf(P2PApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));

        View talk = live.findViewById(R.id.id_portrait_ctrl_btn11);
        touch(talk, MotionEvent.ACTION_DOWN);
        // 8000 bytes of u-law is one second at 8 kHz, one byte per sample.
        waitFor("a second of speech", () -> cam.talkAudio().length >= 8000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.talk_wave_expand).getVisibility());
        touch(talk, MotionEvent.ACTION_UP);
        waitFor("idle", () -> true);
        // The amount received at release must not grow in the next 500 ms.
        int sent = cam.talkAudio().length;
        sleep(500);
        assertEquals("nothing goes out after release", sent, cam.talkAudio().length);
        assertEquals(View.GONE, live.findViewById(R.id.talk_wave_expand).getVisibility());
        int peak = peak(cam.talkAudio());
        // The u-law round trip of the 8000-peak tone must stay within 7500 to 8500.
        assertTrue("peak " + peak, peak > 7500 && peak < 8500);
    }

    @Test
    public void soundButtonPlaysTheCamerasAudio() {
        // Registered before the live view starts, so any audio it plays would be recorded.
        ShadowAudioTrack.addAudioDataListener(speaker);
        homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        // Nothing may play until the sound button is pressed.
        assertEquals(0, played.size());

        click(live, R.id.id_portrait_ctrl_btn2);
        // One second of 8 kHz 16-bit audio is 16000 bytes.
        waitFor("a second of sound", () -> played.size() >= 16000); // 8 kHz 16-bit
        ByteBuffer pcm = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        while (pcm.remaining() >= 2) peak = Math.max(peak, Math.abs(pcm.getShort()));
        assertTrue("the clip's tone, peak " + peak, peak > 1000);
        click(live, R.id.id_portrait_ctrl_btn2);
        // The first 300 ms leave time for audio already in flight; after that the size must stay
        // the same.
        sleep(300);
        int size = played.size();
        sleep(500);
        assertEquals("sound off", size, played.size());
    }

    @Test
    public void snapshotIsSavedWithItsThumbnailAndOpensInTheViewer() {
        homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        int before = files(P2PDefines.RECORD_DIR, ".jpg").length;

        click(live, R.id.id_portrait_ctrl_btn0);
        File[] pics = files(P2PDefines.RECORD_DIR, ".jpg");
        // The picture is counted right after the click, with no wait, so it must be written while
        // the click is handled.
        assertEquals(before + 1, pics.length);
        Arrays.sort(pics);
        // After sorting by path, the last file is taken as the new snapshot.
        File pic = pics[pics.length - 1];
        assertTrue(pic.length() > 0);
        // The thumbnail has the snapshot's own name in the thumbnail folder.
        assertTrue(new File(dir(P2PDefines.RECORD_THUMBNAIL_DIR), pic.getName()).length() > 0);
        // the banner tells of it; a tap on it opens the picture
        ViewGroup content = live.findViewById(android.R.id.content);
        // The banner is the last view added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        String snapped = live.getString(R.string.tip_snap_success);
        assertNotNull(find(banner, TextView.class, t -> snapped.contentEquals(t.getText())));
        banner.performClick();
        ImageViewerActivity viewer = started(ImageViewerActivity.class).get();
        // Both sides pass through File.getPath, so paths written differently but naming the same
        // file still compare equal.
        assertEquals(pic.getPath(), new File(viewer.getIntent().getStringExtra(ImageViewerActivity.ARG_IMG_PATH)).getPath());
    }

    @Test
    public void recordingHoldsTheLiveFramesAndSoundAndPlaysInThePlayer() throws Exception {
        homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));

        click(live, R.id.id_portrait_ctrl_btn1);
        // The time is taken after the first click so that length measures the recording itself.
        long start = System.currentTimeMillis();
        sleep(2000);
        click(live, R.id.id_portrait_ctrl_btn1);
        long length = System.currentTimeMillis() - start;
        // peekNextStartedActivity reads the player's intent without taking it from the queue.
        File rec = new File(Shadows.shadowOf(P2PApplication.getInstance()).peekNextStartedActivity()
                .getStringExtra(SimpleVideoPlayerActivity.ARG_VIDEO_PATH));
        assertEquals(new File(dir(P2PDefines.RECORD_DIR)), rec.getParentFile());
        assertTrue(new File(dir(P2PDefines.RECORD_THUMBNAIL_DIR), rec.getName().replace(".mp4", ".jpg")).exists());
        // Only the first 64 bytes are read; values are little-endian 32-bit at offsets 28, 44, 48
        // and 52.
        ByteBuffer h = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile f = new RandomAccessFile(rec, "r")) {
            f.readFully(h.array());
        }
        // 25 fps video, one 40 ms G.711 frame per video frame, for the time recorded
        int frames = (int) (length / 40);
        assertEquals(11, h.getInt(28)); // G.711 u-law
        // A 2000 ms recording gives 2000 / 40 = 50 expected frames, and the counts may differ by
        // up to 8 frames and the duration by up to 400 ms.
        assertTrue("video frames " + h.getInt(44), Math.abs(h.getInt(44) - frames) <= 8);
        assertTrue("audio frames " + h.getInt(48), Math.abs(h.getInt(48) - frames) <= 8);
        assertTrue("duration " + h.getInt(52), Math.abs(h.getInt(52) - length) <= 400);
        playsToItsEnd(live);
    }

    @Test
    public void aFileThatIsNoVideoShowsPlayFailedAndCloses() throws Exception {
        File text = File.createTempFile("note", ".mp4");
        text.deleteOnExit();
        Files.write(text.toPath(), "not a video".getBytes());
        // the host's decoder cannot open it
        ShadowMediaPlayer.addException(DataSource.toDataSource(text.getPath()), new IOException("not a video"));
        // ShadowMediaPlayer throws the IOException registered for this path when the player sets
        // it as its source.
        SimpleVideoPlayerActivity player = start(SimpleVideoPlayerActivity.class,
                new Intent().putExtra(SimpleVideoPlayerActivity.ARG_VIDEO_PATH, text.getPath()));
        // The player must finish itself after the failure.
        waitFor("closed", player::isFinishing);
        assertEquals(player.getString(R.string.video_play_fail), toast());
    }

    @Test
    public void streamSwitchAsksTheCameraForTheOtherStream() {
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));

        click(live, R.id.id_portrait_ctrl_btn3);
        waitFor("HD frames", () -> cam.streamsAsked().size() == 2 && playing(live, R.id.layout_bufferingTip));
        // The HD switch asks again as "0:0", after the first "0:1".
        assertEquals(Arrays.asList("0:1", "0:0"), cam.streamsAsked());
        click(live, R.id.id_portrait_ctrl_btn3);
        waitFor("SD frames", () -> cam.streamsAsked().size() == 3 && playing(live, R.id.layout_bufferingTip));
        // Switching back asks for "0:1" again, as a third request.
        assertEquals("0:1", cam.streamsAsked().get(2));
    }

    @Test
    public void typedTextIsSpokenThroughTheCamera() throws Exception {
        // Adding mobile_tts to the capabilities shows the text-to-speech controls.
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456").capabilities(SimCamera.DEFAULT_CAPABILITIES + ",mobile_tts"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));

        assertEquals(View.VISIBLE, live.findViewById(R.id.id_portrait_ctrl_text_layout).getVisibility());
        click(live, R.id.id_portrait_ctrl_text);
        assertEquals(View.VISIBLE, live.findViewById(R.id.text2voice_layout).getVisibility());
        EditText text = live.findViewById(R.id.voice_text);
        text.setText("hello from the phone");
        click(live, R.id.btn_send);
        // The send is done when the text box is cleared and the send button is enabled again.
        waitFor("spoken", () -> text.getText().length() == 0 && live.findViewById(R.id.btn_send).isEnabled());

        // 2 s of silence, the speech (16 kHz 16-bit, sent as 8 kHz G.711) and one silent frame
        File voice = new File(dir(P2PDefines.APP_DIR) + "/voice.pcm");
        // 16000 bytes of silence, then one byte per two source samples, so voice.pcm's length / 4,
        // then 640 bytes; a 64000-byte voice.pcm gives 16000 + 16000 + 640 = 32640.
        int expected = 16000 + (int) (voice.length() / 4) + 640;
        byte[] talk = cam.talkAudio();
        assertTrue("sent " + talk.length + " of " + expected, Math.abs(talk.length - expected) <= 2);
        // The speech lies between the leading silence and the trailing 640-byte frame, and it must
        // be louder than 1000.
        assertTrue(peak(Arrays.copyOfRange(talk, 16000, talk.length - 640)) > 1000);
        // The leading silence must decode to a peak within 8 of zero, using the assertEquals
        // overload with a delta.
        assertEquals(0, peak(Arrays.copyOfRange(talk, 0, 16000)), 8);
    }

    @Test
    public void fullScreenLandscapeKeepsThePictureGoing() {
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<LTP2pRealplayActivity2> c = started(LTP2pRealplayActivity2.class);
        LTP2pRealplayActivity2 live = c.get();
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        View toolbar = live.findViewById(R.id.id_toolbar_normal);

        click(live, R.id.main_toolbar_iv_right);
        // The right toolbar icon only asks for landscape; the configuration change is applied by
        // rotate.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        rotate(c, "land");
        // The same instance after the change shows the screen handled it without being recreated.
        assertSame(live, c.get());
        // The normal toolbar is taken out of the view tree in full screen and put back after the
        // return to portrait.
        assertNull(toolbar.getParent());
        View full = live.findViewById(R.id.fullscreen_toolbar);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, live.findViewById(R.id.id_play_win).getLayoutParams().height);
        assertTrue((live.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        click(live, R.id.fullscreen_minimize);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        rotate(c, "port");
        assertNotNull(toolbar.getParent());
        assertNull(full.getParent());
        assertTrue(playing(live, R.id.layout_bufferingTip));
        // The stream kept running across both rotations, with no second request.
        assertEquals("the stream went on", Arrays.asList("0:1"), cam.streamsAsked());
    }

    private static void rotate(ActivityController<?> c, String orientation) {
        // "+land" or "+port" is added to the current qualifiers, and the resulting configuration
        // is passed to the controller.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        Configuration config = new Configuration(P2PApplication.getInstance().getResources().getConfiguration());
        c.configurationChange(config);
        waitFor("idle", () -> true);
    }

    // ---- branches ----

    @Test
    public void anOfflineCameraOnlyShowsTheOfflineTip() {
        homeWith(SimCamera.add(GID, "admin", "123456").online(false));
        // The row must show offline before it is tapped.
        assertFalse(row().isOnline);

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(P2PApplication.getInstance().getString(R.string.offline_tip), toast());
        // The tap only shows the offline toast and starts no screen.
        assertTrue(nothingStarted());
    }

    @Test
    public void aWrongCameraPasswordShowsTheRebindMessage() {
        // The camera's password differs from the 123456 bound in the account, so the login fails.
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "changed1"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);

        waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(live.getString(R.string.auth_fail_rebind_tip),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No stream is asked for, and the snapshot button stays disabled.
        assertTrue(cam.streamsAsked().isEmpty());
        assertFalse(live.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled());
    }

    @Test
    public void theLiveViewRetriesUntilTheCameraAnswers() {
        SimCamera cam = homeWith(SimCamera.add(GID, "admin", "123456"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The camera drops after the tap but before the live screen connects.
        cam.online(false); // gone between the tap and the connection
        LTP2pRealplayActivity2 live = started(LTP2pRealplayActivity2.class).get();
        sleep(1000);
        // After a second the buffering tip is still shown, since no frames have come.
        assertEquals(View.VISIBLE, live.findViewById(R.id.layout_bufferingTip).getVisibility());

        cam.online(true);
        waitFor("frames after the retry", () -> playing(live, R.id.layout_bufferingTip));
        // A single request shows the stream was asked for once, after the camera answered.
        assertEquals(Arrays.asList("0:1"), cam.streamsAsked());
    }

    @Test
    public void recordingStopsAtTheTenMinuteLimit() throws Exception {
        homeWith(SimCamera.add(GID, "admin", "123456"));
        LTP2pRealplayActivity2 live = tapRow(LTP2pRealplayActivity2.class);
        waitFor("first frame", () -> playing(live, R.id.layout_bufferingTip));
        click(live, R.id.id_portrait_ctrl_btn1);
        sleep(500);

        // Moves the shadow clock forward 10 minutes, past the recording limit, while wall-clock
        // time barely changes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        String limit = live.getString(R.string.record_reach_max_time);
        waitFor("the limit", () -> limit.equals(toast()));
        File[] recs = files(P2PDefines.RECORD_DIR, ".mp4");
        Arrays.sort(recs);
        // After sorting by path, the last file is taken as the recording just stopped.
        File rec = recs[recs.length - 1];
        ByteBuffer h = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile f = new RandomAccessFile(rec, "r")) {
            f.readFully(h.array());
        }
        // The header's video frame count must be positive, so the file was closed with its frames.
        assertTrue("closed with its frames", h.getInt(44) > 0);
        long size = rec.length();
        sleep(500);
        // The file size must not change after the limit is reached.
        assertEquals("no frames after the limit", size, rec.length());
        // Unlike a recording stopped by hand, which opens the player, the limit opens no screen.
        assertTrue("no player opened", nothingStarted());
    }
}
