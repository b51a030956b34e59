// Stand-in for the LAN IPC SDK's ipc.android.sdk.impl.FunclibAgent (vendor native SDK, served by no
// registry): the LAN agent that sends the XML config and control commands to a logged-in camera,
// here a camsim.SimCamera reached at its LAN address, answered by the same XML handler and stored
// settings as the P2P stand-in (camsim.SimSession). The calls return 0 when the request went out;
// the reply, and what the camera sends unasked (1100 OTA progress), go to the OnLanMsgListener on
// the agent's reply thread, in order. The app's LanDeviceManager logs in (LoginDev), registers the
// listener and posts the replies as EventMsg 12289.
package ipc.android.sdk.impl;

import camsim.SimCamera;
import camsim.SimSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FunclibAgent {
    public interface OnLanMsgListener {
        /** response: the first element in the reply's MESSAGE_BODY, "" when none; flag -1 = not supported. */
        void onMsg(long lUser, int cmd, int flag, String response);

        /** The camera dropped the login (reboot, offline). */
        void onDisconnected(long lUser);
    }

    private static final String GET = "SYSTEM_CONFIG_GET_MESSAGE", SET = "SYSTEM_CONFIG_SET_MESSAGE",
            CTRL = "SYSTEM_CONTROL_MESSAGE";
    private static final FunclibAgent instance = new FunclibAgent();

    private final Map<Long, SimSession> logins = new ConcurrentHashMap<>();
    private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FunclibAgent");
        t.setDaemon(true);
        return t;
    });
    private volatile OnLanMsgListener listener;

    public static FunclibAgent getInstance() {
        return instance;
    }

    public void setOnLanMsgListener(OnLanMsgListener l) {
        listener = l;
    }

    /**
     * Logs in to the camera at ip (cameras sharing an address are told apart by port, see
     * SimCamera.port()). Returns the user handle (> 0), -1 when no camera answers there, -2 for a
     * wrong user or password.
     */
    public long LoginDev(String ip, int port, String user, String pwd) {
        SimCamera cam = null;
        for (SimCamera c : SimCamera.all()) {
            if (c.isOnLan() && c.lanIp().equals(ip) && (cam == null || c.port() == port)) cam = c;
        }
        if (cam == null) return -1;
        if (cam.authorize(user, pwd) != 1) return -2;
        final long[] handle = new long[1];
        SimSession s = cam.open(new SimSession.Listener() {
            @Override
            public void pushed(SimSession.Reply reply) {
                replies.execute(() -> deliver(handle[0], reply));
            }

            @Override
            public void dropped() {
                logins.remove(handle[0]);
                replies.execute(() -> {
                    OnLanMsgListener l = listener;
                    if (l != null) l.onDisconnected(handle[0]);
                });
            }
        });
        if (s == null) return -1;
        handle[0] = s.id;
        logins.put(s.id, s);
        return s.id;
    }

    public int LogoutDev(long lUser) {
        SimSession s = logins.remove(lUser);
        if (s == null) return -1;
        s.close();
        return 0;
    }

    public int GetDevConfig(long lUser, int code) {
        return send(lUser, GET, code, null);
    }

    public int SetDevConfig(long lUser, int code, String xml) {
        return send(lUser, SET, code, xml);
    }

    public int SystemControl(long lUser, int code, String xml) {
        return send(lUser, CTRL, code, xml);
    }

    /** Uploads an OEM mp3 (1022 start, then the file); the camera lists it among its audio files. */
    public int UploadOEMMp3(long lUser, String path) {
        SimSession s = logins.get(lUser);
        File f = new File(path);
        if (s == null || !f.isFile()) return -1;
        replies.execute(() -> {
            try {
                byte[] data = Files.readAllBytes(f.toPath());
                deliver(lUser, s.request(CTRL, 1022, -1, "<REQUEST_PARAM FileType=\"99\" FilePath=\"" + path
                        + "\" FileLength=\"" + data.length + "\"/>"));
                s.fileChunk(data, 0, data.length);
                s.fileChunk(data, 0, 0);
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        });
        return 0;
    }

    private int send(long lUser, String type, int code, String xml) {
        SimSession s = logins.get(lUser);
        if (s == null) return -1;
        replies.execute(() -> deliver(lUser, s.request(type, code, -1, xml)));
        return 0;
    }

    private void deliver(long lUser, SimSession.Reply r) {
        OnLanMsgListener l = listener;
        if (r == null || l == null) return;
        try {
            l.onMsg(lUser, r.code, r.flag, r.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- Live and replay streams, PTZ and IP setting by broadcast (what LanDeviceManager calls besides the
    // commands above). A stream's format and frames come to its OnStreamListener on the stream's own thread,
    // in order, paced by the camera's clip, while the login lasts; stopping does not wait for that thread.

    public interface OnStreamListener {
        /** SDP names: video "H264"/"H265"; audio "PCMU"/"PCMA"/"MPEG4-GENERIC". */
        void onFormat(long stream, String videoCodec, int width, int height, int fps,
                      String audioCodec, int sampleRate, int channels, int bitRate);

        /** tsMs: live, from the stream's start; replay, ms since 00:00 of the played day. */
        void onVideo(long stream, byte[] data, int tsMs, boolean key);

        void onAudio(long stream, byte[] data, int tsMs);

        /** Replay: the day's last recording has been sent. */
        void onEnd(long stream);
    }

    private static final java.util.concurrent.atomic.AtomicLong nextStream = new java.util.concurrent.atomic.AtomicLong(1);
    private final Map<Long, camsim.MediaPump> pumps = new ConcurrentHashMap<>();
    private final Map<Long, java.util.concurrent.ScheduledExecutorService> pumpThreads = new ConcurrentHashMap<>();

    /** Live stream (0 main, 1 sub) of a logged-in camera: the stream handle (> 0), or -1. */
    public long RealPlay(long lUser, int stream, OnStreamListener l) {
        SimSession s = logins.get(lUser);
        if (s == null || !s.isOpen()) return -1;
        return startStream(s, l, null, 0);
    }

    /** Replay of the SD recordings of the day of startSec (epoch seconds), from that time or the next recording. */
    public long PlayBackByTime(long lUser, long startSec, OnStreamListener l) {
        SimSession s = logins.get(lUser);
        if (s == null || !s.isOpen()) return -1;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(startSec * 1000);
        long day0 = SimCamera.dayStart(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
        java.util.List<int[]> spans = s.camera.daySpans(0, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH), false);
        return startStream(s, l, spans, (int) (startSec * 1000 - day0));
    }

    /** Replay goes on from timeSec (epoch seconds, same day), or the next recording after it. */
    public int PlayBackSeek(long stream, long timeSec) {
        camsim.MediaPump p = pumps.get(stream);
        if (p == null) return -1;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timeSec * 1000);
        long day0 = SimCamera.dayStart(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
        return p.seek((int) (timeSec * 1000 - day0)) ? 0 : -1;
    }

    public int StopRealPlay(long stream) {
        return stopStream(stream);
    }

    public int StopPlayBack(long stream) {
        return stopStream(stream);
    }

    /**
     * PTZ by the LAN XML: {@code <xml><cmd>left|right|up|down|zoomtele|zoomwide|stop</cmd><panspeed>n</panspeed>
     * <tiltspeed>n</tiltspeed></xml>}. 0 when sent, -1 for no login or an unknown command.
     */
    public int PTZControl(long lUser, String xml) {
        SimSession s = logins.get(lUser);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<cmd>(\\w+)</cmd>").matcher(xml);
        if (s == null || !m.find()) return -1;
        int cmd = java.util.Arrays.asList("stop", "", "", "", "", "zoomwide", "zoomtele", "", "", "up", "down", "left", "right")
                .indexOf(m.group(1));
        if (cmd < 0) return -1;
        java.util.regex.Matcher speed = java.util.regex.Pattern.compile("<(?:pan|tilt)speed>(\\d+)<").matcher(xml);
        s.ptz(cmd, speed.find() ? Integer.parseInt(speed.group(1)) : 0);
        return 0;
    }

    /**
     * Broadcasts a LAN configuration (NetSDK_LANConfig XML) to the camera with that serial number, which takes
     * the address it sets (DHCP on: it keeps its address). 0 when a camera on the LAN took it, else -1.
     */
    public int SetIPByBroadcast(String serialId, String lanConfigXml) {
        ipc.android.sdk.com.NetSDK_LANConfig cfg =
                (ipc.android.sdk.com.NetSDK_LANConfig) new ipc.android.sdk.com.NetSDK_LANConfig().fromXML(lanConfigXml);
        for (SimCamera c : SimCamera.all()) {
            if (c.isOnLan() && c.serial().equals(serialId)) {
                c.dhcp(cfg.DhcpEnable != 0);
                if (cfg.DhcpEnable == 0 && cfg.IPAddress != null) c.lanIp(cfg.IPAddress);
                return 0;
            }
        }
        return -1;
    }

    private long startStream(SimSession s, OnStreamListener l, java.util.List<int[]> spans, int msOfDay) {
        long id = nextStream.getAndIncrement();
        java.util.concurrent.ScheduledThreadPoolExecutor exec = new java.util.concurrent.ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "FunclibAgent-stream");
            t.setDaemon(true);
            return t;
        });
        camsim.MediaPump pump = new camsim.MediaPump(exec, new camsim.MediaPump.Sink() {
            @Override
            public void video(byte[] data, int index, int ts, boolean key) {
                if (pumps.containsKey(id) && s.isOpen()) l.onVideo(id, data, ts, key);
            }

            @Override
            public void audio(byte[] data, int ts) {
                if (pumps.containsKey(id) && s.isOpen()) l.onAudio(id, data, ts);
            }

            @Override
            public void end() {
                if (pumps.containsKey(id)) l.onEnd(id);
            }
        });
        pumps.put(id, pump);
        pumpThreads.put(id, exec);
        camsim.Clip c = camsim.Clip.get();
        exec.execute(() -> {
            if (!pumps.containsKey(id)) return;
            l.onFormat(id, c.videoFmt == 1448497768 ? "H265" : "H264", c.width, c.height, c.fps,
                    c.audioFmt == 31257 ? "PCMA" : c.audioFmt == 31270 ? "MPEG4-GENERIC" : "PCMU",
                    c.sampleRate, c.channels, c.sampleRate * 8 * c.channels);
            if (spans == null) pump.startLive();
            else if (!pump.startReplay(spans, msOfDay)) l.onEnd(id);
        });
        return id;
    }

    private int stopStream(long stream) {
        camsim.MediaPump p = pumps.remove(stream);
        if (p == null) return -1;
        p.stop();
        pumpThreads.remove(stream).shutdown();
        return 0;
    }
}
