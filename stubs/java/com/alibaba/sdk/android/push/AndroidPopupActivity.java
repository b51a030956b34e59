// Stand-in for the Ali push SDK's AndroidPopupActivity (served by no registry): the activity a third-channel notification
// opens (CloudPushService.pushPopup); it hands the notification to onSysNoticeOpened once, when it first starts.
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    private boolean noticeOpened;

    @Override
    protected void onStart() {
        super.onStart();
        if (!noticeOpened && getIntent().hasExtra(CloudPushService.EXTRA_MAP)) {
            noticeOpened = true;
            onSysNoticeOpened(getIntent().getStringExtra(CloudPushService.EXTRA_TITLE),
                    getIntent().getStringExtra(CloudPushService.EXTRA_SUMMARY), CloudPushService.extraMap(getIntent()));
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
