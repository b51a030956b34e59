// Part of the simulated camera behind the stand-ins of the vendor camera SDKs (glnk P2P, ipc LAN):
// one authorized connection to a SimCamera. It answers the app's two request paths from the camera's
// stored settings:
// - XML (glnk sendManuData / ipc FunclibAgent): <XML_TOPSEE><MESSAGE_HEADER Msg_type Msg_code Msg_flag
//   Msg_channel/><MESSAGE_BODY>fragment</MESSAGE_BODY></XML_TOPSEE>, replied to in the same envelope
//   (GB2312) with the code of the request; Msg_flag -1 = not supported.
// - binary/JSON TLV (glnk sendData(type) -> onIOCtrl(type + 1)), in the layouts of the PrivateProto
//   classes; JSON is RC4 + Base64 under the key "GLOPT" + gid.
// Messages the camera sends unasked (OTA progress 1100) and the loss of the connection (reboot,
// camera offline) go to the session's Listener.
package camsim;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Keeps every open session in a static map under an id from a shared counter, so byId can find it;
 * close takes it out of that map and out of the camera's session set, and once closed the session
 * answers nothing and forwards no pushes. The XML path parses the envelope, takes the type, the
 * code, the channel (-1 when missing or not a number) and the first element of the body, and
 * dispatches GET, SET and control requests. A SET body replaces the stored setting, or the element
 * of the same name inside it. The TLV path switches on the request type and returns a
 * little-endian binary payload or an encrypted JSON payload.
 */
public class SimSession {
    public interface Listener {
        /** A message the camera sends unasked (1100 OTA progress). */
        void pushed(Reply reply);

        /** The camera dropped the connection (reboot, offline). */
        void dropped();
    }

    public static final class Reply {
        public final String type, body;
        public final int code, flag;

        Reply(String type, int code, int flag, String body) {
            this.type = type;
            this.code = code;
            this.flag = flag;
            this.body = body == null ? "" : body;
        }

        public String toXml() {
            return "<?xml version=\"1.0\" encoding=\"GB2312\" ?><XML_TOPSEE>\n<MESSAGE_HEADER\nMsg_type=\"" + type
                    + "\"\nMsg_code=\"" + code + "\"\nMsg_flag=\"" + flag + "\"/>\n"
                    + (body.isEmpty() ? "<MESSAGE_BODY/>" : "<MESSAGE_BODY>" + body + "</MESSAGE_BODY>")
                    + "\n</XML_TOPSEE>";
        }

        public byte[] toBytes() {
            return toXml().getBytes(GB2312);
        }
    }

    static final Charset GB2312 = Charset.forName("GB2312");
    private static final String GET = "SYSTEM_CONFIG_GET_MESSAGE", SET = "SYSTEM_CONFIG_SET_MESSAGE",
            CTRL = "SYSTEM_CONTROL_MESSAGE";
    private static final AtomicLong ids = new AtomicLong(1);
    private static final Map<Long, SimSession> open = new ConcurrentHashMap<>();

    public final long id = ids.getAndIncrement();
    public final SimCamera camera;
    private final Listener listener;
    private volatile boolean closed;
    /** Set by the P2P channel that opened it when it came through the relay. */
    public volatile boolean relayed;
    private String uploadName;
    private ByteArrayOutputStream upload;
    private volatile long lastKeepalive = System.currentTimeMillis();

    SimSession(SimCamera camera, Listener listener) {
        this.camera = camera;
        this.listener = listener;
        open.put(id, this);
    }

    /** An open session by its id (the ipc stand-ins use it as the LAN user handle). */
    public static SimSession byId(long id) {
        return open.get(id);
    }

    public boolean isOpen() {
        return !closed;
    }

    public void close() {
        closed = true;
        open.remove(id);
        camera.sessions.remove(this);
    }

    void drop() {
        if (closed) return;
        close();
        listener.dropped();
    }

