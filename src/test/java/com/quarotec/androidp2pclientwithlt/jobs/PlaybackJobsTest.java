/*
 * Drives the playback screens end to end against simulated cameras and a simulated cloud: each
 * test seeds recordings at offsets from the start of today, opens a screen, waits for its timebar
 * and calendar to show them, then checks play position, seeking, snapshots, recording and sound.
 * Helpers do the finger work: dragTo measures the timebar's milliseconds per pixel with a
 * one-pixel move before dragging, and tapDay computes a cell's position in the calendar grid. The
 * older test screen reports frames only through its log, which frameTimes parses. Every check
 * polls through AppTest's waitFor, because the screens update asynchronously.
 */
package com.quarotec.androidp2pclientwithlt.jobs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.applikeysolutions.cosmocalendar.view.CalendarView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ljfxyj2008.scaletimebar.RecordDataExistTimeSegment;
import com.ljfxyj2008.scaletimebar.ScalableTimebarView;
import com.quarotec.androidp2pclientwithlt.AppTest;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.HomeActivity;
import com.quarotec.androidp2pclientwithlt.LTP2pRealplayActivity2;
import com.quarotec.androidp2pclientwithlt.LTPlaybackTestActivity;
import com.quarotec.androidp2pclientwithlt.LTSDCardPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.LTUserClient;
import com.quarotec.androidp2pclientwithlt.LT_CloudPlaybackActivity;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;

import camsim.SimCamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * SD-card recordings played back by date and time (LTSDCardPlaybackActivity), cloud
 * recordings (LT_CloudPlaybackActivity), and the older playback test screen.
 */
