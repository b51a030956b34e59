package com.quarotec.androidp2pclientwithlt.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Phone state the alarm sound depends on.
 */
public class CTelephoneInfo {
    /**
     * True while a call rings or is in progress (the audio mode tells, without the phone-state
     * permission).
     */
    public static boolean isTelephonyCalling(Context ctx) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int mode = am.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE
                || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
