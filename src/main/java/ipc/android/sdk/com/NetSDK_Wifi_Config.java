package ipc.android.sdk.com;

/**
 * 无线网络配置 (306 get, 326 set):
 * {@code <Wifi Enable="1" DHCP="1" ESSID=".."><encrypt Enable="1" EncryptType="wpa"><wep KeyValue=".."/>
 * <wpa KeyValue=".."/></encrypt></Wifi>}. EncryptType "wep" or "wpa"; encrypt Enable "0" = open.
 */
public class NetSDK_Wifi_Config extends AbstractDataSerialBase {
	public String Enable;
	public String DHCP;
	public String ESSID;
	public Encrypt encrypt = new Encrypt();

	/** 加密配置, also used by {@link NetSDK_WIFIApConfig} */
	public static class Encrypt {
		public String Enable;
		public String EncryptType;
		public Key wep = new Key();
		public Key wpa = new Key();
	}

	public static class Key {
		public String KeyValue;
	}

	public NetSDK_Wifi_Config() {
		mXStream.alias("Wifi", NetSDK_Wifi_Config.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
