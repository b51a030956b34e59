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
}
