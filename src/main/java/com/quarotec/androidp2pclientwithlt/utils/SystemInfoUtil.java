package com.quarotec.androidp2pclientwithlt.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Media volume (the stream the players and sound-wave setup play on) and the navigation bar.
 */
public class SystemInfoUtil {
    private static AudioManager audio(Context ctx) {
        return (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getMediaVolumeValue(Context ctx) {
        return audio(ctx).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMediaMaxVolumeValue(Context ctx) {
        return audio(ctx).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMediaVolume(Context ctx, int volume) {
        audio(ctx).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** One step up or down, with the system's volume panel (the volume keys' behaviour). */
    public static void adjustMediaVolumeValue(Context ctx, boolean up) {
        audio(ctx).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }
}
