// Stand-in for the glnk P2P SDK's glnk.client.DataSourceListener2 (vendor native SDK, served by no
// registry): the channel callbacks. Every method is empty; subclasses override the ones they need.
// GlnkChannel calls them on the channel's own callback thread, in order.
package glnk.client;

public class DataSourceListener2 {
    public DataSourceListener2() {
    }

    public void onConnecting() {
    }

    public void onConnected(int mode, String ip, int port) {
    }

    public void onModeChanged(int mode, String ip, int port) {
    }

    public void onDisconnected(int errCode) {
    }

    public void onReConnecting() {
    }

    /** 1 = authorized, 2 = wrong user or password. */
    public void onAuthorized(int result) {
    }

    public void onPermision(int level) {
    }

    public void onDataRate(int bytesPerSecond) {
    }

    /** The bytes are read with GlnkStreamFormat.getGlnkStreamFormat. */
    public void onAVStreamFormat(byte[] format) {
    }

    public void onVideoData(byte[] data, int frameIndex, int timestampMs, boolean isKeyFrame) {
    }

    public void onAudioData(byte[] data, int timestampMs) {
    }

    /** Reply to sendData(type - 1, ...). */
    public void onIOCtrl(int type, byte[] data) {
    }

    /** Reply to sendManuData, or a message the camera sends unasked. */
    public void onIOCtrlByManu(byte[] data) {
    }

    protected void onOpenVideoProcess(int step) {
    }

    protected void onVideoDataByManu(byte[] a, byte[] b, int c, int d, int e) {
    }

    protected void onRemoteFileSearchResp2(int result, int fileCount) {
    }

    protected void onRemoteFileSearchItem2(int type, int sYear, int sMonth, int sDay, int sHour, int sMinute,
                                           int sSecond, int sMs, int eYear, int eMonth, int eDay, int eHour,
                                           int eMinute, int eSecond, int eMs) {
    }

    public void onRemoteFileResp2(int formatVer, int type, int fileDurSec) {
    }

    public void onRemoteFileEOF() {
    }

    public void onEndOfFileCtrl(int code) {
    }
}
