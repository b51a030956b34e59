// Stand-in for the Ali push SDK's GCM channel registration (served by no registry).
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class GcmRegister {
    static volatile String sendId;

    public static void register(Context context, String gcmSendId, String gcmApplicationId) {
        if (gcmSendId == null || gcmSendId.isEmpty() || gcmApplicationId == null || gcmApplicationId.isEmpty()) return;
        sendId = gcmSendId;
        Log.i("MPS", "gcm channel registered: " + gcmSendId);
    }
}
