/*
 * Stand-in for Bugly's upgrade service, which the upgrade module (stand-in com.tencent.bugly.beta.Beta) asks for new
 * versions and downloads packages from. Plain HTTP on 127.0.0.1, started by the test or run that needs it, holding in
 * memory the versions published to it. GET /upgrade?appId=&versionCode= answers the newest version published for the
 * app id if it is above that version code, as JSON (versionName, newFeature, fileSize, apkUrl), else null;
 * GET /apk/<appId>/<versionCode>.apk serves its package. Point the app at it with the system property
 * bugly.server.url=url().
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class UpgradeServer {
    private final Map<String, TreeMap<Integer, Map<String, Object>>> versions = new HashMap<>(); // app id -> code -> answer
    private final Map<String, File> packages = new HashMap<>();                                  // path -> package
    private HttpServer http;

    /** Starts on 127.0.0.1 at the port given (0: any free one). */
    public UpgradeServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/upgrade", this::check);
        http.createContext("/apk/", this::download);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL, e.g. http://127.0.0.1:18630/ . */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Publishes a version of the app with its release notes and package file. */
    public synchronized void publish(String appId, int versionCode, String versionName, String notes, File apk) {
        String path = "apk/" + appId + "/" + versionCode + ".apk";
        packages.put("/" + path, apk);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("versionName", versionName);
        answer.put("newFeature", notes);
        answer.put("fileSize", apk.length());
        answer.put("apkUrl", url() + path);
        versions.computeIfAbsent(appId, k -> new TreeMap<>()).put(versionCode, answer);
    }

    private synchronized void check(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        TreeMap<Integer, Map<String, Object>> app = versions.get(q.get("appId"));
        Map.Entry<Integer, Map<String, Object>> newest = app == null ? null : app.lastEntry();
        try {
            boolean newer = newest != null && newest.getKey() > Integer.parseInt(q.get("versionCode"));
            byte[] out = new Gson().toJson(newer ? newest.getValue() : null).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
        }
    }

    private void download(HttpExchange ex) throws IOException {
        File apk;
        synchronized (this) {
            apk = packages.get(ex.getRequestURI().getPath());
        }
        if (apk == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, apk.length());
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(apk.toPath(), os);
        }
    }
}
