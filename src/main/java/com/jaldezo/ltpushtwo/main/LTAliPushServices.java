/*
 * Keeps the phone's push identity in one shared instance. Setters and initLTPush fill in the
 * account, language, log system and popup activity, and the SDK registration supplies the device
 * id. postDevices then sends all of these, with a device list, to the push server. initLTPush must
 * run first: postDevices refuses with "-100" until the application context is stored and the SDK
 * reports a device id. The account is bound to the SDK once both an account and a device id exist,
 * and whichever of the two arrives second triggers the binding. Results reach the caller's
 * delegate from SDK or network callbacks, after the calling method has returned.
 */
package com.jaldezo.ltpushtwo.main;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.net.BeanCollections.AlarmSetBean;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;
import com.jaldezo.ltpushtwo.net.INetworkResponse;
import com.jaldezo.ltpushtwo.net.NetworkRequest;
import com.jaldezo.ltpushtwo.utils.PackageUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Push services: registers the phone with the Ali push SDK, then posts the account's devices to the push server
 * (LTAliPushConfigure.PUSH_SERVER_URL), which pushes their alarms to this phone. Results come back through the
 * delegate: code "0" on success, "-100" while the SDK is not registered or the server does not answer or answers
 * with an HTTP error (try again), or the server's own code.
 */
public class LTAliPushServices {
    /**
     * Used as the log tag and also passed as the request tag to NetworkRequest.post.
     */
    private static final String TAG = "LTAliPushServices";
    private static LTAliPushServices singleton;

    /**
     * Holds the application context, so this long-lived instance keeps no activity alive. It is
     * null until initLTPush runs, and postDevices checks for that.
     */
    private Context context;
    private String systemID;
    private String userID;
    /**
     * Sent as popupActivity with every device post. It stays null until setThirdChannelActivity is
     * called.
     */
    private String thirdChannelActivity;
    /**
     * Set only by initLTPush, and sent as phone_lang.
     */
    private String lang;

    /**
     * Synchronized, so callers on different threads share one lazily created instance.
     */
    public static synchronized LTAliPushServices getSingleton() {
        if (singleton == null) singleton = new LTAliPushServices();
        return singleton;
    }

    public void setDebugMode(Context context, boolean debug) {
        LTAliPushConfigure.DEBUG_MODE = debug;
        // The SDK's own logging follows the same flag that LoggingInterceptor reads.
        PushServiceFactory.getCloudPushService().setLogLevel(debug ? CloudPushService.LOG_DEBUG : CloudPushService.LOG_OFF);
    }

    //Log system the phone's registrations belong to (the app's name)
    public void setLTSystemID(String systemID) {
        this.systemID = systemID;
    }

    //Account the phone is bound to; bound at once when the SDK is registered already
    public void setUserID(String userID) {
        this.userID = userID;
        if (PushServiceFactory.getCloudPushService().getDeviceId() != null) bindAccount();
    }

    //Activity a third-channel (popup) notification opens
    public void setThirdChannelActivity(String className) {
        this.thirdChannelActivity = className;
    }

