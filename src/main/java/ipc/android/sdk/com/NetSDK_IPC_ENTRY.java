/*
 * Describes a device found by LAN search and maps it to IPC_ENTRY XML. The id strings are
 * attributes, LanCfg and UserCfg are child elements, and UserCfg's Accounts list is written as
 * bare Account elements with no wrapper element.
 */
package ipc.android.sdk.com;

/**
 * 局域网搜索到的设备:
 * {@code <IPC_ENTRY P2PID=".." ipc_sn=".." DeviceType=".."><LanCfg IPAddress=".." .../>
 * <UserCfg><Account UserName=".." Password=".."/>...</UserCfg></IPC_ENTRY>}.
 */
public class NetSDK_IPC_ENTRY extends AbstractDataSerialBase {
	public String P2PID;
	/** serial number, unique per camera */
	public String ipc_sn;
	public String DeviceType;
	/**
	 * Both sections are created here, so an entry whose XML lacks LanCfg or UserCfg still returns
	 * a non-null object from the getter.
	 */
	public NetSDK_LANConfig LanCfg = new NetSDK_LANConfig();
	public NetSDK_UserConfig UserCfg = new NetSDK_UserConfig();

	public NetSDK_IPC_ENTRY() {
		mXStream.alias("IPC_ENTRY", NetSDK_IPC_ENTRY.class);
		mXStream.addImplicitCollection(NetSDK_UserConfig.class, "Accounts", "Account", NetSDK_UserAccount.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}

	public String getP2PID() {
		return P2PID;
	}

	public String getIpc_sn() {
		return ipc_sn;
	}

	public String getDeviceType() {
		return DeviceType;
	}

	public NetSDK_LANConfig getLanCfg() {
		return LanCfg;
	}

	public NetSDK_UserConfig getUserCfg() {
		return UserCfg;
	}
}
