// Stand-in for the glnk P2P SDK's glnk.client.GlnkChannel (vendor native SDK, served by no registry):
// a connection to one camera, here a camsim.SimCamera found by its gid, relayed when GlnkClient's
// forward type is 1 as it connects.
// dataType of setMetaData: 0/1 live main/sub stream, 2 SD-card replay (searchRemoteFile2,
// remoteFileRequest2), 3 commands only. Every callback runs on the channel's own thread, in order;
// stop()/release() stop the delivery and do not wait for that thread.
package glnk.client;

import camsim.Clip;
import camsim.MediaPump;
import camsim.SimCamera;
import camsim.SimSession;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GlnkChannel {
    private final DataSourceListener2 listener;
    private final ScheduledThreadPoolExecutor exec;
    private String gid, user, pwd;
    private int channel, dataType;
    private volatile boolean reconnectable, closed, talking;
    private volatile SimSession session;
    private volatile MediaPump pump;
    private java.util.concurrent.ScheduledFuture<?> rateTask;
    private int replayYear, replayMonth, replayDay;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
        exec = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "GlnkChannel");
            t.setDaemon(true);
            return t;
        });
        exec.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    public int setMetaData(String gid, String user, String pwd, int channel, int dataType, int handleType) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        this.channel = channel;
        this.dataType = dataType;
        return 0;
    }

    public void setReconnectable(boolean on) {
        reconnectable = on;
    }

    public int start() {
        if (closed || gid == null) return -1;
        post(() -> connect(false));
        return 0;
    }

    public void stop() {
        closed = true;
        MediaPump p = pump;
        if (p != null) p.stop();
        SimSession s = session;
        if (s != null) s.close();
        exec.shutdown();
    }

    public void release() {
        stop();
    }

    /** Runs a callback on the channel thread unless the channel is stopped. */
    private void post(Runnable r) {
        if (closed) return;
        try {
            exec.execute(() -> {
                if (closed) return;
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        } catch (java.util.concurrent.RejectedExecutionException ignored) { // stopped meanwhile
        }
    }

    private void connect(boolean again) {
        if (again) listener.onReConnecting();
        listener.onConnecting();
        SimCamera cam = SimCamera.get(gid);
        if (cam == null || !cam.isOnline()) {
            listener.onDisconnected(-1);
            retryLater();
            return;
        }
        listener.onConnected(1, cam.lanIp(), cam.port());
        if (cam.authorize(user, pwd) != 1) {
            listener.onAuthorized(2);
            return;
        }
        SimSession s = cam.open(new SimSession.Listener() {
            @Override
            public void pushed(SimSession.Reply reply) {
                post(() -> listener.onIOCtrlByManu(reply.toBytes()));
            }

            @Override
            public void dropped() {
                post(() -> {
                    if (pump != null) pump.stop();
                    session = null;
                    talking = false;
                    listener.onDisconnected(-2);
                    retryLater();
                });
            }
        });
        if (s == null) {
            listener.onDisconnected(-1);
            retryLater();
            return;
        }
        s.relayed = GlnkClient.getInstance().fwdType == 1;
        session = s;
        if (closed) { // stopped while connecting
            s.close();
            return;
        }
        listener.onAuthorized(1);
        if (dataType == 0 || dataType == 1) {
            if (channel >= cam.channels()) {
                listener.onDisconnected(21); // no such channel: no stream
                return;
            }
            s.stream(channel, dataType);
            listener.onAVStreamFormat(format());
            pump().startLive();
        }
        if (dataType <= 2 && rateTask == null) {
            MediaPump p = pump();
            rateTask = exec.scheduleAtFixedRate(() -> {
                try {
                    if (!closed) listener.onDataRate(p.takeBytes());
                } catch (RuntimeException e) { // a failing callback must not end the reports
                    e.printStackTrace();
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void retryLater() {
        if (reconnectable && !closed) {
            exec.schedule(() -> post(() -> connect(true)), 1000, TimeUnit.MILLISECONDS);
        }
    }

    private MediaPump pump() {
        if (pump == null) {
            pump = new MediaPump(exec, new MediaPump.Sink() {
                @Override
                public void video(byte[] data, int index, int ts, boolean key) {
                    if (!closed) listener.onVideoData(data, index, ts, key);
                }

                @Override
                public void audio(byte[] data, int ts) {
                    if (!closed) listener.onAudioData(data, ts);
                }

                @Override
                public void end() {
                    if (!closed) listener.onRemoteFileEOF();
                }
            });
        }
        return pump;
    }

    static byte[] format() {
        Clip c = Clip.get();
        return GlnkStreamFormat.pack(2, c.videoFmt, c.fps, c.width, c.height, c.gop, c.audioFmt, c.channels, c.sampleRate);
    }

    /** Sends a TLV request; the camera's reply comes to onIOCtrl(type + 1, data). */
    public int sendData(int type, byte[] data) {
        SimSession s = session;
        if (s == null || closed) return -1;
        post(() -> {
            byte[] reply = s.handleTlv(type, data);
            if (reply != null) listener.onIOCtrl(type + 1, reply);
        });
        return 0;
    }

    /** Sends an XML request; the camera's reply comes to onIOCtrlByManu. */
    public int sendManuData(byte[] xml) {
        SimSession s = session;
        if (s == null || closed) return -1;
        post(() -> {
            byte[] reply = s.handleXml(xml);
            if (reply != null) listener.onIOCtrlByManu(reply);
        });
        return 0;
    }

    public int keepliveReq() {
        SimSession s = session;
        if (s == null) return -1;
        s.keepalive();
        return 0;
    }

    public int startTalking() {
        if (session == null) return -1;
        talking = true;
        return 0;
    }

    public int stopTalking() {
        talking = false;
        return 0;
    }

    /** Talk-back audio, encoded as the stream's audio format; refused unless talking. */
    public int sendAudioData(int timestampMs, byte[] data) {
        SimSession s = session;
        if (s == null || !talking) return -1;
        s.talk(data, data.length);
        return 0;
    }

    public int sendPTZCmd(int cmd, int param) {
        SimSession s = session;
        if (s == null) return -1;
        s.ptz(cmd, param);
        return 0;
    }

    /** Searches the SD recordings of the channels in chMask; results come to onRemoteFileSearchResp2/Item2. */
    public int searchRemoteFile2(long chMask, int recType, int y, int mo, int d, int h, int mi, int s,
                                 int y2, int mo2, int d2, int h2, int mi2, int s2) {
        SimSession ss = session;
        if (ss == null || dataType != 2) return -1;
        long from = time(y, mo, d, h, mi, s), to = time(y2, mo2, d2, h2, mi2, s2) + 1000;
        post(() -> {
            List<SimCamera.Recording> found = new java.util.ArrayList<>();
            for (int ch = 0; ch < 64; ch++) {
                if ((chMask & (1L << ch)) == 0) continue;
                for (SimCamera.Recording r : ss.camera.recordings(ch, from, to, false)) {
                    if (recType == 255 || recType == r.type) found.add(r);
                }
            }
            listener.onRemoteFileSearchResp2(1, found.size());
            Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
            for (SimCamera.Recording r : found) {
                a.setTimeInMillis(r.startMs);
                b.setTimeInMillis(r.endMs);
                listener.onRemoteFileSearchItem2(r.type,
                        a.get(Calendar.YEAR), a.get(Calendar.MONTH) + 1, a.get(Calendar.DAY_OF_MONTH),
                        a.get(Calendar.HOUR_OF_DAY), a.get(Calendar.MINUTE), a.get(Calendar.SECOND), a.get(Calendar.MILLISECOND),
                        b.get(Calendar.YEAR), b.get(Calendar.MONTH) + 1, b.get(Calendar.DAY_OF_MONTH),
                        b.get(Calendar.HOUR_OF_DAY), b.get(Calendar.MINUTE), b.get(Calendar.SECOND), b.get(Calendar.MILLISECOND));
            }
        });
        return 0;
    }

    /** Replays the SD recordings of that day from that time (or the next recording after it). */
    public int remoteFileRequest2(int y, int mo, int d, int h, int mi, int s) {
        SimSession ss = session;
        if (ss == null || dataType != 2) return -1;
        List<int[]> spans = ss.camera.daySpans(channel, y, mo, d, false);
        int from = ((h * 60 + mi) * 60 + s) * 1000;
        int[] first = null;
        for (int[] sp : spans) {
            if (from < sp[1]) {
                first = sp;
                break;
            }
        }
        if (first == null) return -1;
        replayYear = y;
        replayMonth = mo;
        replayDay = d;
        final int[] f = first;
        post(() -> {
            listener.onRemoteFileResp2(1, f[2], (f[1] - Math.max(from, f[0])) / 1000);
            listener.onAVStreamFormat(format());
            pump().startReplay(spans, from);
        });
        return 0;
    }

    /** RecPlayCtrl.Play_Ctrl_SeekTo to (date, time) packed as (y<<16)|(mo<<8)|d and (h<<16)|(mi<<8)|s, or Play_Ctrl_Minus. */
    public int remoteFileCtrlRequest2(int ctrl, int value, int packedDate, int packedTime) {
        SimSession ss = session;
        if (ss == null || pump == null || closed) return -1;
        if (ctrl == RecPlayCtrl.Play_Ctrl_Minus) {
            pump.setSlowdown(value);
            return 0;
        }
        if (ctrl != RecPlayCtrl.Play_Ctrl_SeekTo) return -1;
        int y = packedDate >> 16, mo = (packedDate >> 8) & 0xff, d = packedDate & 0xff;
        int ms = (((packedTime >> 16) * 60 + ((packedTime >> 8) & 0xff)) * 60 + (packedTime & 0xff)) * 1000;
        if (packedDate != 0 && (y != replayYear || mo != replayMonth || d != replayDay)) {
            return remoteFileRequest2(y, mo, d, packedTime >> 16, (packedTime >> 8) & 0xff, packedTime & 0xff);
        }
        return pump.seek(ms) ? 0 : -1;
    }

    private static long time(int y, int mo, int d, int h, int mi, int s) {
        return SimCamera.dayStart(y, mo, d) + ((h * 60L + mi) * 60 + s) * 1000;
    }
}
