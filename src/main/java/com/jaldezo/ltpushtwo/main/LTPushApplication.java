/*
 * Starts the push services when the application is created, but only once a ping to a fixed
 * address succeeds. If the first ping fails, WatchPushStateThread keeps retrying in the
 * background. When a retry succeeds it posts message 1 to LTPushHandler, which calls initLTPush
 * and clears the thread field. initLTPush reads the manufacturer keys from manifest meta-data,
 * initialises the LTAliPushServices singleton, sets LTAliPushConfigure.IS_INIT_SUCCESS on success
 * and forwards the outcome to any callback given through setInitPushCallback. onTerminate stops
 * the watcher and then releases the push services.
 */
package com.jaldezo.ltpushtwo.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.utils.PackageUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * @描述：SDK integration Application
 */
public class LTPushApplication extends Application {

    private static final String TAG = "PushApplication";
    /**
     * Created only when the first ping in onCreate fails; cleared by the handler after a delayed
     * init, or by onTerminate once the thread has ended.
     */
    WatchPushStateThread pushStateThread;
    /**
     * Built together with the application, so the delayed initLTPush runs on the thread whose
     * looper this handler uses, not on the watcher thread.
     */
    LTPushHandler handler = new LTPushHandler(LTPushApplication.this);
    /**
     * Read only when the init result arrives, so a callback set after onCreate still gets the
     * result of a delayed init; while null, results are only logged.
     */
    private LTCallbackAliPushServicesDelegate callback;

    @Override
    public void onCreate() {
        super.onCreate();

        //No network yet: a background thread keeps pinging and starts the init once it is reachable
        if (ping()) {
            // ping runs synchronously, so onCreate can wait up to the 3-second ping deadline
            // before going on.
            initLTPush();
        } else {
            if (pushStateThread == null)
                pushStateThread = new WatchPushStateThread(getCurrentProcessName() + ".PingThread");
            // A Thread can be started only once; the isAlive check keeps a running watcher from
            // being started a second time.
            if (!pushStateThread.isAlive())
                pushStateThread.start();
        }
    }

    public void setInitPushCallback(LTCallbackAliPushServicesDelegate callback) {
        this.callback = callback;
    }

