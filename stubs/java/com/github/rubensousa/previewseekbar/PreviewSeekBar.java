/*
 * Stand-in for PreviewSeekBar 2.x's PreviewSeekBar (com.github.rubensousa.previewseekbar; only
 * 3.x, with another API, is served): the SeekBar that a PreviewSeekBarLayout watches.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class PreviewSeekBar extends SeekBar {

    public PreviewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
