// Stand-in for the Ali push SDK's Huawei channel registration (served by no registry): it registers on Huawei/Honor phones only.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.os.Build;
import android.util.Log;

public class HuaWeiRegister {
    static volatile boolean registered;

    public static boolean register(Application application) {
        registered = "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND);
        Log.i("MPS", "huawei channel registered: " + registered);
        return registered;
    }
}