    /**
     * Meta-data keys missing from the manifest fall back to an empty string, which is passed on
     * unchanged.
     */
    public void initLTPush() {
        //Manufacturer push configuration information
        final String XIAO_MI_APP_ID = PackageUtil.getMetaDataFromApplication(getApplicationContext(), "com.jaldezo.XIAO_MI_APP_ID", "");
        final String XIAO_MI_APP_KEY = PackageUtil.getMetaDataFromApplication(getApplicationContext(), "com.jaldezo.XIAO_MI_APP_KEY", "");
        final String GCM_PROJECT_NUMBER = PackageUtil.getMetaDataFromApplication(getApplicationContext(), "com.jaldezo.GCM_PROJECT_NUMBER", "");
        final String GCM_MOBILE_SDK_APP_ID = PackageUtil.getMetaDataFromApplication(getApplicationContext(), "com.jaldezo.GCM_MOBILE_SDK_APP_ID", "");

        LTAliPushServices aliPushServices = LTAliPushServices.getSingleton();
        /**
         * Debug mode
         */
        aliPushServices.setDebugMode(getApplicationContext(), true);
        /**
         * Initialization with the manufacturer push parameters
         */
        aliPushServices.initLTPush(getApplicationContext(), null, null, XIAO_MI_APP_ID, XIAO_MI_APP_KEY, GCM_PROJECT_NUMBER, GCM_MOBILE_SDK_APP_ID,
                new LTCallbackAliPushServicesDelegate() {
                    @Override
                    public void callbackExcute_failed(String code, String msg) {
                        Log.w(TAG, "initLTPush onFailure code:" + code + "   msg:" + msg);
                        if (callback != null) {
                            callback.callbackExcute_failed(code, msg);
                        }
                    }

                    @Override
                    public void callbackExcute_succeed(String code, String result) {
                        Log.d(TAG, "initLTPush onSucceed code:" + code + "   result:" + result);
                        // Set before forwarding, so a callback that checks the flag already sees
                        // true; a failure leaves the flag as it was.
                        LTAliPushConfigure.IS_INIT_SUCCESS = true;
                        if (callback != null) {
                            callback.callbackExcute_succeed(code, result);
                        }
                    }
                });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (pushStateThread != null) {
            try {
                // join waits until run sees the flag, which can take as long as the watcher's
                // current sleep (at most 60 seconds); if the join is interrupted, the field stays
                // set.
                pushStateThread.setStop();
                pushStateThread.join();
                pushStateThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Push service destruction
         */
        LTAliPushServices.getSingleton().releaseLTPush(new LTCallbackAliPushServicesDelegate() {
            @Override
            public void callbackExcute_failed(String code, String msg) {
                Log.d(TAG, "releaseLTPush onFailure code:" + code + "   msg:" + msg);
            }

            @Override
            public void callbackExcute_succeed(String code, String result) {
                Log.d(TAG, "releaseLTPush onSucceed code:" + code + "   result:" + result);
            }
        });

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Only raises the stop flag; unlike onTerminate it does not wait for the thread to end.
        if (pushStateThread != null) {
            pushStateThread.setStop();
        }
    }

    /**
     * Scans the running processes for the entry with this pid; if none matches, the result is
     * empty and the watcher is named just ".PingThread".
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = manager.getRunningAppProcesses().iterator(); iterator
                .hasNext(); ) {
            ActivityManager.RunningAppProcessInfo process = iterator.next();
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Static and holding the application weakly, so a pending message does not keep the
     * application reachable; once the application is collected, the message is dropped.
     */
    static class LTPushHandler extends Handler {
        WeakReference<LTPushApplication> app;

        LTPushHandler(LTPushApplication application) {
            app = new WeakReference<>(application);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LTPushApplication application = app.get();
            if (application == null) {
                return;
            }

            if (msg.what == 1) {
                application.initLTPush();
                // The watcher has already ended its loop by raising its own flag, so only the
                // reference is dropped here.
                application.pushStateThread = null;
            }
        }
    }

    private class WatchPushStateThread extends Thread {
        private boolean stop_flag = false;
        /**
         * Delay before the first retry ping; it doubles after each failed ping and is capped at 60
         * seconds.
         */
        private long sleepMs = 5 * 1000;

        WatchPushStateThread(String threadName) {
            super(threadName);
        }

        void setStop() {
            stop_flag = true;
        }

        @Override
        public void run() {
            super.run();

            try {
                // Waits before the first retry. Example: if pings keep failing, the waits are 5,
                // 10, 20 and 40 seconds, then 60 seconds for every later attempt, because 80 is
                // capped to 60.
                Thread.sleep(sleepMs);

                while (!stop_flag) {
                    if (ping()) {
                        stop_flag = true;
                        // The flag is raised before posting, so the loop ends and exactly one init
                        // message is sent.
                        handler.sendEmptyMessage(1);
                    } else {
                        sleepMs = sleepMs * 2;
                        if (sleepMs > 60 * 1000) {
                            sleepMs = 60 * 1000;
                        }
                        Log.d("WatchPushStateThread",
                                Thread.currentThread().getName() + " sleepMs:" + sleepMs);
                        Thread.sleep(sleepMs);
                    }
                }
                Log.d("WatchPushStateThread", Thread.currentThread().getName() + " done!");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs the system ping command once against a fixed address, with a 3-second deadline. The
     * output is read to the end before waitFor, so the child process cannot stall on a full pipe.
     * Only exit status 0 counts as reachable, and any exception also gives false. destroy in
     * finally releases the child process in every case.
     */
    public static boolean ping() {
        Process p = null;
        try {
            String ip = "114.114.114.114";// Supports domain name and direct IP
            int status = 0;
            p = Runtime.getRuntime().exec(
                    "ping -c 1 -w 3 " + ip);// ping once, give up after 3 seconds
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            status = p.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return false;
    }

}
