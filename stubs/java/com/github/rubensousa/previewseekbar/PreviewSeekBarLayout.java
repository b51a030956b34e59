/*
 * Stand-in for PreviewSeekBar 2.x's PreviewSeekBarLayout (com.github.rubensousa.previewseekbar;
 * only 3.x, with another API, is served): a RelativeLayout holding a PreviewSeekBar and a preview
 * view (its other child). While the user drags the bar the preview shows and the PreviewLoader is
 * asked to fill it for each position; on release the preview hides.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;

public class PreviewSeekBarLayout extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private PreviewLoader previewLoader;
    private View previewView;

    public PreviewSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
        this.previewLoader = previewLoader;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PreviewSeekBar) ((PreviewSeekBar) child).setOnSeekBarChangeListener(this);
            else if (previewView == null) previewView = child;
        }
        if (previewView != null) previewView.setVisibility(INVISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && previewLoader != null) previewLoader.loadPreview(progress, seekBar.getMax());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (previewView != null) previewView.setVisibility(VISIBLE);
        if (previewLoader != null) previewLoader.loadPreview(seekBar.getProgress(), seekBar.getMax());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (previewView != null) previewView.setVisibility(INVISIBLE);
    }
}
