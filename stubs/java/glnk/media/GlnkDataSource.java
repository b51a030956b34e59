// Stand-in for the glnk P2P SDK's glnk.media.GlnkDataSource (vendor native SDK, served by no registry):
// the live stream of a camera for GlnkPlayer, through a GlnkChannel opened when the player starts.
// The channel's events go to the GlnkDataSourceListener; its frames to the player.
package glnk.media;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.GlnkStreamFormat;

public class GlnkDataSource implements PlayerSource {
    private GlnkDataSourceListener listener;
    private String gid, user, pwd;
    private int channel, dataType, handleType;
    private GlnkChannel chn;

    public GlnkDataSource(GlnkClient client) {
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener l) {
        listener = l;
    }

    public int setMetaData(String gid, String user, String pwd, int channel, int dataType, int handleType) {
        this.gid = gid;
        this.user = user;
        this.pwd = pwd;
        this.channel = channel;
        this.dataType = dataType;
        this.handleType = handleType;
        return 0;
    }

    /** Volume of the camera's talk-back speaker; the simulated camera has none to set. */
    public void setTalkVolue(double volume) {
    }

    @Override
    public synchronized void open(GlnkPlayer player) {
        close();
        final GlnkDataSourceListener l = listener;
        chn = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onConnecting() {
                if (l != null) l.onConnecting();
            }

            @Override
            public void onConnected(int mode, String ip, int port) {
                if (l != null) l.onConnected(mode, ip, port);
            }

            @Override
            public void onDisconnected(int errCode) {
                if (l != null) l.onDisconnected(errCode);
            }

            @Override
            public void onReConnecting() {
                if (l != null) l.onReConnecting();
            }

            @Override
            public void onAuthorized(int result) {
                if (l != null) l.onAuthorized(result);
            }

            @Override
            public void onDataRate(int bytesPerSecond) {
                if (l != null) l.onDataRate(bytesPerSecond);
            }

            @Override
            public void onAVStreamFormat(byte[] format) {
                GlnkStreamFormat f = GlnkStreamFormat.getGlnkStreamFormat(format);
                player.format(f.getVideoWidth(), f.getVideoHeight());
                if (l != null) l.onVideoFrameRate(f.getVideoFramerate());
            }

            @Override
            public void onVideoData(byte[] data, int frameIndex, int timestampMs, boolean isKeyFrame) {
                // Only the frame's timestamp reaches the player in this stub; the frame bytes and
                // key-frame flag are dropped, whereas the SDK's source hands the frames to the
                // player for decoding.
                player.video(timestampMs);
            }

            @Override
            public void onIOCtrl(int type, byte[] data) {
                if (l != null) l.onIOCtrl(type, data);
            }

            @Override
            public void onIOCtrlByManu(byte[] data) {
                if (l != null) l.onIOCtrlByManu(data);
            }
        });
        chn.setMetaData(gid, user, pwd, channel, dataType, handleType);
        chn.setReconnectable(true);
        chn.start();
    }

    @Override
    public synchronized void close() {
        if (chn != null) {
            chn.stop();
            chn.release();
            chn = null;
        }
    }
}
