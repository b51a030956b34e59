// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.Beta of crashreport_upgrade), which asks Bugly's own servers
// for new versions; the served crashreport 3.4.4 holds Bugly without it. Only the members OnlineUpgrader calls. The check
// asks the upgrade service (standin.UpgradeServer; system property bugly.server.url, by default http://127.0.0.1:18630/)
// for the newest version above this app's version code under the app id given to Bugly.init; the download saves the package
// it names in the app's files. Both run on a worker thread; the listeners are called on the main thread.
package com.tencent.bugly.beta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Beta {
    public static UpgradeListener upgradeListener;
    private static DownloadListener downloadListener;
    private static UpgradeInfo upgradeInfo;

    /** Answers upgradeListener.onUpgrade: ret 0 with the new version or null (none), ret -1 when the service fails. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        new Thread(() -> {
            int ret = 0;
            try {
                Context ctx = Bugly.applicationContext;
                String query = "upgrade?appId=" + URLEncoder.encode(CrashReport.getAppID(), "UTF-8") + "&versionCode="
                        + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
                try (InputStream in = new URL(System.getProperty("bugly.server.url", "http://127.0.0.1:18630/") + query).openStream()) {
                    upgradeInfo = new Gson().fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), UpgradeInfo.class);
                }
            } catch (Exception e) {
                ret = -1;
            }
            int result = ret;
            main(() -> upgradeListener.onUpgrade(result, result == 0 ? upgradeInfo : null, isManual, isSilence));
        }).start();
    }

    public static void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    /** Downloads the checked version's package; onReceive after each part, then onCompleted or onFailed. */
    public static DownloadTask startDownload() {
        String url = upgradeInfo.apkUrl;
        DownloadTask task = new DownloadTask(new File(Bugly.applicationContext.getFilesDir(), url.substring(url.lastIndexOf('/') + 1)));
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(task.getSaveFile())) {
                byte[] buf = new byte[256 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    main(() -> downloadListener.onReceive(task));
                }
            } catch (Exception e) {
                main(() -> downloadListener.onFailed(task, -1, e.toString()));
                return;
            }
            main(() -> downloadListener.onCompleted(task));
        }).start();
        return task;
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
