package ipc.android.sdk.com;

/**
 * 在线升级 (OTA) replies.
 */
public class NetSDK_OTA {
	/** 1098 reply: {@code <RESPONSE_PARAM Result="0" LatestVersion="2.1.4"/>}, Result "0" = OK. */
	public static class NetSDK_CheckUpdate extends AbstractDataSerialBase {
		public String Result;
		public String LatestVersion;

		public NetSDK_CheckUpdate() {
			mXStream.alias("RESPONSE_PARAM", NetSDK_CheckUpdate.class);
		}

		public Object fromXML(String xml) {
			return parse(this, xml);
		}
	}

	/**
	 * 1099 reply and 1100 (progress, sent by the device unasked): {@code <RESPONSE_PARAM Result=".."/>}.
	 * 1099: "0" = upgrade started. 1100: percent done, 100 = finished, negative = failed.
	 */
	public static class NetSDK_StartUpgradeOrProgress extends AbstractDataSerialBase {
		public String Result;

		public NetSDK_StartUpgradeOrProgress() {
			mXStream.alias("RESPONSE_PARAM", NetSDK_StartUpgradeOrProgress.class);
		}

		public Object fromXML(String xml) {
			return parse(this, xml);
		}
	}
}
