// Stand-in for the glnk P2P SDK's glnk.client.indep.LanSearchIndep (vendor native SDK, served by no
// registry): one LAN search pass per start(), finding the online camsim.SimCameras on the LAN
// (onSearched(gid, ip), on the search thread), then onSearchFinish() when the pass's 1 s is over.
package glnk.client.indep;

import android.content.Context;

import camsim.SimCamera;

import glnk.client.OnLanSearchListener;

public class LanSearchIndep {
    private final OnLanSearchListener listener;
    private volatile boolean stopped;

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public int start() {
        stopped = false;
        Thread t = new Thread(() -> {
            for (SimCamera c : SimCamera.all()) {
                if (stopped) return;
                if (c.isOnLan()) listener.onSearched(c.gid, c.lanIp());
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            if (!stopped) listener.onSearchFinish();
        }, "LanSearchIndep");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }
}
