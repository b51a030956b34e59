/*
 * Holds the device's capability string and parses it from a RESPONSE_PARAM reply through XStream.
 * fromXML registers the inner SysControlConverter and the RESPONSE_PARAM alias on the inherited
 * mXStream, then lets it build a new object. Only the SystemConfigString attribute is read. The
 * static FUNCTION_ and FUCTION_ constants are the tokens callers look for inside that string.
 * toXMLString returns an empty string, so nothing is serialized by this class.
 */
package ipc.android.sdk.com;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class NetSDK_SysControlString extends AbstractDataSerialBase implements Cloneable {
	/**
	 * 以下是关于设备所支持的功能字符串的定义，设备获取到后在客户端通过
	 * 对应的字符串进行截取处理。 */

	public String SystemConfigString = "";
	/**设备支持存储模式，ftp和sd卡上传*/
	public static String FUNCTION_SUPPORT_STORAGE = "storage_support";

	/**设备音量控制*/
	public static String FUNCTION_AUDIO = "audio_support";
	/**
	 * These tokens are public static but not final, so any code can reassign them and change what
	 * later checks look for.
	 */
	public static String FUNCTION_MOBILE_NET = "mobile_net";
	public static String FUNCTION_WIFI_AP = "wifi_ap";
	/*AP and STATION working at the same time*/
	public static String FUNCTION_WIFI_AP_STATION_SAMETIME = "ap_station";

	public static String FUNCTION_AUDIO_ALARM = "AudioAlarm";
	public static String FUNCTION_AUDIOPLAY_ACTION = "audio_action";
	public static String FUNCTION_SUPPORT_RTMP = "rtmp";

	/**邮箱加密传输*/
	public static String FUNCTION_EMAIL_SSL = "ssl_email";
	/**OTA升级功能支持*/
	public static String FUNCTION_OTA_SUPPORT = "ota_enable";
	/**FTP和Email抓拍功能复用*/
	public static String FUNCTION_FTPEMAIL_STORAGE = "ftpemail_aj";

	public static String FUCTION_ONE_INPUT = "one_input";
	public static String FUCTION_TWO_INPUT = "two_input";
	public static String FUCTION_THREE_INPUT = "three_input";
	public static String FUCTION_FOUR_INPUT = "four_input";


	public static String FUCTION_ONE_OUTPUT = "one_output";
	public static String FUCTION_TWO_OUTPUT = "two_output";
	public static String FUCTION_THREE_OUTPUT = "three_output";
	public static String FUCTION_FOUR_OUTPUT = "four_output";
	public static String FUCTION_IO_OUTPUT_SET = "io_output_set";

	public static String FUCTION_PD_POLYGON = "pd_polygon_area";

	//temptrue humidity alarm function
	public static String FUNCTION_ALARM_TEMP_HUMIDITY = "temp_humidity";
	public static String FUNCTION_ALARM_PD = "VideoPD" ;

	/*辅助功能*/
	//LED类型
	public static String FUNCTION_LED_TYPE = "ledtype_set";

	public static String FUNCTION_PTZ_CONTROL = "ptz_control";

	/*多一路报警配置xml 所需新增此字段*/
	public static String FUNCTION_MD_18X22 = "md_18x22";
	/*ircut和ivs 的led配置*/
	public static String FUNCTION_IRCUT_SETTING = "ircut_setting";

	public static String FUNCTION_PTZ_IRIS = "ptz_iris";/*光圈控制*/
	public static String FUNCTION_PTZ_ZOOM = "ptz_zoom";/*变焦控制*/
	public static String FUNCTION_PTZ_FOCUS = "ptz_focus";/*聚焦控制*/

	public static String FUNCTION_WIRELESS_STATION = "wireless_station";	/*无线station配网*/
	/**惊吓功能*/
	public static String FUNCTION_SCARE_OFF = "scare_off";

	public static String FUNCTION_PTZ_ALL_CTRL = "ptz_all_ctrl";

	public static String FUNCTION_PD_RECT_2 = "pd2rectconf";
	public static String FUNCTION_PD_TRACK_HUMAN = "humantrack";

	public static String FUNCTION_IRCUT_LED_DELAY = "ircut_leddelay";

	public static String FUNCTION_PTZ_8_DIRECTION	= "ptz_8_direction";
	public static String FUNCTION_PTZ_4_DIRECTION	= "ptz_4_direction";
	public static String FUNCTION_PTZ_2_DIRECTION	= "ptz_2_direction";

	/**
	 * Returns an empty string whatever SystemConfigString holds. Only the converter's marshal
	 * method writes that attribute.
	 */
	@Override
	public String toXMLString() {
		// useless
		return "";
	}

	/**
	 * This is a non-static inner class, so it can only be created from an instance. fromXML
	 * creates a fresh one on each call.
	 */
	class SysControlConverter implements Converter {
		//对象转换成XML
		@Override
		@SuppressWarnings("rawtypes")
		public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
			NetSDK_SysControlString sysstr = ((NetSDK_SysControlString)object);
			writer.addAttribute("SystemConfigString", sysstr.SystemConfigString);
		}
		//XML转换成对象
		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			NetSDK_SysControlString sysstr = new NetSDK_SysControlString();
			// Any other root name makes unmarshal return null, which fromXML then passes back to
			// its caller.
			if (reader.getNodeName().equals("RESPONSE_PARAM")) {
				sysstr.SystemConfigString = reader.getAttribute("SystemConfigString");
			}else{
				sysstr = null;
			}

			return sysstr;
		}
		//解析的对象类型(注意不能是子类)
		@Override
		@SuppressWarnings("rawtypes")
		public boolean canConvert(Class type) {
			return type.equals(NetSDK_SysControlString.class);
		}

	}

	/**
	 * This is an instance method, so it needs an object whose mXStream is set. With no XStream or
	 * a null xml it returns null. The converter and alias are registered again on every call, and
	 * the parsed result is a new object, not this one.
	 */
	public Object fromXML(String xml) {
		Object obj = null;
		if ( mXStream != null  && xml != null) {
			// 注册转换器
			mXStream.registerConverter(new SysControlConverter());
			// 指定解析的顶级XML节点
			mXStream.alias("RESPONSE_PARAM", NetSDK_SysControlString.class);
			// 将XML数据转换成对应的对象
			obj = mXStream.fromXML(xml);
		}
		return obj;
	}

	/**
	 * Delegates to the superclass clone. The only field declared here is an immutable String, so
	 * sharing it between copies cannot leak changes.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
