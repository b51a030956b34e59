package ipc.android.sdk.com;

/**
 * 移动侦测报警 (802 get, 822 set): {@code <MotionDetect Enable="1" Sensitivity="80" AlarmThreshold="15"/>}.
 * fromXML of any other element (such as the 400 server config) gives null.
 */
public class NetSDK_MotionDetectAlarm extends AbstractDataSerialBase {
	public String Enable;
	public String Sensitivity;
	public String AlarmThreshold;

	public NetSDK_MotionDetectAlarm() {
		mXStream.alias("MotionDetect", NetSDK_MotionDetectAlarm.class);
	}

	public static Object fromXML(String xml) {
		return parse(new NetSDK_MotionDetectAlarm(), xml);
	}
}
