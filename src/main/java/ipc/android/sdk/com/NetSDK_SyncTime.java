package ipc.android.sdk.com;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 同步时间 (1005 body): the phone's time when made,
 * {@code <REQUEST_PARAM Time="yyyy-MM-dd HH:mm:ss" UtcTime="seconds" TimeZone="minutes east of UTC, DST aside"/>}.
 */
public class NetSDK_SyncTime {
	private final Calendar mNow;

	public NetSDK_SyncTime(Locale locale) {
		mNow = Calendar.getInstance(locale);
	}

	public String toXmlString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(mNow.getTimeZone());
		return "<REQUEST_PARAM Time=\"" + format.format(mNow.getTime())
				+ "\" UtcTime=\"" + mNow.getTimeInMillis() / 1000
				+ "\" TimeZone=\"" + mNow.get(Calendar.ZONE_OFFSET) / 60000 + "\"/>";
	}
}
