/*
 * Turns each push SDK broadcast callback into an AlarmMessage and forwards it to the matching
 * abstract hook, so subclasses see only parsed messages. Callbacks whose extras come as a map read
 * "pushBody" directly. Those whose extras come as a JSON string go through pushBody(), which
 * LTAliMessageIntentService also calls.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Context;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import org.json.JSONObject;

import java.util.Map;

/**
 * Push receiver: each SDK callback reaches the app as an AlarmMessage parsed from the "pushBody" extra (a message
 * carries the body as its content). Register the subclass for the SDK's RECEIVE, NOTIFICATION_OPENED and
 * NOTIFICATION_REMOVED actions.
 */
public abstract class LTAliMessageReceiver extends MessageReceiver {

    /**
     * Package-private so the service variant can share it. It never throws: null input, text that
     * is not a JSON object, or a missing key all give null. For example, {"a":1} gives null, and
     * the caller then builds a type-2 message from the summary.
     */
    static String pushBody(String extraMapJson) {
        try {
            return new JSONObject(extraMapJson).optString("pushBody", null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // No "pushBody" entry in the map means fromPush gets null and returns a type-2 message
        // with the summary as its text.
        onLTAliNotification(context, AlarmMessage.fromPush(extraMap.get("pushBody"), summary));
    }

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        // The content is passed both as the body to parse and as the fallback text, since a
        // message has no summary of its own.
        onLTAliMessage(context, AlarmMessage.fromPush(message.getContent(), message.getContent()));
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        onLTAliNotificationOpened(context, AlarmMessage.fromPush(pushBody(extraMap), summary));
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Handled like an opened notification: the body is read from the JSON extras string, and
        // the summary is the fallback.
        onLTAliNotificationClickedWithNoAction(context, AlarmMessage.fromPush(pushBody(extraMap), summary));
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
        // The open type, open activity and open URL are not passed on. Only the body and the
        // summary reach the hook.
        onLTAliNotificationReceivedInApp(context, AlarmMessage.fromPush(extraMap.get("pushBody"), summary));
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        // With a null body the result is always type 2, and the message id becomes its message
        // text.
        onLTAliNotificationRemoved(context, AlarmMessage.fromPush(null, messageId));
    }

    protected abstract void onLTAliNotification(Context context, AlarmMessage lTAliNotification);

    protected abstract void onLTAliMessage(Context context, AlarmMessage lTAliMessage);

    protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage lTAliNotification);

    protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage lTAliNotification);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage lTAliNotification);

    protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage lTAliNotification);
}
