/*
 * Reads the firmware file system version string from a RESPONSE_PARAM reply, which XStream maps
 * onto this class.
 */
package ipc.android.sdk.com;

/**
 * 系统版本信息 (1012 reply): {@code <RESPONSE_PARAM FileSystemVersion="IPC V2.1.3 build 45"/>}.
 */
public class NetSDK_SystemVersionInfo extends AbstractDataSerialBase {
	public String FileSystemVersion;

	public NetSDK_SystemVersionInfo() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_SystemVersionInfo.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
