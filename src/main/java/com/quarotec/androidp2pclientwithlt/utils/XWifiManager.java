package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's network: whether it is on Wi-Fi, and the name of the Wi-Fi it is on.
 */
public class XWifiManager {
    private static final XWifiManager ourInstance = new XWifiManager();

    private Context mContext;

    public static XWifiManager getInstance() {
        return ourInstance;
    }

    private XWifiManager() {
    }

    public void init(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * SSID of the current Wi-Fi without the quotes Android puts around it; "" when not on Wi-Fi
     * or when the system hides it (no location permission).
     */
    public String getSSID() {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals("<unknown ssid>")) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** "WIFI", "MOBILE" or "NONE" (no connected network), from the active network. */
    public static String GetNetworkType(Context ctx) {
        NetworkInfo ni = activeNetwork(ctx);
        if (ni == null || !ni.isConnected()) {
            return "NONE";
        }
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static boolean isWifiConnected(Context ctx) {
        return GetNetworkType(ctx).equals("WIFI");
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
