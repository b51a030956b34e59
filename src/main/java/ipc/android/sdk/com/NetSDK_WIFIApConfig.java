package ipc.android.sdk.com;

/**
 * 无线热点 (AP) 配置 (316 get, 336 set):
 * {@code <WifiAP Enable="1" ESSID=".."><encrypt EncryptType="wpa"><wpa KeyValue=".."/></encrypt></WifiAP>}.
 */
public class NetSDK_WIFIApConfig extends AbstractDataSerialBase {
	public String Enable;
	public String ESSID;
	public NetSDK_Wifi_Config.Encrypt encrypt = new NetSDK_Wifi_Config.Encrypt();

	public NetSDK_WIFIApConfig() {
		mXStream.alias("WifiAP", NetSDK_WIFIApConfig.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
