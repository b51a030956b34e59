package com.quarotec.androidp2pclientwithlt;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry to Glide for the app's fragments (written by hand: the build runs no annotation
 * processor, and the app has no Glide module of its own).
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
}