public class PlaybackJobsTest extends AppTest {
    /**
     * One hour in milliseconds; every recording time below is d0 plus or minus a multiple of H.
     */
    static final long H = 3600_000L;
    final Calendar today = Calendar.getInstance();
    /**
     * Calendar months run from 0, so the +1 passes the 1-12 month that dayStart takes, as in
     * dayStart(2018, 5, 7) for May 7 below.
     */
    final long d0 = SimCamera.dayStart(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

    @Test
    public void playsSdRecordingsByDateAndTime() throws Exception {
        agreedEarlier();
        // Yesterday's recording runs from d0 - 14 H to d0 - 13 H, so only today's two recordings
        // should reach the timebar while the calendar marks both days.
        SimCamera.add("CAM1", "admin", "123456")
                .addRecording(0, d0 - 14 * H, d0 - 13 * H, 0)          // yesterday 10:00
                .addRecording(0, d0 + H, d0 + H + 120_000, 0)          // today 01:00-01:02
                .addRecording(0, d0 + 2 * H, d0 + 2 * H + 180_000, 1); // today 02:00-02:03, motion
        // Started with sdPlayback's extras, the live screen carries the camera and its account to
        // the playback screen that button 12 opens.
        LTP2pRealplayActivity2 live = start(LTP2pRealplayActivity2.class, sdPlayback()); // as the device list opens it
        live.findViewById(R.id.id_portrait_ctrl_btn12).performClick();
        LTSDCardPlaybackActivity pb = next(live, LTSDCardPlaybackActivity.class);
        ScalableTimebarView bar = pb.findViewById(R.id.id_timebar);
        CalendarView calendar = pb.findViewById(R.id.calendar_view);

        // the timebar shows today's two recordings, the motion one red; the calendar marks both days
        waitFor("today's recordings", () -> bar.getRecordDataExistTimeClipsList().size() == 2);
        List<RecordDataExistTimeSegment> spans = bar.getRecordDataExistTimeClipsList();
        // The deltas of 1000 accept a start or end that is off by up to a second.
        assertEquals(d0 + H, spans.get(0).getStartTimeInMillisecond(), 1000);
        assertEquals(d0 + H + 120_000, spans.get(0).getEndTimeInMillisecond(), 1000);
        assertEquals(d0 + 2 * H + 180_000, spans.get(1).getEndTimeInMillisecond(), 1000);
        // The second segment is the recording added with a last argument of 1, so it must be drawn
        // in the record-red colour.
        assertEquals(pb.getResources().getColor(R.color.colorRecordRed), spans.get(1).getColor());
        // Marks appear asynchronously, so the test waits for today's mark before it checks that
        // yesterday is marked and the day before is not.
        waitFor("marked days", () -> calendar.isMarked(today));
        Calendar day = (Calendar) today.clone();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(calendar.isMarked(day));
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertFalse(calendar.isMarked(day));

        // played from midnight: the first recording's frames, from its start
        waitPlaying(pb);
        // Playback starts at the day's first recording, so the cursor must lie within 10 s after
        // 01:00.
        assertTrue(bar.getCurrentTimeInMillisecond() >= d0 + H && bar.getCurrentTimeInMillisecond() < d0 + H + 10_000);

        seekSnapshotAndRecord(pb, bar);
        soundOnAndOff(pb);
    }

    @Test
    public void playsCloudRecordings() throws Exception {
        agreedEarlier();
        cloud.createAccount("alice", "abc12", "q", "a");
        cloud.bindDevice("alice", "CAM2", "Garden", "admin", "123456");
        cloud.addCloudPlan("CAM2", 2, 30);
        SimCamera.add("CAM2", "admin", "123456").cloud(true)
                .addRecording(0, d0 + H, d0 + H + 120_000, 0)
                .addRecording(0, d0 + 2 * H, d0 + 2 * H + 180_000, 1);
        // The account is logged in through the client rather than the login screen, and the test
        // waits before HomeActivity starts so that its lists load for a logged-in user.
        LTUserClient.getInstance().LoginAccount("alice", "abc12", false, -1);
        await(8194);
        HomeActivity home = start(HomeActivity.class, new Intent());
        // Tab index 2 is the one holding the cloud device list.
        home.<BottomNavigationBar>findViewById(R.id.bottom_navigation_bar).selectTab(2);
        ListView list = home.findViewById(R.id.cloud_device_list);
        // The adapter count alone is not enough; the row must also be laid out as a child, with
        // its preview button shown, before it can be clicked.
        waitFor("cloud row", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.btn_cloud_preview).isShown());
        list.getChildAt(0).findViewById(R.id.btn_cloud_preview).performClick();
        LT_CloudPlaybackActivity pb = next(home, LT_CloudPlaybackActivity.class);
        ScalableTimebarView bar = pb.findViewById(R.id.id_timebar);

        // the timebar shows the two recordings and, over them, the alarm minute in red
        waitFor("cloud index", () -> bar.getRecordDataExistTimeClipsList().size() == 3);
        List<RecordDataExistTimeSegment> spans = bar.getRecordDataExistTimeClipsList();
        assertEquals(d0 + H, spans.get(0).getStartTimeInMillisecond(), 1000);
        assertEquals(d0 + 2 * H + 180_000, spans.get(1).getEndTimeInMillisecond(), 1000);
        assertEquals(d0 + 2 * H + 60_000, spans.get(2).getEndTimeInMillisecond(), 1000);
        assertEquals(pb.getResources().getColor(R.color.colorRecordRed), spans.get(2).getColor());

        // played from midnight: the first recording from its start
        waitFor("playing", () -> bar.getCurrentTimeInMillisecond() > d0 + H);
        assertTrue(bar.getCurrentTimeInMillisecond() < d0 + H + 10_000);
        seekSnapshotAndRecord(pb, bar);
        soundOnAndOff(pb);
    }

