/*
 * Plays a two-stage pulse through the view's ViewPropertyAnimator: the first stage scales to the
 * target, its end action starts a second stage back to 1, and only that second end action calls
 * the listener.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.view.View;

/**
 * A short press effect: the view grows to the given scale and back, then the callback runs.
 */
public class LittleScaleAnimation {
    public static void animate(final View view, final int durationMs, float scale, final LittleScaleInterface cb) {
        // Cancelling stops a pulse that is still running, and end actions run only when an
        // animation ends normally, so that earlier pulse's callback is dropped.
        view.animate().cancel();
        // Integer division splits the time: durationMs 301 gives two stages of 150 ms each.
        view.animate().scaleX(scale).scaleY(scale).setDuration(durationMs / 2)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.animate().scaleX(1f).scaleY(1f).setDuration(durationMs / 2)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cb != null) {
                                            cb.onAnimationEnd(view);
                                        }
                                    }
                                });
                    }
                });
    }

    public interface LittleScaleInterface {
        void onAnimationEnd(View view);
    }
}
