// Stand-in for the vendor's cloud account server (accounts, bound and shared devices, cloud plans, head images),
// for WeChat's OAuth endpoints and for the cloud shop pages; none of them can be had here. A plain HTTP server on
// 127.0.0.1 that keeps its state in memory and computes every answer from the request and that state.
package ltcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import glnk.utils.Base64;
import glnk.utils.RC4Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Paths: {@code /api/<action>} (LTUserClient; body and reply are JSON in jaldezo's RC4/Base64 encoding),
 * {@code /sns/oauth2/access_token} and {@code /sns/userinfo} (WeChat OAuth, plain JSON), {@code /sto_index_2.php},
 * {@code /pay_3.php}, {@code /paypal_pay.php} (shop pages) and {@code /img/<name>} (uploaded images).
 * <p>
 * Test API: {@link #start}, {@link #stop}, {@link #url}, {@link #createAccount}, {@link #addKnownDevice},
 * {@link #bindDevice}, {@link #addCloudPlan}, {@link #wxAuthCode}, {@link #state}.
 */
public class LTCloudServer {
    /** Keys the shop pages decode their {@code c} parameter with, and the key of the pay answer (the app's own). */
    public String[] orderKeys = {"ORDER_KEY_PLACEHOLDER", "ENCODE_KEY_PLACEHOLDER"};
    public String payKey = "RC4_KEY_PLACEHOLDER";

    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();   // user -> account
    private final Set<String> knownDevices = new HashSet<>();                 // ids the P2P network knows
    private final List<JSONObject> bindings = new ArrayList<>();              // device list items, owned and shared
    private final Map<String, JSONObject> plans = new LinkedHashMap<>();      // devno -> cloud plan
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private final Map<String, JSONObject> wxCodes = new HashMap<>();          // code -> WeChat profile
    private final Map<String, JSONObject> wxTokens = new HashMap<>();         // access token -> WeChat profile
    private final List<JSONObject> orders = new ArrayList<>();
    private int nextId = 1;
    private HttpServer server;

    // ------------------------------------------------------------------ test API

    /** Starts on 127.0.0.1 at the port given (0: any free one). */
    public LTCloudServer start(int port) throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Base URL, e.g. http://127.0.0.1:18060/ . Point the app at it with LTUserClient.SERVER_URL = url() + "api/"
     * and LTUserClient.WX_API_URL = url() + "sns/" (or the system properties lt.server.url and wx.api.url).
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void createAccount(String user, String pwd, String question, String answer) {
        JSONObject a = new JSONObject();
        a.put("userid", user);
        a.put("userpwd", pwd);
        a.put("qu", question);
        a.put("an", answer);
        a.put("nickname", user);
        a.put("headimgurl", "");
        accounts.put(user, a);
    }

    /** A device id the cloud knows (only known devices can be bound). */
    public synchronized void addKnownDevice(String devno) {
        knownDevices.add(devno);
    }

    /** Binds a device to an account as its owner, as a bind request would. */
    public synchronized void bindDevice(String user, String devno, String name, String devUser, String devPwd) {
        knownDevices.add(devno);
        bindings.add(binding(user, user, devno, name, devUser, devPwd, "1"));
    }

    /** Adds (or renews) a cloud plan of the device from now on; storagerid 1, 3, 5, 6, 8, 9 record alarms only. */
    public synchronized void addCloudPlan(String devno, int storagerid, int days) {
        long now = System.currentTimeMillis();
        JSONObject p = new JSONObject();
        p.put("rid", String.valueOf(nextId++));
        p.put("devno", devno);
        p.put("storagerid", String.valueOf(storagerid));
        boolean alarm = "1 3 5 6 8 9".contains(String.valueOf(storagerid));
        p.put("storagename", (alarm ? "Alarm recording " : "Full-time recording ") + days + " days");
        p.put("regtime", time(now));
        p.put("exptime", time(now + days * 86400000L));
        p.put("dsize", alarm ? "7" : "30");
        p.put("optype", "1");
        p.put("triggertype", alarm ? "1" : "0");
        p.put("msgid", "");
        p.put("days", String.valueOf(days));
        plans.put(devno, p);
    }

    /** The code WeChat would hand the app after the user signs in with this WeChat id. */
    public synchronized String wxAuthCode(String openid, String nickname) {
        JSONObject u = new JSONObject();
        u.put("openid", openid);
        u.put("unionid", "u" + openid);
        u.put("nickname", nickname);
        u.put("sex", "1");
        u.put("province", "");
        u.put("city", "");
        u.put("country", "");
        u.put("headimgurl", "");
        String code = UUID.randomUUID().toString().replace("-", "");
        wxCodes.put(code, u);
        return code;
    }

    /** Everything the server keeps, as JSON (images by name and size). */
    public synchronized String state() {
        JSONObject s = new JSONObject();
        s.put("accounts", accounts);
        s.put("knownDevices", knownDevices);
        s.put("bindings", bindings);
        s.put("plans", plans);
        JSONObject img = new JSONObject();
        for (Map.Entry<String, byte[]> e : images.entrySet()) img.put(e.getKey(), e.getValue().length);
        s.put("images", img);
        s.put("orders", orders);
        return s.toJSONString();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getQuery());
        byte[] out;
        String type = "text/html; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/api/")) {
                JSONObject req;
                try {
                    req = JSON.parseObject(RC4_Base64_encode_decode.decoderJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    req = null;
                }
                JSONObject resp = req == null ? re("3") : api(path.substring(5), req);
                out = RC4_Base64_encode_decode.encoderJson(resp.toJSONString()).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/sns/")) {
                out = wx(path.substring(5), q).toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/img/") && images.containsKey(path.substring(5))) {
                out = images.get(path.substring(5));
                type = "image/" + path.substring(path.lastIndexOf('.') + 1);
            } else if (path.equals("/sto_index_2.php") || path.equals("/pay_3.php") || path.equals("/paypal_pay.php")) {
                out = shop(path, q).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ------------------------------------------------------------------ account server

    private JSONObject api(String action, JSONObject r) {
        String ua = r.getString("ua");
        JSONObject acc = ua == null ? null : accounts.get(ua);
        switch (action) {
            case "register": {
                if (empty(ua) || empty(r.getString("up")) || empty(r.getString("qu")) || empty(r.getString("an")))
                    return re("3");
                if (acc != null) return re("4");
                createAccount(ua, r.getString("up"), r.getString("qu"), r.getString("an"));
                return re("1");
            }
            case "login": {
                if ("1".equals(r.getString("ltype"))) {
                    if (empty(ua)) return re("3");
                    if (acc == null) acc = weixinAccount(ua, r.getString("extra"));
                } else if (acc == null || !acc.getString("userpwd").equals(r.getString("up"))) {
                    return re("2");
                }
                JSONObject resp = re("1");
                resp.put("dlist", dlist(ua));
                resp.put("uinfo", uinfo(acc));
                resp.put("stodevlist", stodevlist(ua, null));
                return resp;
            }
            case "getuserinfo": {
                if (acc == null) return re("4");
                JSONObject resp = re("1");
                resp.put("uinfo", uinfo(acc));
                return resp;
            }
            case "edituserpwd": {
                if (acc == null) return re("4");
                if (!acc.getString("userpwd").equals(r.getString("oldpwd"))) return re("5");
                if (empty(r.getString("newpwd"))) return re("3");
                acc.put("userpwd", r.getString("newpwd"));
                return re("1");
            }
            case "editusersecurity": {
                if (acc == null) return re("4");
                if (empty(r.getString("qu")) || empty(r.getString("an"))) return re("3");
                acc.put("qu", r.getString("qu"));
                acc.put("an", r.getString("an"));
                return re("1");
            }
            case "edituserheadimg": {
                if (acc == null) return re("4");
                acc.put("headimgurl", r.getString("headimgurl"));
                return re("1");
            }
            case "uploadimage": {
                if (acc == null) return re("4");
                byte[] data;
                try {
                    data = java.util.Base64.getMimeDecoder().decode(r.getString("filedata"));
                } catch (Exception e) {
                    return re("3");
                }
                if (data.length == 0) return re("3");
                String name = "h" + (nextId++) + "." + r.getString("fileext");
                images.put(name, data);
                JSONObject resp = re("1");
                resp.put("headimgurl", url() + "img/" + name);
                return resp;
            }
            case "getsecurityqu": {
                if (acc == null) return re("4");
                JSONObject resp = re("1");
                JSONObject info = new JSONObject();
                info.put("securityQu", acc.getString("qu"));
                resp.put("info", info);
                return resp;
            }
            case "getpwdbysecurity": {
                if (acc == null) return re("4");
                if (!acc.getString("an").equals(r.getString("an"))) return re("2");
                JSONObject resp = re("1");
                resp.put("up", acc.getString("userpwd"));
                return resp;
            }
            case "bind": {
                String devno = r.getString("devno");
                if (acc == null) return re("2");
                if (!knownDevices.contains(devno)) return re("4");
                JSONObject owned = find(null, devno, "1");
                if (owned != null && "1".equals(r.getString("reset"))) {
                    removeDevice(devno);
                } else if (owned != null) {
                    return re(ua.equals(owned.getString("ua")) ? "6" : "7");
                } else if (find(ua, devno, "0") != null) {
                    return re("8");
                }
                bindings.add(binding(ua, ua, devno, r.getString("devname"), r.getString("devuser"), r.getString("devpwd"), "1"));
                return re("1");
            }
            case "editdevice": {
                for (JSONObject b : bindings) {
                    if (b.getString("did").equals(r.getString("did")) && b.getString("ua").equals(ua)) {
                        update(b, r);
                        return re("1");
                    }
                }
                return re("4");
            }
            case "deletedevice": {
                JSONObject b = find(ua, r.getString("devno"), null);
                if (b == null) return re("4");
                if ("1".equals(b.getString("ownerflag"))) removeDevice(b.getString("devno"));
                else bindings.remove(b);
                return re("1");
            }
            case "getclouddevinfo": {
                if (acc == null) return re("4");
                JSONObject resp = re("1");
                resp.put("stodevlist", stodevlist(ua, r.getString("devno")));
                return resp;
            }
            case "getsharelist": {
                if (find(ua, r.getString("devno"), "1") == null) return re("4");
                JSONArray list = new JSONArray();
                for (JSONObject b : bindings) {
                    if (b.getString("devno").equals(r.getString("devno")) && "0".equals(b.getString("ownerflag"))) {
                        JSONObject item = new JSONObject();
                        item.put("userid", b.getString("ua"));
                        item.put("devno", b.getString("devno"));
                        list.add(item);
                    }
                }
                JSONObject resp = re("1");
                resp.put("shareList", list);
                return resp;
            }
            case "addshareuser": {
                String owner = r.getString("ownerUA"), devno = r.getString("dev");
                JSONObject owned = find(owner, devno, "1");
                if (owned == null) return re("2");
                if (acc == null) return re("4");
                if (ua.equals(owner) || find(ua, devno, null) != null) return re("6");
                JSONObject s = new JSONObject(new LinkedHashMap<>(owned));
                s.put("ua", ua);
                s.put("did", String.valueOf(nextId++));
                s.put("ownerflag", "0");
                update(s, r);
                bindings.add(s);
                return re("1");
            }
            case "delshareuser": {
                JSONObject s = find(ua, r.getString("devno"), "0");
                if (s == null || !s.getString("owner").equals(r.getString("ownerUA"))) return re("4");
                bindings.remove(s);
                return re("1");
            }
            default:
                return re("3");
        }
    }

    private JSONObject weixinAccount(String openid, String extra) {
        createAccount(openid, "", "", "");
        JSONObject acc = accounts.get(openid);
        acc.put("openid", openid);
        try {
            JSONObject info = JSON.parseObject(extra);
            // WeChat nicknames are kept Base64-encoded, as the app reads them back
            acc.put("nickname", java.util.Base64.getEncoder().encodeToString(info.getString("nickname").getBytes(StandardCharsets.UTF_8)));
            for (String k : new String[]{"sex", "province", "city", "country", "headimgurl"}) acc.put(k, info.getString(k));
        } catch (Exception e) {
            acc.put("nickname", java.util.Base64.getEncoder().encodeToString(openid.getBytes(StandardCharsets.UTF_8)));
        }
        return acc;
    }

    /** Copies a device edit (or share) request onto a device list item; the request's names differ for four fields. */
    private static void update(JSONObject b, JSONObject r) {
        for (String k : r.keySet()) {
            if (k.equals("ua") || k.equals("did") || k.equals("ownerUA") || k.equals("dev")) continue;
            String key = k.equals("dname") ? "devname" : k.equals("duser") ? "devuser"
                    : k.equals("dpwd") ? "devpwd" : k.equals("dchanums") ? "chanums" : k;
            b.put(key, r.getString(k));
        }
    }

    private JSONObject binding(String ua, String owner, String devno, String name, String user, String pwd, String ownerflag) {
        JSONObject b = new JSONObject();
        b.put("ua", ua);
        b.put("owner", owner);
        b.put("did", String.valueOf(nextId++));
        b.put("devno", devno);
        b.put("devname", name);
        b.put("devuser", user);
        b.put("devpwd", pwd);
        b.put("chanums", "1");
        for (String f : new String[]{"pushflag", "shareflag", "talkflag", "voiceflag", "recflag", "alarmflag", "gwflag", "openflag"})
            b.put(f, "1");
        b.put("collectflag", "0");
        b.put("pubflag", "0");
        b.put("openkey", "");
        b.put("opendelay", "0");
        b.put("comid", "0");
        b.put("gidtype", "0");
        b.put("ownerflag", ownerflag);
        return b;
    }

    /** The binding of this account (any account if ua is null) and device, of this kind (any if null). */
    private JSONObject find(String ua, String devno, String ownerflag) {
        for (JSONObject b : bindings) {
            if (b.getString("devno").equals(devno) && (ua == null || ua.equals(b.getString("ua")))
                    && (ownerflag == null || ownerflag.equals(b.getString("ownerflag")))) return b;
        }
        return null;
    }

    /** Unbinds a device from its owner and from everyone it was shared with. */
    private void removeDevice(String devno) {
        for (Iterator<JSONObject> it = bindings.iterator(); it.hasNext(); ) {
            if (it.next().getString("devno").equals(devno)) it.remove();
        }
    }

    private JSONArray dlist(String ua) {
        JSONArray list = new JSONArray();
        for (JSONObject b : bindings) {
            if (!b.getString("ua").equals(ua)) continue;
            JSONObject item = new JSONObject(new LinkedHashMap<>(b));
            item.remove("ua");
            item.remove("owner");
            list.add(item);
        }
        return list;
    }

    private JSONObject uinfo(JSONObject acc) {
        JSONObject u = new JSONObject();
        for (String k : new String[]{"userid", "nickname", "headimgurl", "sex", "province", "city", "country", "openid"})
            u.put(k, acc.getString(k) == null ? "" : acc.getString(k));
        return u;
    }

    /** Cloud plans of the devices this account owns (or of one of them), status 1 while in force, 2 once expired. */
    private JSONObject stodevlist(String ua, String devno) {
        JSONObject list = new JSONObject();
        String now = time(System.currentTimeMillis());
        for (JSONObject p : plans.values()) {
            String d = p.getString("devno");
            if ((devno != null && !devno.equals(d)) || find(ua, d, "1") == null) continue;
            JSONObject item = new JSONObject(new LinkedHashMap<>(p));
            item.put("status", p.getString("exptime").compareTo(now) > 0 ? "1" : "2");
            JSONArray a = new JSONArray();
            a.add(item);
            list.put(d, a);
        }
        return list;
    }

    private static JSONObject re(String re) {
        JSONObject o = new JSONObject();
        o.put("re", re);
        return o;
    }

    // ------------------------------------------------------------------ WeChat OAuth

    private JSONObject wx(String action, Map<String, String> q) {
        JSONObject resp = new JSONObject();
        if (action.equals("oauth2/access_token")) {
            // In this stub only the code is checked. The appid, secret and grant_type that
            // WeChat's access_token endpoint requires are ignored, and a code stays valid until it
            // is used, whereas WeChat's codes also expire after a few minutes.
            JSONObject u = wxCodes.remove(String.valueOf(q.get("code")));
            if (u == null) return wxError(40029, "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens are kept for the life of the server here, though expires_in claims 7200
            // seconds; WeChat rejects an access token once that time has passed.
            wxTokens.put(token, u);
            resp.put("access_token", token);
            resp.put("expires_in", 7200);
            // The refresh token is random and never stored, and this stub serves no
            // oauth2/refresh_token path (it gets 40066 below), unlike WeChat, where it renews the
            // access token.
            resp.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            resp.put("openid", u.getString("openid"));
            resp.put("scope", "snsapi_userinfo");
            resp.put("unionid", u.getString("unionid"));
            return resp;
        }
        if (action.equals("userinfo")) {
            JSONObject u = wxTokens.get(String.valueOf(q.get("access_token")));
            if (u == null) return wxError(40001, "invalid credential, access_token is invalid");
            if (!u.getString("openid").equals(q.get("openid"))) return wxError(40003, "invalid openid");
            // The profile is returned as wxAuthCode kept it, so sex is the string "1", whereas
            // WeChat's userinfo sends sex as a number; the lang parameter WeChat accepts is
            // ignored here.
            resp.putAll(u);
            resp.put("privilege", new JSONArray());
            return resp;
        }
        return wxError(40066, "invalid url");
    }

    private static JSONObject wxError(int code, String msg) {
        JSONObject e = new JSONObject();
        e.put("errcode", code);
        e.put("errmsg", msg);
        return e;
    }

    // ------------------------------------------------------------------ cloud shop pages

    private String shop(String path, Map<String, String> q) {
        if (path.equals("/paypal_pay.php")) {
            return page("PayPal", "<p>Payment " + ("true".equals(q.get("success")) ? "done" : "not completed") + ".</p>");
        }
        JSONObject order = decodeOrder(q.get("c"));
        if (order == null || order.getString("devno") == null) return page("Cloud storage", "<p>Invalid request.</p>");
        String devno = order.getString("devno");
        if (path.equals("/sto_index_2.php")) {
            JSONObject p = plans.get(devno);
            StringBuilder b = new StringBuilder("<p>Device " + devno + ": " + (p == null ? "no cloud plan"
                    : p.getString("storagename") + ", until " + p.getString("exptime")) + "</p><ul>");
            for (int[] plan : new int[][]{{1, 7}, {1, 30}, {2, 30}}) {
                String c = "c=" + q.get("c") + "&sid=" + plan[0] + "&days=" + plan[1];
                b.append("<li>").append(plan[0] == 1 ? "Alarm" : "Full-time").append(" recording, ").append(plan[1])
                        .append(" days: <a href=\"pay_3.php?").append(c).append("&pay=2\">WeChat Pay</a> ")
                        .append("<a href=\"pay_3.php?").append(c).append("&pay=3\">PayPal</a></li>");
            }
            return page("Cloud storage", b + "</ul>");
        }
        // pay_3.php: records the order (unpaid) and answers with the pay request the app hands on
        String payType = "3".equals(q.get("pay")) ? "3" : "2";
        String orderId = String.valueOf(nextId++);
        JSONObject o = new JSONObject();
        o.put("order", orderId);
        o.put("ua", order.getString("ua"));
        o.put("devno", devno);
        o.put("storagerid", q.get("sid"));
        o.put("days", q.get("days"));
        o.put("paytype", payType);
        o.put("paid", false);
        orders.add(o);
        JSONObject resp = re("1");
        if (payType.equals("2")) {
            JSONObject wx = new JSONObject();
            wx.put("appid", "WX_APP_ID_PLACEHOLDER");
            wx.put("partnerid", "1900000109");
            // The prepayid is built here from the order number and the request's wtoken; it is not
            // one issued by WeChat Pay's unified order API.
            wx.put("prepayid", "wx" + orderId + order.getString("wtoken"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the hex of a Java string hash of these fields, not WeChat Pay's MD5 or
            // HMAC-SHA256 signature over the sorted parameters with the merchant key, so WeChat's
            // own check would not accept it.
            wx.put("sign", Integer.toHexString(wx.toJSONString().hashCode()));
            resp.put("wxre", wx);
        } else {
            resp.put("wxre", url() + "paypal_pay.php?success=false&order=" + orderId);
        }
        String enc = new String(Base64.encode(RC4Test.RC4(resp.toJSONString().getBytes(StandardCharsets.UTF_8), payKey)), StandardCharsets.UTF_8);
        return page("Pay", "<span id=\"payrid\">" + payType + "</span><div id=\"response\">" + enc + "</div>");
    }

    private JSONObject decodeOrder(String c) {
        if (c == null) return null;
        for (String key : orderKeys) {
            try {
                String json = new String(RC4Test.RC4(Base64.decode(c.getBytes(StandardCharsets.UTF_8)), key), StandardCharsets.UTF_8);
                if (json.startsWith("{")) return JSON.parseObject(json);
            } catch (Exception e) {
                // another key
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Query parameters, percent-decoded; '+' stays '+' (Base64 values are passed unescaped). */
    private static Map<String, String> query(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
