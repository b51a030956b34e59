/*
 * Raises an activity window to full brightness and later restores it. The first onStartWindow
 * records the window's own brightness, and mSaved stops later starts from overwriting that value
 * with the full setting. onStopWindow restores it once and then clears the flag.
 */
package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Full screen brightness while a QR code is shown for the camera to read, and back afterwards.
 */
public class QrBrightnessControl {
    private float mSavedBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    private boolean mSaved = false;

    public QrBrightnessControl() {
    }

    public void onStartWindow(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (!mSaved) {
            mSavedBrightness = lp.screenBrightness;
            mSaved = true;
        }
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(lp);
    }

    public void onStopWindow(Activity activity) {
        // If nothing was saved, there is nothing to restore.
        if (!mSaved) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = mSavedBrightness;
        activity.getWindow().setAttributes(lp);
        mSaved = false;
    }
}
