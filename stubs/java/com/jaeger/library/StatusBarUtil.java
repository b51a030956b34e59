/*
 * Stand-in for StatusBarUtil (com.jaeger.library, not served by any registry): colours the
 * window's status bar and switches it to dark icons. On API 21+ (the app's minimum) the window
 * draws its own status bar, so no fake status bar view is ever added.
 */
package com.jaeger.library;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Alpha of the dark veil laid over the colour when none is given (0 = none, 255 = black). */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 112;

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, DEFAULT_STATUS_BAR_ALPHA);
    }

    /** Status bar in {@code color} darkened by {@code statusBarAlpha} (0..255). */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        float keep = 1 - statusBarAlpha / 255f;
        int r = (int) (((color >> 16) & 0xff) * keep + 0.5);
        int g = (int) (((color >> 8) & 0xff) * keep + 0.5);
        int b = (int) ((color & 0xff) * keep + 0.5);
        window.setStatusBarColor(0xff000000 | r << 16 | g << 8 | b);
    }

    /** Dark status bar icons and text, for a light status bar (API 23+). */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Hides a fake status bar view; setColor adds none on API 21+, so the real one stays as coloured. */
    public static void hideFakeStatusBarView(Activity activity) {
        View fake = activity.getWindow().getDecorView().findViewWithTag(FAKE_STATUS_BAR_TAG);
        if (fake != null) fake.setVisibility(View.GONE);
    }

    private static final String FAKE_STATUS_BAR_TAG = "StatusBarUtil.fakeStatusBar";
}
