// The simulated camera behind the stand-ins of the vendor camera SDKs (glnk P2P: GlnkClient,
// GlnkChannel, LanSearchIndep, the cloud sources; ipc LAN: FunclibAgent, SearchIPCEngine,
// AudioSendersMng; VoicePlayer, SJSmartlinkCtrl). Not called by the app: a test or a run adds the
// cameras it needs with the static API below, and reads back what they received.
// Its settings start from camsim/factory.xml (stubs/resources): one XML fragment per GET code, in the
// formats of the ipc.android.sdk.com NetSDK_* classes, and the JSON options of the P2P TLV commands.
package camsim;

import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SimCamera {
    /** A recording on the SD card (and in the cloud when the camera has cloud storage). */
    public static final class Recording {
        /** 0 schedule, 1 motion alarm, 2 other alarm. */
        public final int type, channel;
        public final long startMs, endMs;

        Recording(int channel, long startMs, long endMs, int type) {
            this.channel = channel;
            this.startMs = startMs;
            this.endMs = endMs;
            this.type = type;
        }
    }

    /** Told when a camera goes online or offline (GlnkClient's status reports). */
    public interface Watcher {
        void changed(SimCamera camera);
    }

    public static final String DEFAULT_CAPABILITIES =
            "ptz_control,audio_support,md_18x22,wireless_station,storage_support,ota_enable,VideoPD";
    /** SET code -> the GET code whose stored setting it changes. */
    static final Map<Integer, Integer> SET_TO_GET = new HashMap<>();

    static {
        int[][] pairs = {{222, 202}, {326, 306}, {336, 316}, {420, 400}, {430, 410}, {523, 501}, {524, 501}, {525, 501},
                {527, 502}, {720, 700}, {822, 802}, {829, 808}, {833, 811}};
        for (int[] p : pairs) SET_TO_GET.put(p[0], p[1]);
    }

    private static final Map<String, SimCamera> cameras = new LinkedHashMap<>();
    private static final List<Watcher> watchers = new CopyOnWriteArrayList<>();
    static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camsim-clock");
        t.setDaemon(true);
        return t;
    });
    private static int nextPort = 30001;

    public final String gid;
    final int port;
    private String user, pwd, serial, lanIp = "127.0.0.1", capabilities = DEFAULT_CAPABILITIES;
    private boolean dhcp = true;
    private int channels = 1, rebootMs = 1000, reboots;
    private boolean online = true, lan = true, cloud, waitingForWifi, hotspot;
    private final Map<Integer, String> settings = new HashMap<>();
    private final Map<String, String> options = new HashMap<>();
    private final List<Recording> recordings = new ArrayList<>(), cloudRecordings = new ArrayList<>();
    private final Map<String, byte[]> audioFiles = new LinkedHashMap<>();
    private final ByteArrayOutputStream talk = new ByteArrayOutputStream();
    private final List<String> ptz = new ArrayList<>(), played = new ArrayList<>(), controls = new ArrayList<>(),
            streams = new ArrayList<>();
    private final Map<Integer, int[]> presets = new HashMap<>();
    private int pan, tilt, zoom;
    private String wifiSsid, wifiPwd, timeSet;
    final List<SimSession> sessions = new CopyOnWriteArrayList<>();

    // ---- registry (test and run API) ----

    /** Adds (or replaces) a camera: online on the LAN at 127.0.0.1, one channel, factory settings. */
    public static SimCamera add(String gid, String user, String pwd) {
        SimCamera c = new SimCamera(gid, user, pwd);
        SimCamera old;
        synchronized (cameras) {
            old = cameras.put(gid, c);
        }
        if (old != null) old.dropSessions();
        notifyWatchers(c);
        return c;
    }

    public static SimCamera get(String gid) {
        synchronized (cameras) {
            return gid == null ? null : cameras.get(gid);
        }
    }

    public static List<SimCamera> all() {
        synchronized (cameras) {
            return new ArrayList<>(cameras.values());
        }
    }

    /** Removes every camera (between tests). */
    public static void removeAll() {
        for (SimCamera c : all()) {
            synchronized (cameras) {
                cameras.remove(c.gid);
            }
            c.dropSessions();
            notifyWatchers(c);
        }
    }

    public static void watch(Watcher w) {
        watchers.add(w);
    }

    public static void unwatch(Watcher w) {
        watchers.remove(w);
    }

    private static void notifyWatchers(SimCamera c) {
        for (Watcher w : watchers) w.changed(c);
    }

    private SimCamera(String gid, String user, String pwd) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        this.serial = gid;
        synchronized (SimCamera.class) {
            port = nextPort++;
        }
        loadFactory(false);
    }

    // ---- configuration by the test or run ----

    public synchronized SimCamera channels(int n) {
        channels = n;
        return this;
    }

    /** Comma-separated capability tokens (NetSDK_SysControlString / DeviceManager.parseCapFuns). */
    public synchronized SimCamera capabilities(String caps) {
        capabilities = caps;
        return this;
    }

    public SimCamera online(boolean on) {
        synchronized (this) {
            online = on;
        }
        if (!on) dropSessions();
        notifyWatchers(this);
        return this;
    }

    /** false: reachable only through the P2P server (status 2), not found by LAN searches. */
    public SimCamera lan(boolean onLan) {
        synchronized (this) {
            lan = onLan;
        }
        notifyWatchers(this);
        return this;
    }

    /** Camera with a cloud storage plan: its recordings are also in the cloud. */
    public synchronized SimCamera cloud(boolean on) {
        cloud = on;
        return this;
    }

    public synchronized SimCamera serial(String sn) {
        serial = sn;
        return this;
    }

    /** LAN address (default 127.0.0.1) as SearchIPCEngine and LanSearchIndep report it. */
    public synchronized SimCamera lanIp(String ip) {
        lanIp = ip;
        return this;
    }

    /** Whether the camera takes its address by DHCP (default) or keeps a fixed one. */
    public synchronized SimCamera dhcp(boolean on) {
        dhcp = on;
        return this;
    }

    /** How long a reboot keeps the camera offline (default 1000 ms). */
    public synchronized SimCamera rebootMillis(int ms) {
        rebootMs = ms;
        return this;
    }

    /** Fresh out of the box: offline until a sound wave, smartlink or AP setup gives it a Wi-Fi. */
    public SimCamera waitForWifi() {
        synchronized (this) {
            waitingForWifi = true;
            online = false;
        }
        notifyWatchers(this);
        return this;
    }

    /**
     * The phone is on this camera's own hotspot (AP setup): while it waits for a Wi-Fi, the camera is
     * found and reached on the LAN anyway.
     */
    public synchronized SimCamera hotspot(boolean phoneOnIt) {
        hotspot = phoneOnIt;
        return this;
    }

    public synchronized SimCamera addRecording(int channel, long startMs, long endMs, int type) {
        Recording r = new Recording(channel, startMs, endMs, type);
        for (List<Recording> l : java.util.Arrays.asList(recordings, cloudRecordings)) {
            l.add(r);
            l.sort((a, b) -> Long.compare(a.startMs, b.startMs));
        }
        return this;
    }

    /** Replaces the stored XML fragment the camera answers a GET (or status command) code with. */
    public synchronized SimCamera setting(int code, String xmlFragment) {
        settings.put(code, xmlFragment);
        return this;
    }

    /** Replaces a JSON option of the P2P TLV commands (VideoRecordOpt, MotionDetectOpt, ImageGetOpt). */
    public synchronized SimCamera option(String name, String json) {
        options.put(name, json);
        return this;
    }

    // ---- read back ----

    public synchronized String setting(int code) {
        return settings.get(code);
    }

    public synchronized String option(String name) {
        return options.get(name);
    }

    public synchronized String user() {
        return user;
    }

    public synchronized String password() {
        return pwd;
    }

    public synchronized String serial() {
        return serial;
    }

    public synchronized String lanIp() {
        return lanIp;
    }

    public synchronized boolean dhcp() {
        return dhcp;
    }

    public int port() {
        return port;
    }

    public synchronized int channels() {
        return channels;
    }

    public synchronized String capabilities() {
        return capabilities;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    public synchronized boolean isLan() {
        return lan;
    }

    /** Found and reached by LAN searches and logins: online on the LAN, or on the phone's hotspot. */
    public synchronized boolean isOnLan() {
        return lan && (online || (waitingForWifi && hotspot));
    }

    public synchronized boolean hasCloud() {
        return cloud;
    }

    /** The recordings on the SD card (a format empties it; the cloud keeps its copies). */
    public synchronized List<Recording> recordings() {
        return new ArrayList<>(recordings);
    }

    /** Talk-back audio received, as sent (G.711 or AAC frames, concatenated). */
    public synchronized byte[] talkAudio() {
        return talk.toByteArray();
    }

    /** PTZ commands received, "cmd:param" (glnk codes: 0 stop, 9 up, 10 down, 11 left, 12 right, 5/6 zoom, 16 preset call, 17 preset set). */
    public synchronized List<String> ptzCommands() {
        return new ArrayList<>(ptz);
    }

    /** Live streams asked for, in order, "channel:stream" (stream 0 main / HD, 1 sub / SD), " relayed" added when relayed. */
    public synchronized List<String> streamsAsked() {
        return new ArrayList<>(streams);
    }

    /** {pan, tilt, zoom} after the PTZ commands received. */
    public synchronized int[] ptzPosition() {
        return new int[]{pan, tilt, zoom};
    }

    /** SSID of the Wi-Fi the camera joined, or null. */
    public synchronized String wifiJoined() {
        return wifiSsid;
    }

    public synchronized String wifiPassword() {
        return wifiPwd;
    }

    /** Last time setting received: the 1005 XML body, or "sec=..,zone=..,dst=..,istwelve=.." from TLV 1007. */
    public synchronized String timeSet() {
        return timeSet;
    }

    public synchronized int reboots() {
        return reboots;
    }

    /** Names of the audio files on the camera (uploaded OEM mp3s). */
    public synchronized List<String> audioFiles() {
        return new ArrayList<>(audioFiles.keySet());
    }

    public synchronized byte[] audioFile(String name) {
        return audioFiles.get(name);
    }

    /** Audio files played (1083), and control commands received ("code body"), in order. */
    public synchronized List<String> played() {
        return new ArrayList<>(played);
    }

    public synchronized List<String> controls() {
        return new ArrayList<>(controls);
    }

    // ---- used by the sessions and stand-ins ----

    /** 1 = authorized, 2 = wrong user or password. */
    public synchronized int authorize(String u, String p) {
        return user.equals(u) && pwd.equals(p) ? 1 : 2;
    }

    /** A session for a user that authorize() accepted; null when the camera is offline. */
    public SimSession open(SimSession.Listener listener) {
        if (!isOnline() && !isOnLan()) return null;
        SimSession s = new SimSession(this, listener);
        sessions.add(s);
        return s;
    }

    /** JSON {Capability, Channels, ChnStatus, PTZ} of the 1238 reply and GlnkClient's onDevFunInfo. */
    public synchronized String devFunJson() {
        JSONObject j = new JSONObject(true);
        j.put("Capability", capabilities);
        j.put("Channels", channels);
        StringBuilder st = new StringBuilder();
        for (int i = 0; i < channels; i++) st.append('1');
        j.put("ChnStatus", st.toString());
        j.put("PTZ", capabilities.contains("ptz_control") ? 1 : 0);
        return j.toJSONString();
    }

    synchronized boolean renewPassword(String u, String oldPwd, String newPwd) {
        if (!user.equals(u) || !pwd.equals(oldPwd) || newPwd == null || newPwd.isEmpty()) return false;
        pwd = newPwd;
        return true;
    }

    synchronized void setTime(String t) {
        timeSet = t;
    }

    synchronized void control(String entry) {
        controls.add(entry);
    }

    synchronized void play(String file) {
        played.add(file);
    }

    synchronized void talk(byte[] data, int len) {
        talk.write(data, 0, Math.min(len, data.length));
    }

    synchronized void stream(int channel, int stream, boolean relayed) {
        streams.add(channel + ":" + stream + (relayed ? " relayed" : ""));
    }

    synchronized void ptz(int cmd, int param) {
        ptz.add(cmd + ":" + param);
        switch (cmd) {
            case 9: tilt++; break;
            case 10: tilt--; break;
            case 11: pan--; break;
            case 12: pan++; break;
            case 5: zoom--; break;
            case 6: zoom++; break;
            case 17: presets.put(param, new int[]{pan, tilt, zoom}); break;
            case 16:
                int[] p = presets.get(param);
                if (p != null) {
                    pan = p[0];
                    tilt = p[1];
                    zoom = p[2];
                }
                break;
        }
    }

    synchronized void putAudioFile(String name, byte[] data) {
        audioFiles.put(name, data);
    }

    synchronized boolean deleteAudioFile(String name) {
        return audioFiles.remove(name) != null;
    }

    synchronized void putSetting(int code, String xml) {
        settings.put(code, xml);
    }

    synchronized void putOption(String name, String json) {
        options.put(name, json);
    }

    /** Back to the factory settings (the storage, the version and the recordings stay). */
    synchronized void restore() {
        loadFactory(true);
    }

    /** Joins a Wi-Fi: stored in the 306 setting, and a camera waiting for one comes online. */
    public void joinWifi(String ssid, String password) {
        boolean cameOnline;
        synchronized (this) {
            wifiSsid = ssid;
            wifiPwd = password;
            String w = settings.get(306);
            if (w != null) {
                Element root = SimSession.parse(w);
                root.setAttribute("ESSID", ssid);
                Element enc = (Element) root.getElementsByTagName("encrypt").item(0);
                if (enc != null) {
                    enc.setAttribute("Enable", password == null || password.isEmpty() ? "0" : "1");
                    enc.setAttribute("EncryptType", "wpa");
                    setAttrs((Element) enc.getElementsByTagName("wpa").item(0), "KeyValue", password);
                }
                settings.put(306, SimSession.serialize(root));
            }
            cameOnline = waitingForWifi;
            if (waitingForWifi) {
                waitingForWifi = false;
                online = true;
            }
        }
        if (cameOnline) notifyWatchers(this);
    }

    /** {ESSID, key} of the 306 setting: the wep or wpa key by EncryptType, "" when not encrypted. */
    synchronized String[] wifiSetting() {
        String s = settings.get(306);
        if (s == null) return null;
        Element root = SimSession.parse(s);
        Element enc = (Element) root.getElementsByTagName("encrypt").item(0);
        String key = "";
        if (enc != null && !"0".equals(enc.getAttribute("Enable"))) {
            Node k = enc.getElementsByTagName("wep".equals(enc.getAttribute("EncryptType")) ? "wep" : "wpa").item(0);
            if (k != null) key = ((Element) k).getAttribute("KeyValue");
        }
        return new String[]{root.getAttribute("ESSID"), key};
    }

    synchronized boolean isWaitingForWifi() {
        return waitingForWifi;
    }

    /** Storage devices of the 1014 setting: elements with a DevName attribute. */
    synchronized List<Element> storages(Element root) {
        List<Element> out = new ArrayList<>();
        collect(root, "DevName", out);
        return out;
    }

    /** Formats one storage (devName, or all when null): Free = Total, the SD recordings are gone. */
    synchronized boolean format(String devName) {
        String s = settings.get(1014);
        if (s == null) return false;
        Element root = SimSession.parse(s);
        boolean found = false;
        for (Element e : storages(root)) {
            if (devName == null || devName.equals(e.getAttribute("DevName"))) {
                e.setAttribute("Free", e.getAttribute("Total"));
                found = true;
            }
        }
        if (found) {
            settings.put(1014, SimSession.serialize(root));
            recordings.clear();
        }
        return found;
    }

    /** SD (or cloud) recordings of a channel overlapping [fromMs, toMs). */
    public synchronized List<Recording> recordings(int channel, long fromMs, long toMs, boolean cloud) {
        List<Recording> out = new ArrayList<>();
        for (Recording r : cloud ? cloudRecordings : recordings) {
            if (r.channel == channel && r.endMs > fromMs && r.startMs < toMs) out.add(r);
        }
        return out;
    }

    /** The SD (or cloud) recordings of one local day as {startMsOfDay, endMsOfDay, type}, clipped to the day. */
    public List<int[]> daySpans(int channel, int year, int month, int day, boolean cloud) {
        long d0 = dayStart(year, month, day);
        List<int[]> out = new ArrayList<>();
        for (Recording r : recordings(channel, d0, d0 + 86400000L, cloud)) {
            out.add(new int[]{(int) (Math.max(r.startMs, d0) - d0), (int) (Math.min(r.endMs, d0 + 86400000L) - d0), r.type});
        }
        return out;
    }

    public static long dayStart(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Reboots soon (after the reply in hand has gone out): sessions drop, back online after rebootMillis. */
    void rebootLater() {
        clock.schedule(() -> {
            int ms;
            synchronized (this) {
                reboots++;
                online = false;
                ms = rebootMs;
            }
            dropSessions();
            notifyWatchers(this);
            clock.schedule(() -> {
                synchronized (this) {
                    online = true;
                }
                notifyWatchers(this);
            }, ms, TimeUnit.MILLISECONDS);
        }, 100, TimeUnit.MILLISECONDS);
    }

    void dropSessions() {
        for (SimSession s : sessions) s.drop();
    }

    static void collect(Node n, String attr, List<Element> out) {
        if (n instanceof Element && ((Element) n).hasAttribute(attr)) out.add((Element) n);
        NodeList l = n.getChildNodes();
        for (int i = 0; i < l.getLength(); i++) collect(l.item(i), attr, out);
    }

    static void setAttrs(Element root, String attr, String value) {
        List<Element> l = new ArrayList<>();
        collect(root, attr, l);
        for (Element e : l) e.setAttribute(attr, value);
    }

    /** Value of the first attribute of that name in a stored setting, or null. */
    synchronized String settingAttr(int code, String attr) {
        String s = settings.get(code);
        if (s == null) return null;
        List<Element> l = new ArrayList<>();
        collect(SimSession.parse(s), attr, l);
        return l.isEmpty() ? null : l.get(0).getAttribute(attr);
    }

    synchronized void setSettingAttr(int code, String attr, String value) {
        String s = settings.get(code);
        if (s == null) return;
        Element root = SimSession.parse(s);
        setAttrs(root, attr, value);
        settings.put(code, SimSession.serialize(root));
    }

    /** Reads camsim/factory.xml: <setting code="N">fragment</setting>, <option name="X">json</option>. */
    private void loadFactory(boolean settableOnly) {
        try (InputStream in = SimCamera.class.getResourceAsStream("/camsim/factory.xml")) {
            Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(in).getDocumentElement();
            NodeList l = root.getElementsByTagName("setting");
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                int code = Integer.parseInt(e.getAttribute("code"));
                if (settableOnly && !SET_TO_GET.containsValue(code)) continue;
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) settings.put(code, SimSession.serialize(n));
                }
            }
            l = root.getElementsByTagName("option");
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                options.put(e.getAttribute("name"), e.getTextContent().trim());
            }
        } catch (Exception e) {
            throw new IllegalStateException("camsim/factory.xml not readable", e);
        }
    }
}
