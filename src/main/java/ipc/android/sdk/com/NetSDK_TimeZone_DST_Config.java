package ipc.android.sdk.com;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * 时区与夏令时配置 (202 get, 222 set):
 * {@code <TimeConfig TimeZone="480" DSTEnable="0" DSTOffset="60" DSTStartTime="03-31 02:00" DSTEndTime="10-27 02:00"/>}.
 * TimeZone in minutes east of UTC; DSTOffset in minutes; the DST start and end are "MM-dd HH:mm"
 * of this year in standard (winter) time.
 */
public class NetSDK_TimeZone_DST_Config extends AbstractDataSerialBase {
	public String TimeZone;
	public String DSTEnable;
	public String DSTOffset;
	public String DSTStartTime;
	public String DSTEndTime;

	public NetSDK_TimeZone_DST_Config() {
		mXStream.alias("TimeConfig", NetSDK_TimeZone_DST_Config.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}

	/** 将手机当前时区的夏令时规则写入配置 */
	public void initLocalSummerTimeToConfig() {
		TimeZone tz = java.util.TimeZone.getDefault();
		if (!tz.useDaylightTime()) {
			DSTEnable = "0";
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
		format.setTimeZone(new SimpleTimeZone(tz.getRawOffset(), "STD"));
		Calendar c = Calendar.getInstance(tz);
		int year = c.get(Calendar.YEAR);
		c.clear();
		c.set(year, Calendar.JANUARY, 1);
		long end = c.getTimeInMillis() + 366L * 24 * 3600 * 1000;
		boolean wasDst = tz.inDaylightTime(c.getTime());
		// 逐小时查找本年的夏令时切换点
		for (long t = c.getTimeInMillis(); t < end; t += 3600 * 1000) {
			c.setTimeInMillis(t);
			boolean isDst = tz.inDaylightTime(c.getTime());
			if (isDst != wasDst && c.get(Calendar.YEAR) == year) {
				if (isDst) {
					DSTStartTime = format.format(c.getTime());
				} else {
					DSTEndTime = format.format(c.getTime());
				}
			}
			wasDst = isDst;
		}
		DSTEnable = "1";
		DSTOffset = String.valueOf(tz.getDSTSavings() / 60000);
	}
}
