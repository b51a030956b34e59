// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.download.DownloadListener): a package download's progress.
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String extMsg);
}
