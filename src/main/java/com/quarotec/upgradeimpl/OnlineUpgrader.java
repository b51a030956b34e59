package com.quarotec.upgradeimpl;

import android.content.Context;

import com.tencent.bugly.Bugly;

import java.io.File;

/**
 * One shared instance holding upgrade status and the latest version details.
 */
public class OnlineUpgrader {
    public static final int STATUS_READY = 0;
    public static final int STATUS_NEW_VER = 1;
    public static final int STATUS_NO_NEW_VER = 2;

    /**
     * Download phases start at 10 so they compare above the check results; UpgradeActivity relies
     * on ">= STATUS_NEW_VER".
     */
    public static final int STATUS_DOWNLOADING = 10;
    public static final int STATUS_PRE_INSTALL = 11;
    public static final int STATUS_PAUSE= 12;


    private static OnlineUpgrader ins = null;

    int status = STATUS_READY;

    //new version information
    public String mNewVerName = "";
    public String mNewVerInfo= "";
    /**
     * In bytes.
     */
    public long mNewVErSize = 0;

    OnlineUpgraderListener mListener;

    public static OnlineUpgrader getInstance(){
        if (ins == null){
            ins = new OnlineUpgrader();
        }

        return ins;
    }

    /**
     * Holds one listener; a new one replaces the old, and null clears it.
     */
    public void setListener(OnlineUpgraderListener l){
        mListener = l;
    }

    public void initLib(Context ctx){
        Bugly.init(ctx, "YOUR_BUGLY_APP_ID", false);
    }

    public void checkUpdate(){

    }

    public void startUpgrade(){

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
