// Stand-in for the Ali push SDK's PushServiceFactory (served by no registry): the one CloudPushService of the app.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        service.init(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
