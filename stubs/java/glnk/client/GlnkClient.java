// Stand-in for the glnk P2P SDK's glnk.client.GlnkClient (vendor native SDK, served by no registry):
// the P2P client that reports the online state of the devices added with addGID, here the
// camsim.SimCamera of that gid. Reports go to the OnDeviceStatusChangedListener on the client's own
// thread: onChanged(gid, 3 LAN | 2 online | -1 unknown gid | -2 offline), then onDevFunInfo for an
// online camera. A camera going online or offline is reported again. The forward type (0 P2P first,
// 1 UDP relay) applies to the GlnkChannels that connect after it is set.
package glnk.client;

import android.content.Context;

import camsim.SimCamera;

import glnk.io.OnDeviceStatusChangedListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class GlnkClient {
    private static GlnkClient instance;

    private final Set<String> gids = new CopyOnWriteArraySet<>();
    private final ExecutorService exec = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GlnkClient");
        t.setDaemon(true);
        return t;
    });
    private final SimCamera.Watcher watcher = camera -> {
        if (gids.contains(camera.gid)) post(camera.gid);
    };
    private volatile OnDeviceStatusChangedListener listener;
    private volatile boolean started, released;
    volatile int fwdType;

    /** The client; a new one after release(). */
    public static synchronized GlnkClient getInstance() {
        if (instance == null) instance = new GlnkClient();
        return instance;
    }

    public int init(Context context, String company, String date, String serial, int a, int b) {
        return 0;
    }

    public void setStatusAutoUpdate(boolean on) {
    }

    // The licence key and the cloud account change nothing for the simulated cameras.
    public void setAppKey(String key) {
    }

    public void setFwdType(int type) {
        fwdType = type;
    }

    public void setAccountInfo(String appId, String user, String pwd) {
    }

    public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
        listener = l;
    }

    public int start() {
        if (released) return -1;
        if (!started) {
            started = true;
            SimCamera.watch(watcher);
            for (String gid : gids) post(gid);
        }
        return 0;
    }

    public int addGID(String gid) {
        if (gid == null || released) return -1;
        gids.add(gid);
        if (started) post(gid);
        return 0;
    }

    /** Reports every added device again. */
    public int getGlnkService() {
        if (!started) return -1;
        for (String gid : gids) post(gid);
        return 0;
    }

    public void release() {
        released = true;
        SimCamera.unwatch(watcher);
        exec.shutdown();
        synchronized (GlnkClient.class) {
            if (instance == this) instance = null;
        }
    }

    private void post(String gid) {
        try {
            exec.execute(() -> {
                OnDeviceStatusChangedListener l = listener;
                if (released || l == null) return;
                SimCamera c = SimCamera.get(gid);
                int stat = c == null ? -1 : !c.isOnline() ? -2 : c.isLan() ? 3 : 2;
                try {
                    l.onChanged(gid, stat);
                    if (stat > 0) l.onDevFunInfo(gid, c.devFunJson());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        } catch (RejectedExecutionException ignored) { // released meanwhile
        }
    }
}
