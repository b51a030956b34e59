// Stand-in for the Ali push SDK's Xiaomi channel registration (served by no registry): it registers on Xiaomi phones only.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class MiPushRegister {
    static volatile String appId;

    public static boolean checkDevice(Context context) {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String xiaomiAppId, String xiaomiAppKey) {
        if (!checkDevice(context) || xiaomiAppId == null || xiaomiAppId.isEmpty() || xiaomiAppKey == null || xiaomiAppKey.isEmpty()) return;
        appId = xiaomiAppId;
        Log.i("MPS", "xiaomi channel registered: " + xiaomiAppId);
    }

    public static void unregister(Context context) {
        appId = null;
    }
}
