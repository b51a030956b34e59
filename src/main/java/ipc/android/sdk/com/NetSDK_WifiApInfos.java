/*
 * Reads the wireless networks a device found from a RESPONSE_PARAM reply, and each WifiAp child
 * becomes one entry in apList.
 */
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的无线网络 (1050 reply):
 * {@code <RESPONSE_PARAM><WifiAp ssid=".." authMode=".." quality="80"/>...</RESPONSE_PARAM>}.
 */
public class NetSDK_WifiApInfos extends AbstractDataSerialBase {
	public List<WifiAp> apList = new ArrayList<WifiAp>();

	public static class WifiAp {
		public String ssid;
		public String authMode;
		/** signal quality, 0..100 */
		public int quality;
	}

	public NetSDK_WifiApInfos() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_WifiApInfos.class);
		mXStream.addImplicitCollection(NetSDK_WifiApInfos.class, "apList", "WifiAp", WifiAp.class);
	}

	/**
	 * This static fromXML casts the result of parse, so a non-null result of any other type throws
	 * ClassCastException.
	 */
	public static NetSDK_WifiApInfos fromXML(String xml) {
		return (NetSDK_WifiApInfos) parse(new NetSDK_WifiApInfos(), xml);
	}
}
