/*
 * Sets up process-wide services when the application starts. onCreate stores the singleton and,
 * when the stored app config allows it, runs initSDK. initSDK restores the language, registers a
 * connectivity receiver and starts a series of libraries. It then copies saved settings into
 * GlobalData and the push receiver, and starts the push service, whose success callback turns the
 * push channel on or off. A nested crash handler can write stack traces to external storage.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.quarotec.androidp2pclientwithlt.LTPush.TestLTAliMessageReceiver;
import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.quarotec.androidp2pclientwithlt.utils.LanguageUtil;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.blankj.utilcode.util.Utils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.fresco.FrescoImageLoader;
import com.kongzue.dialog.v2.DialogSettings;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.libemp4.Emp4Module;
import com.mob.MobSDK;
import com.quarotec.upgradeimpl.OnlineUpgrader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class P2PApplication extends Application implements LTCallbackAliPushServicesDelegate {

    private static final String TAG = "P2PApplication";

    /**
     * Created in initSDK, so it stays null when initSDK does not run.
     */
    public static IWXAPI mWxApi;         // IWXAPI是第三方app和微信通信的openapi接口


    /**
     * Single application object, returned by getInstance to code anywhere in the process.
     */
    private static P2PApplication mInstance;

    public static P2PApplication getInstance()
    {
        return mInstance;
    }



    Handler mInitAppTaskHandler = new Handler();

    /**
     * Some steps depend on their order. The alarm settings are copied into the push receiver
     * before initLTPush because its success callback reads isAlarmEnable. isNetSDKInit is set
     * last, so it becomes true only if every earlier step returned without throwing.
     */
    void initSDK()
    {
        Log.d(TAG,"initSDK start...");

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Applies the saved language before any screen is created, on API 17 and later only.
            LanguageUtil.changeAppLanguage(this,
                    PreferencesStore.GetLanguageConfig(this).lang);
        }

        DialogSettings.type = 2;
        DialogSettings.tip_theme = 0;
        DialogSettings.use_blur = false;
        DialogSettings.dialog_button_text_size = 14;
        DialogSettings.dialog_menu_text_size = 14;

        XWifiManager.getInstance().init(getInstance());

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Registered on the application context, so it receives connectivity changes for as long
        // as the process lives.
        NetworkMonitorReceiver mReceiver = new NetworkMonitorReceiver();
        P2PApplication.getInstance().registerReceiver(mReceiver, mFilter);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(P2PApplication.getInstance(), "WX_APP_ID_PLACEHOLDER", false);

        // 将应用的appId注册到微信
        mWxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        LanDeviceManager.getInstance().init(getApplicationContext());

        Emp4Module.init();


        // Utils.init runs only when the stored init flag is set.
        if(PreferencesStore.getInitApp(P2PApplication.getInstance())) {
            Utils.init(P2PApplication.getInstance());
        }

        Fresco.initialize(this);
        // BigImageViewer uses Fresco as its loader, so Fresco must be initialized first.
        BigImageViewer.initialize(FrescoImageLoader.with(getInstance()));

        MobSDK.init(P2PApplication.getInstance());

        // Runs only when the build enables in-app upgrading.
        if (BuildConfig.IS_UPGRADE_IN_APP) {
            OnlineUpgrader.getInstance().initLib(P2PApplication.getInstance());
        }

        Log.d(TAG,"step 0");

        GlobalData.isUDPRelayModeOpen = PreferencesStore.GetAppConfig(P2PApplication.getInstance()).isUdpRelayMode;

        // True when the MiPush device check passes or when the brand is Huawei or Honor.
        GlobalData.isAuxChnSupport = MiPushRegister.checkDevice(P2PApplication.getInstance())
                || checkHuaweiDevice();

        // Load Alarm show status
        PreferencesStore.CAlarmConfig alarmConfig = PreferencesStore.GetAlarmConfig(getApplicationContext());
        TestLTAliMessageReceiver.isAlarmEnable = alarmConfig.enable;
        TestLTAliMessageReceiver.isAlarmSound = alarmConfig.sound;
        TestLTAliMessageReceiver.isAlarmVibrator = alarmConfig.vibrator;
        TestLTAliMessageReceiver.isAlarmPopup = alarmConfig.popup;
        TestLTAliMessageReceiver.alarmDuration = alarmConfig.alarmDuration;
        TestLTAliMessageReceiver.isAuxChnEnable = alarmConfig.auxChnEnable;


        Log.d(TAG,"step 1");

        LTUserClient.getInstance().init(P2PApplication.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // The builder has no detections enabled, so this replaces any VM policy with one that
            // checks nothing.
            StrictMode.setVmPolicy(builder.build());
        }

        Log.d(TAG, "step 2");

        // 推送初始化
        String uid01 = "aj" + System.currentTimeMillis();
        // The push user ID is new on each start: "aj" followed by the current time in
        // milliseconds.
        LTAliPushServices.getSingleton().setLTSystemID(this.getResources().getString(R.string.app_name));
        LTAliPushServices.getSingleton().setUserID(uid01);

        // 自定义弹窗跳转路径
        LTAliPushServices.getSingleton().setThirdChannelActivity("com.quarotec.p2pclientwithlt.AliPopupMsgActivity");
        // 是否打印SDK日志
        LTAliPushServices.getSingleton().setDebugMode(P2PApplication.getInstance(), true);

        // The language code from LTUserClient.GetPlang is passed as a string. The result of this
        // call goes to the anonymous delegate below, not to this class's own callback methods.
        LTAliPushServices.getSingleton().initLTPush(P2PApplication.getInstance(),String.valueOf(LTUserClient.GetPlang()), null, new LTCallbackAliPushServicesDelegate() {
            @Override
            public void callbackExcute_succeed(String s, String s1) {
                Log.d("PushApplication","initLTPush onSucceed code:"+s + "   result:"+s1);

                // Flags the push service as ready for the rest of the app.
                LTAliPushConfigure.IS_INIT_SUCCESS = true;

                AmsLogger.log_level = 0;

                // Follows the alarm setting copied earlier in initSDK; both outcomes of the
                // channel change are only logged.
                if(TestLTAliMessageReceiver.isAlarmEnable)
                {
                    PushServiceFactory.getCloudPushService().turnOnPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.w(TAG,"turnOnPushChannel:" + s);
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Log.w(TAG,"turnOnPushChannel fail:" + s);
                        }
                    });
                }
                else
                {
                    PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {
                            Log.w(TAG,"turnOffPushChannel:" + s);
                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Log.w(TAG,"turnOffPushChannel fail:" + s);
                        }
                    });
                }
            }

            @Override
            public void callbackExcute_failed(String s, String s1) {
                Log.w("PushApplication","initLTPush onFailure code:"+s + "   msg:"+s1);
            }
        });

        Log.d(TAG, "step 3");

        GlobalData.isNetSDKInit = true;

    }

    /**
     * Sets mInstance before anything else because initSDK reaches the context through getInstance.
     * The libraries start only when isAnouncementWillShow is true; otherwise nothing beyond the
     * config read runs here.
     */
    @Override
    public void onCreate() {
        // 程序创建的时候执行
        mInstance = this;
        super.onCreate();

        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(this);
        GlobalData.isAgreementOk = true;

        Log.d(TAG,"onCreate:cfg.isAnouncementWillShow1:"+ appConfig.isAnouncementWillShow);
        if(appConfig.isAnouncementWillShow) {
            GlobalData.isAgreementOk = true;
            initSDK();
         }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before any class from a secondary dex file is loaded, on devices without
        // built-in multidex.
        MultiDex.install(this);

    }

    @Override
    public void callbackExcute_succeed(String s, String s1) {


    }

    @Override
    public void callbackExcute_failed(String s, String s1) {

        Log.e(TAG,"LT PushServices failed:"+ s + " " + s1);
    }

    /**
     * 是否为华为或荣耀机型
     */
    private static boolean checkHuaweiDevice() {
        // Compared ignoring case, so "HUAWEI" and "honor" both match.
        return Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor");
    }

    /**
     * Once init is called, this becomes the default handler for uncaught exceptions on all
     * threads. uncaughtException only saves the trace to a file; mDefaultHandler keeps the handler
     * that was installed before.
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler{
        private static CrashHandler mInstance;
        private Context mContext;

        private Thread.UncaughtExceptionHandler mDefaultHandler;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            saveCrashInfo2File(throwable);
        }

        private CrashHandler(){
        }

        /**
         * Created on first use and synchronized, so concurrent first calls still share one
         * instance.
         */
        public static synchronized CrashHandler getInstance(){
            if(mInstance == null){
                mInstance = new CrashHandler();
            }
            return mInstance;
        }

        public void init(Context context){
            mContext = context;
            // Keeps the previous default handler before replacing it.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        public String saveCrashInfo2File(Throwable throwable) {
            StringBuffer sb = new StringBuffer();
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            // Prints the full trace, then prints each nested cause's own trace after it.
            throwable.printStackTrace(pw);
            Throwable cause = throwable.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String result = writer.toString();
            sb.append(result);
            try {
                long timestamp = System.currentTimeMillis();
                // The name is "ac18_crash--" followed by the time in milliseconds and ".log".
                String fileName = "ac18_crash-" + "-" + timestamp + ".log";
                // Writes only when external storage is mounted, into a crash folder created on
                // demand. The file name is returned whenever no exception occurs, even if nothing
                // was written, and null is returned after an exception.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash/";
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(path + fileName);
                    fos.write(sb.toString().getBytes());
                    Log.i("TAG", "saveCrashInfo2File: " + sb.toString());
                    fos.close();
                }
                return fileName;
            } catch (Exception e) {
                Log.e("TAG", "an error occured while writing file...", e);
            }
            return null;
        }
    }
}
