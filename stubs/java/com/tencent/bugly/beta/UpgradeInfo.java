// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.UpgradeInfo): the new version as the upgrade service
// (standin.UpgradeServer) describes it. Only the fields OnlineUpgrader and Beta read.
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String versionName;
    public String newFeature;
    public long fileSize;
    public String apkUrl;
}
