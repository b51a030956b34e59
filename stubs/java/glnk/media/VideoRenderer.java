// Stand-in for the glnk P2P SDK's glnk.media.VideoRenderer (vendor native SDK, served by no registry):
// the display of a GlnkPlayer, told the video size of each stream format.
package glnk.media;

public class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    private volatile OnVideoSizeChangedListener listener;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        listener = l;
    }

    /** Called by GlnkPlayer, on its source's thread, when the video size changes. */
    void videoSizeChanged(int width, int height) {
        OnVideoSizeChangedListener l = listener;
        if (l != null) l.onVideoSizeChanged(this, width, height);
    }
}