    public void initLTPush(Context context, String lang, String account, LTCallbackAliPushServicesDelegate callback) {
        this.context = context.getApplicationContext();
        this.lang = lang;
        // A null account keeps any value given earlier through setUserID.
        if (account != null) userID = account;
        PushServiceFactory.init(this.context);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        final LTCallbackAliPushServicesDelegate delegate = callback;
        // Registration is asynchronous, so this method returns before either callback runs.
        pushService.register(this.context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, "push register deviceId:" + pushService.getDeviceId());
                // The flag is raised before the account binding and before the delegate call, so a
                // delegate that checks it already sees true.
                LTAliPushConfigure.IS_INIT_SUCCESS = true;
                if (userID != null) bindAccount();
                // The delegate receives the SDK device id as its result. This is the same value
                // that postDevices later sends as app_token.
                delegate.callbackExcute_succeed("0", pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "push register failed:" + errorCode + " " + errorMessage);
                delegate.callbackExcute_failed(errorCode, errorMessage);
            }
        });
    }

    //Also registers the Xiaomi, Huawei and GCM channels that the parameters name (empty: none)
    public void initLTPush(Context context, String lang, String account, String xiaomiAppId, String xiaomiAppKey,
                           String gcmProjectNumber, String gcmAppId, LTCallbackAliPushServicesDelegate callback) {
        // This only starts the Ali registration, so the vendor channels below register while it is
        // still pending. The call above sets this.context before they use it.
        initLTPush(context, lang, account, callback);
        MiPushRegister.register(this.context, xiaomiAppId, xiaomiAppKey);
        // The cast relies on the application context being the Application object.
        HuaWeiRegister.register((Application) this.context);
        GcmRegister.register(this.context, gcmProjectNumber, gcmAppId);
    }

    public void releaseLTPush(final LTCallbackAliPushServicesDelegate callback) {
        // Cleared before any callback runs, so the flag is false even when unbinding then fails.
        LTAliPushConfigure.IS_INIT_SUCCESS = false;
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The channel is turned off only after the account unbinds. An unbind failure stops the
        // chain there, and "0" is reported only when both steps succeed.
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                pushService.turnOffPushChannel(new CommonCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.callbackExcute_succeed("0", response);
                    }

                    @Override
                    public void onFailed(String errorCode, String errorMessage) {
                        callback.callbackExcute_failed(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.callbackExcute_failed(errorCode, errorMessage);
            }
        });
    }

    //Sets the phone's whole device list on the push server
    public void registerDevicesPushService(List<DeviceBean> devices, LTCallbackAliPushServicesDelegate callback) {
        postDevices("register", devices, callback);
    }

    //Adds or changes the listed devices (switch_state "0" turns a device's alarms off)
    public void modifyDevicesPushService(List<DeviceBean> devices, LTCallbackAliPushServicesDelegate callback) {
        postDevices("modify", devices, callback);
    }

    private void postDevices(String actType, List<DeviceBean> devices, final LTCallbackAliPushServicesDelegate callback) {
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // For example, a call made before initLTPush, or before the SDK has a device id, fails at
        // once with "-100" without touching the network.
        if (context == null || deviceId == null) {
            callback.callbackExcute_failed("-100", "push not registered");
            return;
        }
        AlarmSetBean bean = new AlarmSetBean();
        bean.act_type = actType;
        bean.push_platform = "android";
        bean.phone_type = Build.MODEL;
        bean.phone_lang = lang;
        bean.popupActivity = thirdChannelActivity;
        bean.account = userID;
        // The app key is read from the manifest meta-data, and is "" when it is missing.
        bean.app_key = PackageUtil.getMetaDataFromApplication(context, "com.alibaba.app.appkey", "");
        bean.app_token = deviceId;
        bean.log_sys_id = systemID;
        bean.dev_list = devices;
        NetworkRequest.getInstance().post(LTAliPushConfigure.PUSH_SERVER_URL, bean, TAG, new INetworkResponse() {
            @Override
            public void onFailure(int code, IOException e) {
                // Both a missing answer and an HTTP error status arrive here and map to "-100",
                // which tells the caller to retry. The HTTP status itself is not passed on.
                callback.callbackExcute_failed("-100", String.valueOf(e));
            }

            @Override
            public void onSucceed(int code, String body) {
                // A body that is not JSON, or that lacks "code", lands in the catch block. For
                // example, onSucceed(2, "data is null") is reported as ("-1", "data is null").
                try {
                    JSONObject result = new JSONObject(body);
                    String resultCode = result.getString("code");
                    // Only the server code "0" counts as success. Any other code is passed on with
                    // the server's msg.
                    if ("0".equals(resultCode)) callback.callbackExcute_succeed(resultCode, result.optString("msg"));
                    else callback.callbackExcute_failed(resultCode, result.optString("msg"));
                } catch (Exception e) {
                    callback.callbackExcute_failed("-1", body);
                }
            }
        });
    }

    /**
     * Uses the userID field as it is at call time. The outcome is only logged and reaches no
     * delegate.
     */
    private void bindAccount() {
        PushServiceFactory.getCloudPushService().bindAccount(userID, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "bindAccount " + userID);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.w(TAG, "bindAccount failed:" + errorCode + " " + errorMessage);
            }
        });
    }
}
