// Stand-in for the LAN IPC SDK's ipc.android.sdk.impl.SearchIPCEngine (vendor native SDK, served by no
// registry): the LAN search of the SDK's own protocol. While started it reports every camsim.SimCamera
// found on the LAN, once a second, as a NetSDK_IPC_ENTRY (P2P id, serial, LAN address, accounts) on
// its search thread. No report starts after stopSearch() returns.
package ipc.android.sdk.impl;

import android.content.Context;

import camsim.SimCamera;

import ipc.android.sdk.com.NetSDK_IPC_ENTRY;
import ipc.android.sdk.com.NetSDK_UserAccount;

public class SearchIPCEngine {
    public interface OnIPCSearchedListener {
        void OnIPCSearched(NetSDK_IPC_ENTRY entry);
    }

    private final Object lock = new Object();
    private OnIPCSearchedListener listener;
    private Thread thread;
    private boolean searching;

    public static SearchIPCEngine newInstance(Context context) {
        return new SearchIPCEngine();
    }

    public void setListener(OnIPCSearchedListener l) {
        synchronized (lock) {
            listener = l;
        }
    }

    public void startSearch() {
        synchronized (lock) {
            if (searching) return;
            searching = true;
            thread = new Thread(this::search, "SearchIPCEngine");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stopSearch() {
        Thread t;
        synchronized (lock) {
            searching = false;
            t = thread;
            thread = null;
        }
        if (t != null) t.interrupt();
    }

    public void release() {
        stopSearch();
        synchronized (lock) {
            listener = null;
        }
    }

    private void search() {
        try {
            while (true) {
                for (SimCamera c : SimCamera.all()) {
                    if (!c.isOnLan()) continue;
                    NetSDK_IPC_ENTRY e = entry(c);
                    synchronized (lock) {
                        if (!searching || thread != Thread.currentThread()) return;
                        if (listener != null) listener.OnIPCSearched(e);
                    }
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private static NetSDK_IPC_ENTRY entry(SimCamera c) {
        NetSDK_IPC_ENTRY e = new NetSDK_IPC_ENTRY();
        e.P2PID = c.gid;
        e.ipc_sn = c.serial();
        e.DeviceType = c.channels() > 1 ? "NVR" : "IPC";
        e.LanCfg.IPAddress = c.lanIp();
        e.LanCfg.DhcpEnable = c.dhcp() ? 1 : 0;
        e.LanCfg.NetMask = "255.0.0.0";
        e.LanCfg.GateWay = c.lanIp();
        e.LanCfg.MACAddress = String.format("02:00:%02x:%02x:%02x:%02x", c.port() >> 24 & 0xff,
                c.port() >> 16 & 0xff, c.port() >> 8 & 0xff, c.port() & 0xff);
        NetSDK_UserAccount a = new NetSDK_UserAccount();
        a.UserName = c.user();
        a.Password = c.password();
        e.UserCfg.Accounts.add(a);
        return e;
    }
}
