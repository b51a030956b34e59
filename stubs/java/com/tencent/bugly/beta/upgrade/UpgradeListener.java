// Stand-in for Bugly's upgrade module (com.tencent.bugly.beta.upgrade.UpgradeListener): the answer to a version check.
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence);
}
