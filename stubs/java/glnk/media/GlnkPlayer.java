// Stand-in for the glnk P2P SDK's glnk.media.GlnkPlayer (vendor native SDK, served by no registry):
// plays a GlnkDataSource or an AliOSSDataSource3 into a VideoRenderer. It does not decode: it tells
// the renderer the video size, keeps the position (timestamp of the latest video frame: ms since
// the played day's 00:00 for cloud replay) and gives a frame of the video size for snapshots.
package glnk.media;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GlnkPlayer {
    private volatile PlayerSource source;
    private volatile VideoRenderer renderer;
    private volatile int position, width, height;

    public void prepare() {
    }

    public void setDataSource(GlnkDataSource s) {
        source = s;
    }

    public void setDataSource(AliOSSDataSource3 s) {
        source = s;
    }

    public void setDisplay(VideoRenderer r) {
        renderer = r;
    }

    public void start() {
        PlayerSource s = source;
        if (s != null) s.open(this);
    }

    public void stop() {
        PlayerSource s = source;
        if (s != null) s.close();
    }

    public void release() {
        stop();
        source = null;
        renderer = null;
    }

    /** The current frame, or null before the first one. */
    public Bitmap getFrame() {
        if (position == 0 || width <= 0 || height <= 0) return null;
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        return b;
    }

    /** ms; 0 before the first frame. */
    public int getCurrentPosition() {
        return position;
    }

    void format(int w, int h) {
        if (w == width && h == height) return;
        width = w;
        height = h;
        VideoRenderer r = renderer;
        if (r != null) r.videoSizeChanged(w, h);
    }

    void video(int timestampMs) {
        position = Math.max(timestampMs, 1);
    }
}
