package com.quarotec.androidp2pclientwithlt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * One-shot timer for a request that shows a waiting view. start() (re)arms it, stop() disarms it;
 * when it runs out the listener is called on the main thread, unless the activity is already
 * finishing. The anchor is the waiting view the caller shows meanwhile; the caller hides it
 * itself in its listener, so the checker only needs the context.
 */
public class DialogTimeoutChecker {
    private final Context mContext;
    private final OnTimeOutListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            if (mListener != null) {
                mListener.onTimeOut(mContext);
            }
        }
    };

    private DialogTimeoutChecker(Context ctx, View anchor, OnTimeOutListener l) {
        mContext = ctx;
        mListener = l;
    }

    public static DialogTimeoutChecker createChecker(Context ctx, View anchor, OnTimeOutListener l) {
        return new DialogTimeoutChecker(ctx, anchor, l);
    }

    public void start(long ms) {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, ms);
    }

    public void stop() {
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    public interface OnTimeOutListener {
        void onTimeOut(Object extra);
    }
}
