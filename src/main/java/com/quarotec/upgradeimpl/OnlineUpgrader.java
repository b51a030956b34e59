/*
 * Wraps the Bugly Beta upgrade API in a lazily created singleton that tracks one integer status
 * and reports changes to a single listener. checkUpdate installs a callback that stores the new
 * version's name, notes and size, then sets the status from the check result. startUpgrade maps
 * download progress, completion and failure to statuses and forwards the saved file or the
 * failure. setStatus is where every change notifies the listener.
 */
package com.quarotec.upgradeimpl;

import android.content.Context;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;

public class OnlineUpgrader {
    /**
     * 0–2 describe the result of a check and 10–12 describe the download phase.
     */
    public static final int STATUS_READY = 0;
    public static final int STATUS_NEW_VER = 1;
    public static final int STATUS_NO_NEW_VER = 2;

    public static final int STATUS_DOWNLOADING = 10;
    public static final int STATUS_PRE_INSTALL = 11;
    public static final int STATUS_PAUSE= 12;


    private static OnlineUpgrader ins = null;

    int status = STATUS_READY;

    //new version information
    public String mNewVerName = "";
    public String mNewVerInfo= "";
    public long mNewVErSize = 0;

    /**
     * Only one listener is held: setting one replaces the previous, and null silences
     * notifications.
     */
    OnlineUpgraderListener mListener;

    public static OnlineUpgrader getInstance(){
        if (ins == null){
            ins = new OnlineUpgrader();
        }

        return ins;
    }

    public void setListener(OnlineUpgraderListener l){
        mListener = l;
    }

    public void initLib(Context ctx){
        Bugly.init(ctx, "YOUR_BUGLY_APP_ID", false);
    }

    public void checkUpdate(){
        // Each call replaces Beta.upgradeListener, so only the latest callback handles a result.
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo info, boolean isManual, boolean isSilence) {
                // The fields are overwritten only when info is present; ret 0 with info gives
                // NEW_VER, and ret 0 without info gives NO_NEW_VER.
                if (info != null) {
                    mNewVerName = info.versionName;
                    mNewVerInfo = info.newFeature;
                    mNewVErSize = info.fileSize;
                }
                // a failed check goes back to ready, so "check" can be tapped again
                setStatus(ret != 0 ? STATUS_READY : info == null ? STATUS_NO_NEW_VER : STATUS_NEW_VER);
            }
        };
        Beta.checkUpgrade(true, false);
    }

    public void startUpgrade(){
        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask task) {
                setStatus(STATUS_DOWNLOADING);
            }

            @Override
            public void onCompleted(DownloadTask task) {
                setStatus(STATUS_PRE_INSTALL);
                // The status becomes PRE_INSTALL before the file is handed over, so the button
                // reads install when installing begins.
                if (mListener != null) mListener.OnDownloadCompleted(task.getSaveFile());
            }

            @Override
            public void onFailed(DownloadTask task, int code, String msg) {
                // PAUSE makes the activity re-enable the download button so it can be retried.
                setStatus(STATUS_PAUSE);
                if (mListener != null) mListener.OnDownloadFail();
            }
        });
        Beta.startDownload();
    }

    void setStatus(int s){
        // The field is stored before notifying, because the listener's updateUI reads getStatus().
        status = s;
        if (mListener != null) mListener.OnUpgradeStatus(s);
    }

    public int getStatus(){
        return status;
    }

    public static interface OnlineUpgraderListener{
        public void OnUpgradeStatus(int status);
        public void OnDownloadCompleted(File file);
        public void OnDownloadFail();
    }



}