    /** The older test screen: searches today, plays 2018-05-07 from 00:00:20, after 3 s seeks to today 10:00. */
    @Test
    public void olderPlaybackScreenPlaysAndSeeks() throws Exception {
        agreedEarlier();
        // Start of 2018-05-07; the screen plays that day from 00:00:20 without being told to.
        long may7 = SimCamera.dayStart(2018, 5, 7);
        SimCamera.add("CAM3", "admin", "123456").addRecording(0, may7, may7 + 600_000, 0)
                .addRecording(0, d0 + 10 * H, d0 + 10 * H + 300_000, 0);
        ComponentName name = new ComponentName(P2PApplication.getInstance(), LTPlaybackTestActivity.class);
        // getActivityInfo finds the screen, so it is declared for the package manager.
        assertNotNull(P2PApplication.getInstance().getPackageManager().getActivityInfo(name, 0));
        LTPlaybackTestActivity pb = start(LTPlaybackTestActivity.class, new Intent().putExtra("ARG_UID", "CAM3")
                .putExtra("ARG_USERNAME", "admin").putExtra("ARG_PASSWORD", "123456"));
        // The timebar holds two segments as soon as the activity is set up.
        assertEquals(2, pb.<ScalableTimebarView>findViewById(R.id.my_timebar_view).getRecordDataExistTimeClipsList().size());
        // The screen shows these two toasts after it sends its search request and its play
        // request.
        waitFor("requests sent", () -> ShadowToast.showedToast("搜索请求发送成功") && ShadowToast.showedToast("播放请求发送成功"));
        // Logged timestamps count milliseconds from the start of their day, so 20 000 to 600 000
        // falls inside the May 7 recording from 00:00:20 onward.
        waitFor("2018 frames", () -> frameTimes().stream().anyMatch(t -> t >= 20_000 && t < 600_000));
        // Moves the main looper's clock 3 s ahead so that the screen's delayed seek to today 10:00
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("frames of today 10:00", () -> frameTimes().stream().anyMatch(t -> t >= 10 * H && t < 10 * H + 300_000));
    }

    /** Leaving the older test screen before its 3 s seek: the seek coming due does not crash the app. */
    @Test
    public void olderPlaybackScreenLeftBeforeItsSeek() {
        agreedEarlier();
        // The camera has no recordings; this test needs only the screen's lifecycle.
        SimCamera.add("CAM3", "admin", "123456");
        // The screen is set up and then taken all the way through to destroy before its 3 s seek
        // is due.
        Robolectric.buildActivity(LTPlaybackTestActivity.class, new Intent().putExtra("ARG_UID", "CAM3")
                .putExtra("ARG_USERNAME", "admin").putExtra("ARG_PASSWORD", "123456")).setup().pause().stop().destroy();
        // The seek comes due after destroy; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Timestamps of the frames the older test screen logged (its only output of them). */
    static List<Long> frameTimes() {
        List<Long> out = new java.util.ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag(LTPlaybackTestActivity.TAG)) {
            // A marker at index 0 is rejected, since a line of interest must start with
            // "onVideoData".
            int i = l.msg.indexOf("-timestamp:");
            // i + 11 skips the 11 characters of "-timestamp:", so "onVideoData
            // ch0-timestamp:20500" yields 20500.
            if (l.msg.startsWith("onVideoData") && i > 0) out.add(Long.parseLong(l.msg.substring(i + 11)));
        }
        return out;
    }

