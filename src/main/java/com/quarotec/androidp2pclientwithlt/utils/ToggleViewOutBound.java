package com.quarotec.androidp2pclientwithlt.utils;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Slides overlay bars (full-screen toolbars, control panels) out past an edge of their place and
 * back. Only the view's translation changes, so its layout stays as it is.
 */
public class ToggleViewOutBound {
    public static void hideToTop(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationY(-v.getHeight()), durationMs, cb);
    }

    public static void hideToBottom(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationY(v.getHeight()), durationMs, cb);
    }

    public static void hideToRight(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationX(v.getWidth()), durationMs, cb);
    }

    public static void showFromTop(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationY(0), durationMs, cb);
    }

    public static void showFromBottom(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationY(0), durationMs, cb);
    }

    public static void showFromRight(long durationMs, View v, ToggleProgress cb) {
        run(v.animate().translationX(0), durationMs, cb);
    }

    /** Stops a running slide and puts the view at the given offset (0: in its place). */
    public static void resetView(View v, int offset) {
        v.animate().cancel();
        v.setTranslationX(offset);
        v.setTranslationY(offset);
    }

    private static void run(ViewPropertyAnimator anim, long durationMs, final ToggleProgress cb) {
        anim.setDuration(durationMs)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onToggleStart();
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onToggleEnd();
                    }
                });
    }

    public interface ToggleProgress {
        void onToggleStart();

        void onToggleEnd();
    }
}
