// Stand-in for the alarm push server that com.jaldezo.ltpushtwo.main.LTAliPushServices posts to (served by no registry):
// plain HTTP on 127.0.0.1, started by the test or run that needs it. It takes NetworkRequest's RC4/Base64 JSON
// AlarmSetBean at /ltpush, keeps each phone's (app_token's) devices with their switch state and popup activity
// ("register" sets the whole list, "modify" adds or changes devices of a registered phone), and answers
// {"code","msg"}: "0" ok, "-1" bad request, "-2" phone not registered. push() sends a device's alarm to the phones that
// have it switched on, through the Ali push SDK stand-in.
package com.jaldezo.pushserver;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.jaldezo.ltpushtwo.net.BeanCollections.AlarmSetBean;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;
import com.jaldezo.ltpushtwo.utils.RC4_Base64_encode_decode;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {
    private final HttpServer http;
    private final Map<String, Map<String, String>> switches = new ConcurrentHashMap<>();
    private final Map<String, String> popupActivities = new ConcurrentHashMap<>();

    /** Starts on 127.0.0.1:port (0: any free port). */
    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    private PushServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/ltpush", exchange -> {
            String reply;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                reply = handle(new Gson().fromJson(RC4_Base64_encode_decode.decoderJson(body.toString("US-ASCII")), AlarmSetBean.class));
            } catch (Exception e) {
                reply = "{\"code\":\"-1\",\"msg\":\"bad request\"}";
            }
            byte[] out = RC4_Base64_encode_decode.encoderJson(reply).getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
    }

    private String handle(AlarmSetBean bean) {
        if (bean == null || bean.app_token == null || bean.app_token.isEmpty() || bean.dev_list == null)
            return "{\"code\":\"-1\",\"msg\":\"bad request\"}";
        Map<String, String> devices;
        if ("register".equals(bean.act_type)) devices = new ConcurrentHashMap<>();
        else if ("modify".equals(bean.act_type)) devices = switches.get(bean.app_token);
        else return "{\"code\":\"-1\",\"msg\":\"unknown act_type\"}";
        if (devices == null) return "{\"code\":\"-2\",\"msg\":\"not registered\"}";
        for (DeviceBean device : bean.dev_list) devices.put(device.gid, device.switch_state);
        switches.put(bean.app_token, devices);
        if (bean.popupActivity != null) popupActivities.put(bean.app_token, bean.popupActivity);
        return "{\"code\":\"0\",\"msg\":\"ok\"}";
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ltpush";
    }

    public void stop() {
        http.stop(0);
    }

    /** The phone's devices (gid to switch_state "1"/"0"), empty when the phone is not registered. */
    public Map<String, String> devices(String appToken) {
        Map<String, String> devices = switches.get(appToken);
        return devices == null ? Collections.<String, String>emptyMap() : new HashMap<>(devices);
    }

    /** Pushes a device's alarm (pushBody) to each phone that has it on, as a popup when popup; returns the phones reached. */
    public int push(String gid, String title, String pushBody, boolean popup) {
        CloudPushService phone = PushServiceFactory.getCloudPushService();
        Map<String, String> extras = new HashMap<>();
        extras.put("pushBody", pushBody);
        int reached = 0;
        for (Map.Entry<String, Map<String, String>> reg : switches.entrySet()) {
            if (!"1".equals(reg.getValue().get(gid)) || !reg.getKey().equals(phone.getDeviceId())) continue;
            String activity = popupActivities.get(reg.getKey());
            if (popup && activity != null ? phone.pushPopup(title, title, extras, activity) : phone.pushNotification(title, title, extras))
                reached++;
        }
        return reached;
    }
}