    @Test
    public void dayWithoutRecordingsShowsTipAndEmptyTimebar() {
        agreedEarlier();
        // Picks a day of this month other than today: the 1st, or the 2nd when today is the 1st.
        int emptyDay = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        SimCamera.add("CAM1", "admin", "123456").addRecording(0, d0 + H, d0 + H + 120_000, 0);
        LTSDCardPlaybackActivity pb = start(LTSDCardPlaybackActivity.class, sdPlayback());
        ScalableTimebarView bar = pb.findViewById(R.id.id_timebar);
        CalendarView calendar = pb.findViewById(R.id.calendar_view);
        // Waiting for both the timebar and today's mark means the screen has finished loading
        // before the empty day is picked.
        waitFor("today's recording", () -> bar.getRecordDataExistTimeClipsList().size() == 1 && calendar.isMarked(today));

        // Button 3 opens the date picker.
        pb.findViewById(R.id.id_portrait_ctrl_btn3).performClick();
        // The height must be positive, because tapDay divides it into rows.
        waitFor("calendar shown", () -> calendar.isShown() && calendar.getHeight() > 0);
        tapDay(calendar, emptyDay);
        pb.findViewById(R.id.btn_select_date_confirm).performClick();
        waitFor("not found tip", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(pb.getString(R.string.tip_record_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Calendar picked = (Calendar) today.clone();
        picked.set(Calendar.DAY_OF_MONTH, emptyDay);
        assertFalse(calendar.isMarked(picked));
        // After the failed search, the timebar holds no segments at all.
        assertTrue(bar.getRecordDataExistTimeClipsList().isEmpty());
    }

    @Test
    public void playsFromTheWantedTimeAndIgnoresASeekPastTheEnd() {
        agreedEarlier();
        SimCamera.add("CAM1", "admin", "123456").addRecording(0, d0 + H, d0 + H + 120_000, 0);
        // opened at a time, as an alarm of 01:01:05 opens it: played from there
        LTSDCardPlaybackActivity pb = start(LTSDCardPlaybackActivity.class,
                sdPlayback().putExtra("ARG_WANT_PLAY_TIME", d0 + H + 60_000));
        ScalableTimebarView bar = pb.findViewById(R.id.id_timebar);
        waitPlaying(pb);
        // Play must start within 10 s after the wanted time, not at the recording's start.
        assertTrue(bar.getCurrentTimeInMillisecond() >= d0 + H + 60_000 && bar.getCurrentTimeInMillisecond() < d0 + H + 70_000);
        // 03:00 lies past the recording's 01:02 end and no recording follows it.
        dragTo(bar, d0 + 3 * H);
        // The cursor must come back inside the recording rather than stay at 03:00.
        waitFor("back in the recording", () -> bar.getCurrentTimeInMillisecond() < d0 + H + 120_000);
        long t = bar.getCurrentTimeInMillisecond();
        // The time must go on advancing by more than a second, so playback did not stop after the
        // seek.
        waitFor("still playing", () -> bar.getCurrentTimeInMillisecond() > t + 1000);
        // A stream timeout toast would mean the seek past the end broke playback.
        assertNotEquals(pb.getString(R.string.tip_playback_get_stream_timeout), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A seek into today's 02:00 recording plays from 02:01; a snapshot and a recording then land in
     * the record folder (the recording holds frames from the played time on).
     */
    void seekSnapshotAndRecord(Activity pb, ScalableTimebarView bar) throws Exception {
        // 02:01 is a minute into the 02:00 to 02:03 recording.
        dragTo(bar, d0 + 2 * H + 60_000);
        // The seek counts as done only once the bar is enabled and its cursor has passed 02:01.
        waitFor("seek done", () -> bar.isEnabled() && bar.getCurrentTimeInMillisecond() > d0 + 2 * H + 60_000);
        assertTrue(bar.getCurrentTimeInMillisecond() < d0 + 2 * H + 70_000);

        // Snapshots and recordings share the record folder, and each snapshot's thumbnail has the
        // same name in its own folder.
        File dir = new File(GlobalData.storage_dir0 + P2PDefines.RECORD_DIR);
        pb.findViewById(R.id.id_portrait_ctrl_btn0).performClick();
        // newest picks the greatest name among the files with this suffix.
        File jpg = newest(dir, ".jpg");
        assertNotNull(jpg);
        assertTrue(new File(GlobalData.storage_dir0 + P2PDefines.RECORD_THUMBNAIL_DIR, jpg.getName()).length() > 0);
        View rec = pb.findViewById(R.id.id_portrait_ctrl_btn1);
        rec.performClick();
        long from = bar.getCurrentTimeInMillisecond();
        // More than 4 s of played time elapse before the second click stops recording.
        waitFor("recording a while", () -> bar.getCurrentTimeInMillisecond() > from + 4000);
        rec.performClick();
        // The lambda fills this 64-byte little-endian buffer, so after the wait it holds the
        // header of the last read.
        ByteBuffer head = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        waitFor("mp4 closed", () -> { // the muxer writes the counts into the header when it closes
            File mp4 = newest(dir, ".mp4");
            if (mp4 == null || mp4.length() < 64) return false;
            try (RandomAccessFile f = new RandomAccessFile(mp4, "r")) {
                f.readFully(head.array());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // A nonzero int at offset 44 is what the test takes as the sign that the file has
            // closed.
            return head.getInt(44) != 0;
        });
        // The int at offset 44 is checked as the video frame count and must exceed 10.
        assertTrue("video frames", head.getInt(44) > 10);
        // Offset 56 must hold a time of day in ms between 02:01:00 and 02:01:10, the point where
        // recording began.
        assertTrue("from the played time", head.getInt(56) >= 2 * H + 60_000 && head.getInt(56) < 2 * H + 70_000);
    }

    /** Sound on: the recording's audio reaches the speaker; sound off: no more of it. */
    static void soundOnAndOff(Activity pb) {
        AtomicInteger pcm = new AtomicInteger();
        // Robolectric calls this listener for every PCM write to any AudioTrack, and pcm totals
        // the bytes.
        ShadowAudioTrack.OnAudioDataWrittenListener l = (AudioTrack t, byte[] b, android.media.AudioFormat f) -> pcm.addAndGet(b.length);
        ShadowAudioTrack.addAudioDataListener(l);
        try {
            pb.findViewById(R.id.id_portrait_ctrl_btn2).performClick();
            // More than 8000 bytes written shows audio reached the speaker after sound was turned
            // on.
            waitFor("sound", () -> pcm.get() > 8000);
            pb.findViewById(R.id.id_portrait_ctrl_btn2).performClick();
            int played = pcm.get();
            long end = System.currentTimeMillis() + 500;
            // This polls 500 ms of wall-clock time, during which the byte count must not grow.
            waitFor("half a second", () -> System.currentTimeMillis() >= end);
            assertEquals("sound off", played, pcm.get());
        } finally {
            // The listener is removed even when an assertion fails, so it cannot count writes in
            // later tests.
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }

    static Intent sdPlayback() {
        // These extras name the camera and its login; the live screen and the SD playback screen
        // both read them.
        return new Intent().putExtra("ARG_PLAY_TITLE", "Hall").putExtra("ARG_SERIAL_ID", "CAM1")
                .putExtra("ARG_PLAY_USERNAME", "admin").putExtra("ARG_PLAY_PASSWORD", "123456");
    }

    /** Frames decoded and shown: the buffering tip is gone, snapshot and record are enabled. */
    static void waitPlaying(LTSDCardPlaybackActivity pb) {
        // Playback counts as started only once the buffering tip is gone and the snapshot button
        // is enabled.
        waitFor("playing", () -> pb.findViewById(R.id.layout_bufferingTip).getVisibility() == View.GONE
                && pb.findViewById(R.id.id_portrait_ctrl_btn0).isEnabled());
    }

    /** Drags the timebar with a finger until the time under its cursor is t, then lets go. */
    static void dragTo(ScalableTimebarView bar, long t) {
        long now = SystemClock.uptimeMillis();
        // All events start at the centre of the bar and share one timestamp.
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        long t0 = bar.getCurrentTimeInMillisecond();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x -= 1, y, 0));
        // Moving one pixel left shifts the cursor time by the scale, so the difference is the
        // milliseconds per pixel.
        float msPerPx = bar.getCurrentTimeInMillisecond() - t0;
        // Example: at 1000 ms per pixel with the target 7 200 000 ms ahead, x moves 7200 px
        // further left.
        x -= (t - bar.getCurrentTimeInMillisecond()) / msPerPx;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The time under the cursor after the finger lifts must be within a second of t.
        assertEquals(t, bar.getCurrentTimeInMillisecond(), 1000);
    }

    /** Taps a day of the month shown, in the month grid: header, week-day row, six rows of seven. */
    static void tapDay(CalendarView v, int day) {
        // The header and week-day row take 80 dp, and the rest of the height splits into six equal
        // week rows.
        float dp = v.getResources().getDisplayMetrics().density, top = 80 * dp, ch = (v.getHeight() - top) / 6;
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The 1st's column comes from its weekday relative to the locale's first day of the week;
        // for a month starting on Wednesday with weeks starting on Sunday that is (4 - 1 + 7) % 7
        // = 3, so day 10 gets index 12.
        int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
        // Index 12 is the centre of column 5 in row 1, counting from 0.
        float x = (index % 7 + 0.5f) * v.getWidth() / 7, y = top + (index / 7 + 0.5f) * ch;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The tap must have selected that day.
        assertEquals(day, v.getSelectedDates().get(0).get(Calendar.DAY_OF_MONTH));
    }

    static File newest(File dir, String suffix) {
        // listFiles returns null when the folder does not exist, and newest then returns null.
        File[] files = dir.listFiles((d, n) -> n.endsWith(suffix));
        return files == null || files.length == 0 ? null
                : Arrays.stream(files).max((a, b) -> a.getName().compareTo(b.getName())).get();
    }
}
