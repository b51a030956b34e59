// Stand-in for the Ali push SDK's AliyunMessageIntentService (served by no registry): the service form of MessageReceiver,
// started by CloudPushService when the app has set it with setPushIntentService.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.Map;

public abstract class AliyunMessageIntentService extends IntentService {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String title = intent.getStringExtra(CloudPushService.EXTRA_TITLE);
        String summary = intent.getStringExtra(CloudPushService.EXTRA_SUMMARY);
        Map<String, String> extraMap = CloudPushService.extraMap(intent);
        String action = String.valueOf(intent.getAction());
        if (action.equals(CloudPushService.ACTION_RECEIVE)) {
            if (CloudPushService.TYPE_MESSAGE.equals(intent.getStringExtra(CloudPushService.EXTRA_TYPE)))
                onMessage(this, new CPushMessage(intent.getStringExtra(CloudPushService.EXTRA_ID), title, summary));
            else onNotification(this, title, summary, extraMap);
        } else if (action.equals(CloudPushService.ACTION_OPENED)) {
            String json = new JSONObject(extraMap).toString();
            if (intent.getBooleanExtra(CloudPushService.EXTRA_OPEN_ACTION, true)) onNotificationOpened(this, title, summary, json);
            else onNotificationClickedWithNoAction(this, title, summary, json);
        } else if (action.equals(CloudPushService.ACTION_REMOVED)) {
            onNotificationRemoved(this, intent.getStringExtra(CloudPushService.EXTRA_ID));
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    /**
     * This stub never calls onNotificationReceivedInApp, so the method is never reached; the
     * library calls it for notifications that are set to be handled inside the running app.
     */
    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                        int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
