/*
 * Turns each connectivity broadcast into an event on the default EventBus, so subscribers follow
 * network changes without a receiver of their own.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered for CONNECTIVITY_ACTION: posts whether a network is connected (Boolean) as 257.
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the posted state is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean isNetworkOK = info != null && info.isConnected();
        EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.NETWORK_AVAILABLE_CHANGE, isNetworkOK));
    }
}
