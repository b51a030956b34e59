// Stand-in for the smartlink Wi-Fi provisioning com.sj.sjsmartlink.SJSmartlinkCtrl (vendor native SDK,
// served by no registry): sends "ssid|password" until stopped, every 500 ms, to the simulated cameras
// waiting for a Wi-Fi (camsim.Air.smartlink).
package com.sj.sjsmartlink;

import camsim.Air;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SJSmartlinkCtrl {
    private static final Map<Long, Thread> senders = new ConcurrentHashMap<>();
    private static long nextHandle = 1;

    public static int init() {
        return 0;
    }

    /** Returns the sending's handle, or 0 when the payload is not "ssid|password". */
    public static synchronized long Start(byte[] payload, int len) {
        String s = new String(payload, 0, Math.min(len, payload.length), java.nio.charset.StandardCharsets.UTF_8);
        if (s.indexOf('|') <= 0) return 0;
        long handle = nextHandle++;
        Thread t = new Thread(() -> {
            try {
                while (senders.containsKey(handle)) {
                    Air.smartlink(payload, len);
                    Thread.sleep(500);
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "SJSmartlinkCtrl");
        t.setDaemon(true);
        senders.put(handle, t);
        t.start();
        return handle;
    }

    public static int Stop(long handle) {
        Thread t = senders.remove(handle);
        if (t == null) return -1;
        t.interrupt();
        return 0;
    }
}
