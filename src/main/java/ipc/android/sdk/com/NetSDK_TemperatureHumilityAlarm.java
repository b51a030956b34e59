package ipc.android.sdk.com;

/**
 * 温湿度报警 (811 get, 833 set): {@code <TempHumidity temp_enable=".." temp_lower_limit=".." temp_upper_limit=".."
 * temp_range_lower=".." temp_range_upper=".." humidity_enable=".." humidity_lower_limit=".." humidity_upper_limit=".."
 * humidity_range_lower=".." humidity_range_upper=".."/>}. The ranges bound the limits.
 */
public class NetSDK_TemperatureHumilityAlarm extends AbstractDataSerialBase {
	public int temp_enable;
	public int temp_lower_limit;
	public int temp_upper_limit;
	public int temp_range_lower;
	public int temp_range_upper;
	public int humidity_enable;
	public int humidity_lower_limit;
	public int humidity_upper_limit;
	public int humidity_range_lower;
	public int humidity_range_upper;

	public NetSDK_TemperatureHumilityAlarm() {
		mXStream.alias("TempHumidity", NetSDK_TemperatureHumilityAlarm.class);
	}

	public static Object fromXML(String xml) {
		return parse(new NetSDK_TemperatureHumilityAlarm(), xml);
	}
}
