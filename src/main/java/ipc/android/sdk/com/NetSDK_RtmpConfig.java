package ipc.android.sdk.com;

/**
 * RTMP推流 (410 get, 430 set): {@code <RtmpConfig Enable="1" Server="rtmp://host/live" Stream="cam1"/>}.
 * The device ability for it is "rtmp"; set = get + 20, as for the other get/set pairs.
 */
public class NetSDK_RtmpConfig extends AbstractDataSerialBase {
	public String Enable;
	public String Server;
	public String Stream;

	public NetSDK_RtmpConfig() {
		mXStream.alias("RtmpConfig", NetSDK_RtmpConfig.class);
	}

	public static Object fromXML(String xml) {
		return parse(new NetSDK_RtmpConfig(), xml);
	}
}
