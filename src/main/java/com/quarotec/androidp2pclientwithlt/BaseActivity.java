package com.quarotec.androidp2pclientwithlt;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the app's screens. Subclasses do their own view binding and EventBus registration, so
 * this class never registers the activity itself on the bus: the network listener gets a
 * subscriber object of its own.
 */
public class BaseActivity extends AppCompatActivity {
    private NetChangeSubscriber mNetChangeSubscriber = null;

    /**
     * Keeps the screen on while this activity's window is shown (players, upgrade).
     */
    protected void setKeepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The listener is called on the main thread at each network change (EventMsg 257, posted by
     * NetworkMonitorReceiver) until the activity is destroyed. A second call replaces the listener.
     */
    public void registerNetChangeListener(NetChangedListener l) {
        if (mNetChangeSubscriber == null) {
            mNetChangeSubscriber = new NetChangeSubscriber();
            EventBus.getDefault().register(mNetChangeSubscriber);
        }
        mNetChangeSubscriber.listener = l;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetChangeSubscriber != null) {
            EventBus.getDefault().unregister(mNetChangeSubscriber);
            mNetChangeSubscriber = null;
        }
    }

    public interface NetChangedListener {
        void OnNetStateChanged();
    }

    /** Public because EventBus calls its method by reflection. */
    public static class NetChangeSubscriber {
        NetChangedListener listener;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void Event(EventMsg msg) {
            if (msg._msg_type == EventMsg.NETWORK_AVAILABLE_CHANGE && listener != null) {
                listener.OnNetStateChanged();
            }
        }
    }
}
