// Stand-in for the glnk P2P SDK's glnk.cloud.AliOSSConfigSource4 (vendor native SDK, served by no
// registry): searches the cloud index of one day of a camera, here the recordings of the
// camsim.SimCamera of that gid when it has cloud storage. Type 1 (I-frame index) gives one record
// "h:m:s-h:m:s" per recording, type 2 (alarms) one record "h:m:s--type--1" per alarm recording.
package glnk.cloud;

import camsim.SimCamera;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AliOSSConfigSource4 {
    private final AliOSSSourceCB cb;
    private String gid;
    private int channel, type, year, month, day;
    private volatile boolean stopped;

    public AliOSSConfigSource4(AliOSSSourceCB cb) {
        this.cb = cb;
    }

    /** date "yyyyMMdd"; -1 when it is not one. */
    public int setMetaData(String gid, int channel, String date, int type) {
        try {
            if (date.length() != 8) return -1;
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(4, 6));
            day = Integer.parseInt(date.substring(6, 8));
        } catch (RuntimeException e) {
            return -1;
        }
        if (month < 1 || month > 12 || day < 1 || day > 31) return -1;
        this.gid = gid;
        this.channel = channel;
        this.type = type;
        return 0;
    }

    public int start() {
        if (gid == null) return -1;
        stopped = false;
        Thread t = new Thread(() -> {
            SimCamera cam = SimCamera.get(gid);
            if (cam == null || !cam.hasCloud()) {
                if (!stopped) cb.onEnds(8004);
                return;
            }
            if (type != 1 && type != 2) {
                if (!stopped) cb.onEnds(8001);
                return;
            }
            List<byte[]> records = new ArrayList<>();
            int length = 0;
            for (int[] s : cam.daySpans(channel, year, month, day, true)) {
                String r = type == 1 ? hms(s[0]) + "-" + hms(Math.min(s[1], 86399000))
                        : s[2] == 0 ? null : hms(s[0]) + "--" + s[2] + "--1";
                if (r == null) continue;
                byte[] b = r.getBytes(StandardCharsets.UTF_8);
                records.add(b);
                length += b.length;
            }
            if (stopped) return;
            cb.onFileLength(length);
            for (byte[] b : records) {
                if (stopped) return;
                cb.onFileData(b);
            }
            if (!stopped) cb.onEnds(0);
        }, "AliOSSConfigSource4");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    public void stop() {
        stopped = true;
    }

    private static String hms(int msOfDay) {
        int s = msOfDay / 1000;
        return (s / 3600) + ":" + (s / 60 % 60) + ":" + (s % 60);
    }
}
