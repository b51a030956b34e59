package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Spinner shown while the app waits for a device or the server. Like any view it starts as the
 * layout sets it: screens that load at once leave it visible and hide() it when the answer comes.
 */
public class LoadingSpinView extends ProgressBar {
    public LoadingSpinView(Context context) {
        this(context, null);
    }

    public LoadingSpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
