// Stand-in for the glnk P2P SDK's glnk.io.OnDeviceStatusChangedListener (vendor native SDK, served by
// no registry): device status reports of GlnkClient, delivered on the client's status thread.
package glnk.io;

public interface OnDeviceStatusChangedListener {
    void onDevVersion(String gid, String version);

    void onDevStVersion(String gid, int stVersion);

    void onDevLbsSvrTimeStamp(String gid, int stVersion);

    void onDevNewLbs(String gid, int newLbs);

    void onDevDoorDellWebDomain(String gid, String domain, int port);

    void onPushSvrInfo(String gid, String svrIp, int timeStamp);

    /** 3 = online on the LAN, 2 = online, -1 = unknown gid, -2 = offline. */
    void onChanged(String gid, int stat);

    void onStAuthResult(String result);

    /** JSON {Capability, Channels, ChnStatus, PTZ}. */
    void onDevFunInfo(String gid, String json);

    void onStDevList(String gid, String vas);
}