    void push(Reply r) {
        if (!closed) listener.pushed(r);
    }

    public void keepalive() {
        lastKeepalive = System.currentTimeMillis();
    }

    public long lastKeepalive() {
        return lastKeepalive;
    }

    public void talk(byte[] data, int len) {
        if (!closed) camera.talk(data, len);
    }

    public void ptz(int cmd, int param) {
        if (!closed) camera.ptz(cmd, param);
    }

    /** The live stream (0 main, 1 sub) of a channel is asked for. */
    public void stream(int channel, int stream) {
        if (!closed) camera.stream(channel, stream, relayed);
    }

    // ---- XML path ----

    /** Request envelope bytes in, reply envelope bytes out; null when nothing is answered (file data). */
    public byte[] handleXml(byte[] request) {
        String ascii = new String(request, StandardCharsets.ISO_8859_1);
        if (ascii.contains("MEDIA_DATA_MESSAGE")) {
            fileData(request, ascii);
            return null;
        }
        String xml;
        try {
            xml = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(request)).toString();
        } catch (CharacterCodingException e) {
            xml = new String(request, GB2312);
        }
        String reply = handleXml(xml);
        return reply == null ? null : reply.getBytes(GB2312);
    }

    /** Request envelope in, reply envelope out; null when nothing is answered. */
    public String handleXml(String request) {
        Element root = parse(request);
        Element head = (Element) root.getElementsByTagName("MESSAGE_HEADER").item(0);
        String body = null;
        Node b = root.getElementsByTagName("MESSAGE_BODY").item(0);
        for (Node n = b == null ? null : b.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                body = serialize(n);
                break;
            }
        }
        int channel;
        try {
            channel = Integer.parseInt(head.getAttribute("Msg_channel"));
        } catch (NumberFormatException e) {
            channel = -1;
        }
        Reply r = request(head.getAttribute("Msg_type"), Integer.parseInt(head.getAttribute("Msg_code").trim()),
                channel, body);
        return r == null ? null : r.toXml();
    }

    /** One request: msgType SYSTEM_CONFIG_GET_MESSAGE / _SET_MESSAGE / SYSTEM_CONTROL_MESSAGE. */
    public Reply request(String msgType, int code, int channel, String body) {
        if (closed) return null;
        if (body != null) body = body.replaceAll("<\\?xml[^>]*\\?>", "").trim();
        try {
            return answer(msgType, code, channel, body);
        } catch (IllegalArgumentException e) { // a body that is not XML
            return new Reply(msgType, code, -1, null);
        }
    }

    private Reply answer(String msgType, int code, int channel, String body) {
        if (GET.equals(msgType)) {
            String s = camera.setting(code);
            return new Reply(msgType, code, s == null ? -1 : 0, s);
        }
        if (SET.equals(msgType)) {
            Integer get = SimCamera.SET_TO_GET.get(code);
            if (get == null || body == null || body.isEmpty()) return new Reply(msgType, code, -1, null);
            merge(get, body);
            return new Reply(msgType, code, 0, null);
        }
        if (CTRL.equals(msgType)) return control(code, channel, body);
        return new Reply(msgType, code, -1, null);
    }

    /** The set body replaces the stored setting, or the element of the same name inside it. */
    private void merge(int code, String body) {
        synchronized (camera) {
            String stored = camera.setting(code);
            Element set = parse(body);
            if (stored == null) {
                camera.putSetting(code, body);
                return;
            }
            Element root = parse(stored);
            if (root.getTagName().equals(set.getTagName())) {
                camera.putSetting(code, body);
                return;
            }
            Node old = root.getElementsByTagName(set.getTagName()).item(0);
            Node imported = root.getOwnerDocument().importNode(set, true);
            if (old != null) old.getParentNode().replaceChild(imported, old);
            else root.appendChild(imported);
            camera.putSetting(code, serialize(root));
        }
    }

    private Reply control(int code, int channel, String body) {
        camera.control(code + " " + (body == null ? "" : body));
        Element req = body == null || body.isEmpty() ? null : parse(body);
        String ok = null;
        switch (code) {
            case 1020:
                ok = "<RESPONSE_PARAM SystemConfigString=\"" + esc(camera.capabilities()) + "\"/>";
                break;
            case 1021:
                if (req == null) return new Reply(CTRL, code, -1, null);
                ok = recordSearch(req, channel);
                break;
            case 1005:
                camera.setTime(body);
                ok = "";
                break;
            case 1007:
                camera.rebootLater();
                ok = "";
                break;
            case 1002: // back to the factory settings, then a restart
                camera.restore();
                camera.rebootLater();
                ok = "";
                break;
            case 1017:
                ok = camera.format(attr(req, "DevName")) ? "" : null;
                break;
            case 1022:
                String path = attr(req, "FilePath");
                if (path != null) {
                    uploadName = path.trim().substring(path.trim().lastIndexOf('/') + 1);
                    upload = new ByteArrayOutputStream();
                    ok = "";
                }
                break;
            case 1024:
                ok = camera.deleteAudioFile(attr(req, "FileName")) ? "" : null;
                break;
            case 1027:
                String[] wifi = camera.wifiSetting();
                if (wifi != null && !wifi[0].isEmpty()) {
                    camera.joinWifi(wifi[0], wifi[1]);
                    ok = "";
                }
                break;
            case 1083:
                camera.play(attr(req, "FileName"));
                ok = "";
                break;
            case 1032:
            case 1046:
                ok = "";
                break;
            case 1099:
                if (camera.settingAttr(1098, "LatestVersion") != null) {
                    upgrade();
                    ok = "<RESPONSE_PARAM Result=\"0\"/>";
                }
                break;
            default:
                ok = camera.setting(code);
        }
        return new Reply(CTRL, code, ok == null ? -1 : 0, ok);
    }

    /** Pushes 1100 progress 10..100 to this session, then runs the new version and reboots. */
    private void upgrade() {
        for (int p = 10; p <= 100; p += 10) {
            final int percent = p;
            SimCamera.clock.schedule(() -> {
                if (percent == 100) {
                    String v = camera.settingAttr(1012, "FileSystemVersion");
                    int a = v == null ? -1 : v.indexOf(" V"), e = v == null ? -1 : v.indexOf(" build");
                    if (a >= 0 && e > a) {
                        camera.setSettingAttr(1012, "FileSystemVersion",
                                v.substring(0, a + 1) + camera.settingAttr(1098, "LatestVersion") + v.substring(e));
                    }
                }
                push(new Reply(CTRL, 1100, 0, "<RESPONSE_PARAM Result=\"" + percent + "\"/>"));
                if (percent == 100) camera.rebootLater();
            }, p * 20L, TimeUnit.MILLISECONDS);
        }
    }

    /** 1021: SearchMode 10 dates with recordings, 1 per-minute distribution of a day, 0 files. */
    private String recordSearch(Element req, int channel) {
        String mode = req.getAttribute("SearchMode");
        StringBuilder sb = new StringBuilder("<RESPONSE_PARAM SearchMode=\"" + mode + "\">");
        SimpleDateFormat full = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        if ("10".equals(mode)) {
            TreeSet<Long> days = new TreeSet<>();
            for (SimCamera.Recording r : camera.recordings()) {
                if (channel >= 0 && r.channel != channel) continue;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(r.startMs);
                days.add(SimCamera.dayStart(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
            }
            for (long d : days) {
                sb.append("<DATE UtcTime=\"").append(d / 1000).append("\" DateStr=\"")
                        .append(new SimpleDateFormat("yyyy-MM-dd").format(d)).append("\"/>");
            }
        } else if ("1".equals(mode)) {
            char[] minutes = new char[1440];
            java.util.Arrays.fill(minutes, 'C');
            try {
                long d0 = full.parse(req.getAttribute("StartTime")).getTime();
                for (SimCamera.Recording r : camera.recordings()) {
                    if (channel >= 0 && r.channel != channel) continue;
                    for (long m = Math.max(0, (r.startMs - d0) / 60000); m < 1440 && d0 + m * 60000 < r.endMs; m++) {
                        if (minutes[(int) m] != 'B') minutes[(int) m] = r.type == 0 ? 'A' : 'B';
                    }
                }
            } catch (Exception e) {
                return null;
            }
            sb.append("<RECORD_DISTRIBUTE Distribute=\"").append(minutes).append("\"/>");
        } else if ("OEMMP3".equals(req.getAttribute("MediaType"))) {
            for (String f : camera.audioFiles()) sb.append("<FileInfo FilePath=\"").append(esc(f)).append("\"/>");
        } else {
            try {
                long from = full.parse(req.getAttribute("StartTime")).getTime();
                long to = full.parse(req.getAttribute("EndTime")).getTime();
                SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd/HHmmss");
                for (SimCamera.Recording r : camera.recordings(Math.max(channel, 0), from, to, false)) {
                    sb.append("<FileInfo FilePath=\"/mnt/sd/").append(name.format(r.startMs)).append(".h264\"/>");
                }
            } catch (Exception e) {
                return null;
            }
        }
        return sb.append("</RESPONSE_PARAM>").toString();
    }

    /** MEDIA_DATA_MESSAGE: header XML, 4 zero bytes, DataLen bytes at StartPos; DataLen 0 ends the file. */
    private void fileData(byte[] request, String ascii) {
        int end = ascii.indexOf("</XML_TOPSEE>") + "</XML_TOPSEE>".length();
        Element pos = (Element) parse(ascii.substring(0, end)).getElementsByTagName("POS").item(0);
        int len = Integer.parseInt(pos.getAttribute("DataLen").trim());
        fileChunk(request, end + 4, Math.min(len, request.length - end - 4));
    }

    /** Next bytes of the file whose upload 1022 started; a chunk of length 0 ends the file. */
    public void fileChunk(byte[] data, int off, int len) {
        if (upload == null || closed) return;
        if (len > 0) {
            upload.write(data, off, len);
        } else {
            camera.putAudioFile(uploadName, upload.toByteArray());
            upload = null;
        }
    }

    // ---- TLV path ----

    /** Payload of the reply type + 1, or null when the camera does not answer that type. */
    public byte[] handleTlv(int type, byte[] data) {
        if (closed) return null;
        String key = "GLOPT" + camera.gid;
        switch (type) {
            case 1237:
                return camera.devFunJson().getBytes(StandardCharsets.UTF_8);
            case 449: {
                JSONObject j = JSON.parseObject(cstr(data, 0, data.length));
                boolean ok = camera.renewPassword(j.getString("UserName"), j.getString("OldPassword"),
                        j.getString("NewPassword"));
                return le(2).putShort((short) (ok ? 1 : 0)).array();
            }
            case 1046:
                camera.rebootLater();
                return enc("{\"ReSuc\":true}", key);
            case 1048:
                camera.restore();
                return enc("{\"ReSuc\":true}", key);
            case 1038:
                return enc("{\"ReSuc\":true,\"ImageGetOpt\":" + camera.option("ImageGetOpt") + "}", key);
            case 1036: {
                JSONObject j = dec(data, key);
                if (j == null || !j.containsKey("ImageSetOpt")) return enc("{\"ReSuc\":false}", key);
                camera.putOption("ImageGetOpt", j.getJSONObject("ImageSetOpt").toJSONString());
                return enc("{\"ReSuc\":true}", key);
            }
            case 1022: {
                JSONObject j = dec(data, key);
                String opt = j == null ? null : j.containsKey("MotionDetectReq") ? "MotionDetectOpt"
                        : j.containsKey("VideoRecordReq") ? "VideoRecordOpt" : null;
                if (opt == null) return enc("{\"ReSuc\":false}", key);
                return enc("{\"" + opt + "\":" + camera.option(opt) + "}", key);
            }
            case 1020: {
                JSONObject j = dec(data, key);
                if (j == null) return enc("{\"ReSuc\":false}", key);
                for (Map.Entry<String, Object> e : j.entrySet()) {
                    if (e.getValue() instanceof JSONObject) camera.putOption(e.getKey(), JSON.toJSONString(e.getValue()));
                }
                return enc("{\"ReSuc\":true}", key);
            }
            case 433: {
                List<Element> aps = new java.util.ArrayList<>();
                String s = camera.setting(1050);
                if (s != null) SimCamera.collect(parse(s), "ssid", aps);
                ByteBuffer b = le(4 + 68 * aps.size()).putInt(aps.size());
                for (Element ap : aps) {
                    byte[] ssid = ap.getAttribute("ssid").getBytes(StandardCharsets.UTF_8);
                    b.put(java.util.Arrays.copyOf(ssid, 32)).put(java.util.Arrays.copyOf(ssid, 32));
                    int q;
                    try {
                        q = Integer.parseInt(ap.getAttribute("quality"));
                    } catch (NumberFormatException e) {
                        q = 0;
                    }
                    b.putInt(q);
                }
                return b.array();
            }
            case 435:
                if (data.length < 160) return le(4).putInt(0).array();
                camera.joinWifi(cstr(data, 32, 64), cstr(data, 96, 64));
                return le(4).putInt(1).array();
            case 1222: {
                String s = camera.setting(1014);
                List<Element> st = s == null ? new java.util.ArrayList<>() : camera.storages(parse(s));
                ByteBuffer b = le(4 + 12 * st.size()).putInt(st.size());
                for (int i = 0; i < st.size(); i++) {
                    b.putInt(i + 1).putInt(num(st.get(i).getAttribute("Total"))).putInt(num(st.get(i).getAttribute("Free")));
                }
                return b.array();
            }
            case 1224: {
                int idx = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt() - 1;
                String s = camera.setting(1014);
                List<Element> st = s == null ? new java.util.ArrayList<>() : camera.storages(parse(s));
                boolean ok = idx >= 0 && idx < st.size() && camera.format(st.get(idx).getAttribute("DevName"));
                return le(4).putInt(ok ? 1 : 0).array();
            }
            case 1007: {
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int twelve = b.getInt(), zone = b.getInt(), dst = b.getInt(), sec = b.getInt();
                camera.setTime("sec=" + sec + ",zone=" + zone + ",dst=" + dst + ",istwelve=" + twelve);
                return le(4).putInt(1).array();
            }
            default:
                return null;
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** NUL-terminated string of a fixed field. */
    private static String cstr(byte[] d, int off, int len) {
        int end = off;
        while (end < off + len && end < d.length && d[end] != 0) end++;
        return new String(d, off, end - off, StandardCharsets.UTF_8);
    }

    private static byte[] enc(String json, String key) {
        return Base64.encode(RC4Test.RC4(json.getBytes(StandardCharsets.UTF_8), key));
    }

    private static JSONObject dec(byte[] data, String key) {
        try {
            String b64 = cstr(data, 0, data.length).trim();
            return JSON.parseObject(new String(RC4Test.RC4(Base64.decode(b64.getBytes(StandardCharsets.US_ASCII)), key),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    // ---- XML helpers ----

    private static String attr(Element e, String name) {
        return e == null || !e.hasAttribute(name) ? null : e.getAttribute(name).trim();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    /** Root element of an XML text; any XML declarations in it are ignored. */
    static Element parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new InputSource(new StringReader(
                    xml.replaceAll("<\\?xml[^>]*\\?>", "").trim()))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + xml, e);
        }
    }

    /** An element as text, without XML declaration. */
    static String serialize(Node n) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(n), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
