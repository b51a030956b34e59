// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.download.DownloadTask): a package download and its file.
package com.tencent.bugly.beta.download;

import java.io.File;

public class DownloadTask {
    private final File file;

    public DownloadTask(File file) {
        this.file = file;
    }

    public File getSaveFile() {
        return file;
    }
}
