/* Stand-in for PreviewSeekBar 2.x's base.PreviewLoader (com.github.rubensousa.previewseekbar, only 3.x is served). */
package com.github.rubensousa.previewseekbar.base;

public interface PreviewLoader {
    /** Called while the user drags the bar: fill the preview for this position. */
    void loadPreview(long currentProgress, long max);
}
