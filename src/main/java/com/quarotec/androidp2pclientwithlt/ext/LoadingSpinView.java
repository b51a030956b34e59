package com.quarotec.androidp2pclientwithlt.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Spinner shown while the app waits for a device or the server. It starts hidden.
 */
public class LoadingSpinView extends ProgressBar {
    public LoadingSpinView(Context context) {
        this(context, null);
    }

    public LoadingSpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
