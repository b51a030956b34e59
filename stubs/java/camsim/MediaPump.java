// Part of the simulated camera behind the stand-ins of the vendor camera SDKs (glnk P2P, ipc LAN):
// sends the clip's frames to a sink at the clip's pace, on the executor it is given (the receiving
// channel's callback thread). Live: timestamps from 0, the clip looped. Replay: timestamps are ms since
// the played day's 00:00, running through the day's recordings (spans of ms of day), the clip
// restarting at its key frame at each recording start and at each seek.
package camsim;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MediaPump {
    public interface Sink {
        void video(byte[] data, int index, int ts, boolean key);

        void audio(byte[] data, int ts);

        /** Replay only: the last recording of the day has been sent. */
        void end();
    }

    private final Clip clip = Clip.get();
    private final ScheduledExecutorService exec;
    private final Sink sink;
    private ScheduledFuture<?> task;
    private List<int[]> spans; // null for live
    private int span, pos, cursor, index, slow = 1, bytes;

    public MediaPump(ScheduledExecutorService exec, Sink sink) {
        this.exec = exec;
        this.sink = sink;
    }

    public synchronized void startLive() {
        spans = null;
        pos = 0;
        cursor = 0;
        schedule();
    }

    /** Starts at msOfDay, or at the next recording after it; false when none is left that day. */
    public synchronized boolean startReplay(List<int[]> daySpans, int msOfDay) {
        spans = daySpans;
        if (!moveTo(msOfDay)) return false;
        schedule();
        return true;
    }

    /** Replay only: goes on from msOfDay (or the next recording after it), also after the end. */
    public synchronized boolean seek(int msOfDay) {
        if (spans == null || !moveTo(msOfDay)) return false;
        if (task == null) schedule();
        return true;
    }

    private boolean moveTo(int msOfDay) {
        for (int i = 0; i < spans.size(); i++) {
            int[] s = spans.get(i);
            if (msOfDay < s[1]) {
                span = i;
                pos = Math.max(msOfDay, s[0]);
                cursor = 0;
                return true;
            }
        }
        return false;
    }

    /** Replay runs factor times slower (1 = normal). */
    public synchronized void setSlowdown(int factor) {
        slow = Math.max(1, factor);
        if (task != null) schedule();
    }

    public synchronized int takeBytes() {
        int b = bytes;
        bytes = 0;
        return b;
    }

    public synchronized void stop() {
        if (task != null) task.cancel(false);
        task = null;
    }

    private void schedule() {
        stop();
        task = exec.scheduleAtFixedRate(this::tick, 0, (long) clip.frameMs * slow, TimeUnit.MILLISECONDS);
    }

    /** Sends the next frame group; the sink is called outside the lock. */
    private void tick() {
        java.util.List<Object[]> out = new java.util.ArrayList<>();
        boolean end = false;
        synchronized (this) {
            if (task == null) return;
            if (spans != null && pos >= spans.get(span)[1]) {
                if (++span >= spans.size()) {
                    stop();
                    end = true;
                } else {
                    pos = spans.get(span)[0];
                    cursor = 0;
                }
            }
            if (!end) {
                int groupTs = clip.frames.get(cursor).ts;
                while (cursor < clip.frames.size() && clip.frames.get(cursor).ts == groupTs) {
                    Clip.Frame f = clip.frames.get(cursor++);
                    bytes += f.data.length;
                    out.add(new Object[]{f, f.video ? ++index : 0, pos});
                }
                if (cursor >= clip.frames.size()) cursor = 0;
                pos += clip.frameMs;
            }
        }
        if (end) {
            sink.end();
            return;
        }
        try {
            for (Object[] o : out) {
                Clip.Frame f = (Clip.Frame) o[0];
                if (f.video) sink.video(f.data, (Integer) o[1], (Integer) o[2], f.key);
                else sink.audio(f.data, (Integer) o[2]);
            }
        } catch (RuntimeException e) { // a failing sink must not end the stream
            e.printStackTrace();
        }
    }
}
