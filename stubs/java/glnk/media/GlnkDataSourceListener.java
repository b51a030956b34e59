// Stand-in for the glnk P2P SDK's glnk.media.GlnkDataSourceListener (vendor native SDK, served by no
// registry): events of a GlnkDataSource's connection, on its channel thread.
package glnk.media;

public interface GlnkDataSourceListener {
    void onIOCtrl(int type, byte[] data);

    void onAppVideoFrameRate(int rate);

    void onAuthorized(int result);

    void onConnected(int mode, String ip, int port);

    void onDataRate(int rate);

    void onDisconnected(int errCode);

    void onEndOfFileCtrl(int result);

    void onGetFwdAddr(int result, String ip, int port);

    void onIOCtrlByManu(byte[] data);

    void onConnecting();

    void onJsonDataRsp(byte[] data);

    void onLocalFileEOF();

    void onLocalFileOpenResp(int result, int fileSize);

    void onLocalFilePlayingStamp(int stamp);

    void onModeChanged(int mode, String ip, int port);

    void onOpenVideoProcess(int progress);

    void onPermision(int permission);

    void onReConnecting();

    void onRemoteFileCtrlResp2(int result, int value);

    void onRemoteFileEOF();

    void onRemoteFileResp(int result, int value1, int value2);

    void onTalkingResp(int result);

    void onVideoFrameRate(int rate);
}
