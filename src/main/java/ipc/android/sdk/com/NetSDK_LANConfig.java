/*
 * Holds a device's LAN settings for the LANConfig XML element. The constructor registers that
 * element name with the shared XStream instance so that fromXML can map the element onto this
 * class, and the setters fill the fields one at a time.
 */
package ipc.android.sdk.com;

/**
 * 局域网配置: {@code <LANConfig MACAddress=".." DhcpEnable="1" IPAddress=".." NetMask=".." GateWay=".."
 * DNS1=".." DNS2=".."/>}. DhcpEnable 1 = automatic, 0 = static; IPAddress "0.0.0.0" = none.
 */
public class NetSDK_LANConfig extends AbstractDataSerialBase {
	public String MACAddress;
	public int DhcpEnable;
	public String IPAddress;
	public String NetMask;
	public String GateWay;
	public String DNS1;
	public String DNS2;

	public NetSDK_LANConfig() {
		// The alias has to be registered before fromXML runs, or the LANConfig element would not
		// map to this class.
		mXStream.alias("LANConfig", NetSDK_LANConfig.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setMACAddress(String mac) {
		MACAddress = mac;
	}

	public void setDhcpEnable(int enable) {
		DhcpEnable = enable;
	}

	public void setIPAddress(String ip) {
		IPAddress = ip;
	}

	public void setNetMask(String mask) {
		NetMask = mask;
	}

	public void setGateWay(String gateway) {
		GateWay = gateway;
	}

	public void setDNS1(String dns) {
		DNS1 = dns;
	}

	public void setDNS2(String dns) {
		DNS2 = dns;
	}
}
