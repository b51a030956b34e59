package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;

public class DensityUtils {
    /** Rounded to the nearest pixel. */
    public static int dp2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Width of the display in pixels. */
    public static int getDisplayWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
}
