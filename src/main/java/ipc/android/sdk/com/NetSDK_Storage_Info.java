package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储设备信息 (1014 reply):
 * {@code <RESPONSE_PARAM><DeviceInfo DevName=".." Mounted="1" Total="..MB" Free="..MB"/>...</RESPONSE_PARAM>}.
 * Mounted "0" = not mounted; Total and Free in MB.
 */
public class NetSDK_Storage_Info extends AbstractDataSerialBase {
	public List<DeviceInfo> m_dev_list = new ArrayList<DeviceInfo>();

	public static class DeviceInfo {
		public String DevName;
		public String Mounted;
		public String Total;
		public String Free;
	}

	public NetSDK_Storage_Info() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_Storage_Info.class);
		mXStream.addImplicitCollection(NetSDK_Storage_Info.class, "m_dev_list", "DeviceInfo", DeviceInfo.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
