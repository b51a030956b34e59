package com.quarotec.androidp2pclientwithlt;

import android.os.SystemClock;

/**
 * Watches a running recording on its own thread: once a second it reports the elapsed time, and
 * when the elapsed time reaches the limit it reports the timeout once and ends. Interrupting the
 * thread ends it silently. Both callbacks run on this thread. The time is counted on the
 * monotonic clock from the time already passed at the start, so a change of the wall clock while
 * recording neither shortens nor stretches it.
 */
public class RecordTimeoutCheckRunnable implements Runnable {
    private final long mStartRecTime;
    private final long mTimeout;
    private final RecordTimeoutListener mListener;

    public RecordTimeoutCheckRunnable(long startRecTimeMs, long timeoutMs, RecordTimeoutListener l) {
        mStartRecTime = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startRecTimeMs);
        mTimeout = timeoutMs;
        mListener = l;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            long elapsed = SystemClock.elapsedRealtime() - mStartRecTime;
            if (elapsed >= mTimeout) {
                mListener.OnRecordTimeout();
                return;
            }
            mListener.OnRecordTimeUpdate(elapsed / 1000);
            try {
                Thread.sleep(Math.min(1000, mTimeout - elapsed));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public interface RecordTimeoutListener {
        void OnRecordTimeout();

        /** Seconds recorded so far. */
        void OnRecordTimeUpdate(long elapsed);
    }
}
