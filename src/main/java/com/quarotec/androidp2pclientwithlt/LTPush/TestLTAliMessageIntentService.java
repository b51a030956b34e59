/*
 * Push message service that logs the type code of each incoming notification and message and does
 * nothing for the other callbacks.
 */
package com.quarotec.androidp2pclientwithlt.LTPush;

import android.content.Context;
import android.util.Log;

import com.jaldezo.ltpushtwo.main.LTAliMessageIntentService;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

public class TestLTAliMessageIntentService extends LTAliMessageIntentService {
    private final static String TAG = "LTAliMessageIntent";

    /**
     * Left empty, so notifications received in the foreground, clicks without action, opens and
     * removals cause no action here.
     */
    @Override
    protected void onLTAliNotificationReceivedInApp(Context context, AlarmMessage lTAliNotification) {

    }

    /**
     * The type code is logged as returned, with no parsing or filtering.
     */
    @Override
    protected void onLTAliNotification(Context context, AlarmMessage lTAliNotification) {
        Log.d(TAG, "onLTAliNotification "+lTAliNotification.getTypeCode());
    }

    @Override
    protected void onLTAliMessage(Context context, AlarmMessage lTAliMessage) {
        Log.d(TAG, "onLTAliMessage "+lTAliMessage.getTypeCode());
    }

    @Override
    protected void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage lTAliNotification) {

    }

    @Override
    protected void onLTAliNotificationOpened(Context context, AlarmMessage lTAliNotification) {

    }

    @Override
    protected void onLTAliNotificationRemoved(Context context, AlarmMessage lTAliNotification) {

    }
}
