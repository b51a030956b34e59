// Stand-in for the glnk P2P SDK's glnk.client.OnLanSearchListener (vendor native SDK, served by no
// registry): results of LanSearchIndep.
package glnk.client;

public interface OnLanSearchListener {
    void onSearched(String deviceId, String ip);

    void onSearched2(String deviceId, String ip);

    void onSearchFinish();
}
