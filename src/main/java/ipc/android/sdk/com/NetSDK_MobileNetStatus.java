package ipc.android.sdk.com;

/**
 * 移动网络状态 (1037 reply): {@code <RESPONSE_PARAM Manufacturer=".." Model=".." ICCID=".." IMEI=".."
 * IMSI=".." Operator=".." nSvrStatus=".." nSimStatus=".." nDialStatus=".." nSignalLevel=".."/>}.
 * nSvrStatus 0 none, 1 limited, 2 available, 3 limited region, 4 power save; nSimStatus 1 normal;
 * nDialStatus 0 not dialed, 1 dialed.
 */
public class NetSDK_MobileNetStatus extends AbstractDataSerialBase {
	public String Manufacturer;
	public String Model;
	public String ICCID;
	public String IMEI;
	public String IMSI;
	public String Operator;
	public int nSvrStatus;
	public int nSimStatus;
	public int nDialStatus;
	public int nSignalLevel;

	public NetSDK_MobileNetStatus() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_MobileNetStatus.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
