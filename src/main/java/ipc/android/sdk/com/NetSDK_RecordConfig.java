/*
 * Models a device's recording settings as a RecordConfig element handled by XStream: a common
 * on/off flag, the recording schedule with its per-day time spans, and motion-detection recording.
 * The static fromXML builds a fresh instance on each call, so its aliases are registered before
 * the parse.
 */
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 录像配置 (700 get, 720 set):
 * <pre>
 * &lt;RecordConfig&gt;
 *   &lt;common LocalEnable="1"/&gt;
 *   &lt;scheduleRecord LocalStore="1"&gt;
 *     &lt;EnableTimeList&gt;&lt;Workday Day="7"&gt;&lt;TimeSpan StartTime="00:00:00" EndTime="23:59:59"/&gt;&lt;/Workday&gt;&lt;/EnableTimeList&gt;
 *   &lt;/scheduleRecord&gt;
 *   &lt;motionDetectRecord LocalStore="0"/&gt;
 * &lt;/RecordConfig&gt;
 * </pre>
 * Workday.Day "7" means every day.
 */
public class NetSDK_RecordConfig extends AbstractDataSerialBase {
	public Common common = new Common();
	public ScheduleRecord scheduleRecord = new ScheduleRecord();
	public MotionDetectRecord motionDetectRecord = new MotionDetectRecord();

	public static class Common {
		/** 本地录像使能 */
		public String LocalEnable;
	}

	public static class ScheduleRecord {
		/** 计划录像存储到本地 */
		public String LocalStore;
		/**
		 * No implicit collection is registered for this list, so XStream expects an EnableTimeList
		 * wrapper element around the Workday entries.
		 */
		public List<Workday> EnableTimeList = new ArrayList<Workday>();
	}

	public static class MotionDetectRecord {
		/** 移动侦测录像存储到本地 */
		public String LocalStore;
	}

	public static class Workday {
		public String Day;

		public List<TimeSpan> mTimespans = new ArrayList<Workday.TimeSpan>();

		public static class TimeSpan {
			public String StartTime;
			public String EndTime;
		}
	}

	public NetSDK_RecordConfig() {
		mXStream.alias("RecordConfig", NetSDK_RecordConfig.class);
		mXStream.alias("Workday", Workday.class);
		// TimeSpan children of a Workday go straight into mTimespans, so the field name mTimespans
		// never appears in the XML.
		mXStream.addImplicitCollection(Workday.class, "mTimespans", "TimeSpan", Workday.TimeSpan.class);
	}

	public static Object fromXML(String xml) {
		return parse(new NetSDK_RecordConfig(), xml);
	}
}
