// Stand-in for the Ali push SDK's CloudPushService (served by no registry). register gives this phone a device id (kept
// in its SharedPreferences) and answers through the callback, as every call here does, on the SDK's worker thread; the
// push channel is switched on and off. The push*, openNotification and removeNotification entries stand for the push
// server's delivery and the user's touch on a shown notification (a run or a test calls them): they reach the app's
// MessageReceiver by broadcast (or the service set with setPushIntentService) with the ACTION_* below, and a popup
// (third-channel) message opens the named activity, whose AndroidPopupActivity base hands it to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudPushService {
    public static final int LOG_OFF = -1, LOG_ERROR = 0, LOG_INFO = 1, LOG_DEBUG = 2;
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    static final String EXTRA_TYPE = "type", EXTRA_ID = "id", EXTRA_TITLE = "title", EXTRA_SUMMARY = "summary",
            EXTRA_MAP = "extraMap", EXTRA_OPEN_ACTION = "openAction";
    static final String TYPE_NOTIFICATION = "notification", TYPE_MESSAGE = "message";

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MPS-worker");
        t.setDaemon(true);
        return t;
    });
    private volatile Context context;
    private volatile String deviceId;
    private volatile String account;
    private volatile boolean channelOn = true;
    private volatile Class<?> intentService;
    private volatile int logLevel = LOG_INFO;

    public void init(Context applicationContext) {
        context = applicationContext;
        deviceId = null;
    }

    public void register(Context ctx, final CommonCallback callback) {
        worker.execute(() -> {
            if (context == null) {
                callback.onFailed("-1", "PushServiceFactory.init not called");
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("alicloud_push", Context.MODE_PRIVATE);
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
            log("registered, deviceId " + id);
            callback.onSuccess(id);
        });
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void setPushIntentService(Class<? extends AliyunMessageIntentService> service) {
        intentService = service;
    }

    public void bindAccount(final String newAccount, CommonCallback callback) {
        whenRegistered(callback, () -> account = newAccount);
    }

    public void unbindAccount(CommonCallback callback) {
        whenRegistered(callback, () -> account = null);
    }

    public void turnOnPushChannel(CommonCallback callback) {
        whenRegistered(callback, () -> channelOn = true);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        whenRegistered(callback, () -> channelOn = false);
    }

    private void whenRegistered(final CommonCallback callback, final Runnable change) {
        worker.execute(() -> {
            if (deviceId == null) {
                callback.onFailed("-1", "not registered");
                return;
            }
            change.run();
            log("account " + account + ", channel " + (channelOn ? "on" : "off"));
            callback.onSuccess("ok");
        });
    }

    /** Delivers a notification; false when the phone is not registered or its channel is off. */
    public boolean pushNotification(String title, String summary, Map<String, String> extraMap) {
        return deliver(notice(ACTION_RECEIVE, title, summary, extraMap).putExtra(EXTRA_TYPE, TYPE_NOTIFICATION));
    }

    /** Delivers a message (not shown as a notification); false when not registered or the channel is off. */
    public boolean pushMessage(String messageId, String title, String content) {
        return deliver(notice(ACTION_RECEIVE, title, content, null).putExtra(EXTRA_TYPE, TYPE_MESSAGE).putExtra(EXTRA_ID, messageId));
    }

    /** Delivers a third-channel notification: it opens activityClassName; false when not registered or the channel is off. */
    public boolean pushPopup(String title, String summary, Map<String, String> extraMap, String activityClassName) {
        if (deviceId == null || !channelOn) return false;
        Intent intent = notice(null, title, summary, extraMap).setClassName(context, activityClassName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        log("popup " + activityClassName);
        context.startActivity(intent);
        return true;
    }

    /** The user touched a shown notification; withAction false when it has no action to open. */
    public void openNotification(String title, String summary, Map<String, String> extraMap, boolean withAction) {
        send(notice(ACTION_OPENED, title, summary, extraMap).putExtra(EXTRA_OPEN_ACTION, withAction));
    }

    /** The user swiped a shown notification away. */
    public void removeNotification(String messageId) {
        send(new Intent(ACTION_REMOVED).putExtra(EXTRA_ID, messageId));
    }

    private Intent notice(String action, String title, String summary, Map<String, String> extraMap) {
        return new Intent(action).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_SUMMARY, summary)
                .putExtra(EXTRA_MAP, extraMap == null ? new HashMap<String, String>() : new HashMap<>(extraMap));
    }

    private boolean deliver(Intent intent) {
        if (deviceId == null || !channelOn) {
            log("refused, " + (deviceId == null ? "not registered" : "channel off"));
            return false;
        }
        send(intent);
        return true;
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        log("deliver " + intent.getAction() + " " + intent.getExtras());
        if (intentService != null) context.startService(intent.setClass(context, intentService));
        else context.sendBroadcast(intent);
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> extraMap(Intent intent) {
        Map<String, String> map = (Map<String, String>) intent.getSerializableExtra(EXTRA_MAP);
        return map == null ? new HashMap<String, String>() : map;
    }

    private void log(String text) {
        if (logLevel >= LOG_DEBUG) Log.d("MPS", text);
    }
}
