package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频配置 (501 get; 523 encode, 524 capture, 525 overlay set):
 * <pre>
 * &lt;MediaVideo&gt;
 *   &lt;encode&gt;&lt;EncodeConfig Stream="1" EncodeFormat=".." Resolution=".." BitRate=".." FrameRate=".." BitRateQuality=".."/&gt;...&lt;/encode&gt;
 *   &lt;capture HFlip=".." VFlip=".." IrcutMode=".." .../&gt;
 *   &lt;overlay Enable=".."&gt;&lt;titleOverlay Title=".." TitleUtf8=".." PosX=".." PosY=".."/&gt;&lt;timeOverlay PosX=".." PosY=".."/&gt;&lt;/overlay&gt;
 * &lt;/MediaVideo&gt;
 * </pre>
 * The 523/524/525 bodies are one section element alone (getEncodeXMLString and the others);
 * fromXML of such a body returns that section's object (Encode, Capture or Overlay).
 */
public class NetSDK_Media_Video_Config extends AbstractDataSerialBase {
	public Encode encode = new Encode();
	public Capture capture = new Capture();
	public Overlay overlay = new Overlay();

	public static class Encode {
		public List<EncodeConfig> EncodeList = new ArrayList<EncodeConfig>();
	}

	public static class EncodeConfig {
		public String Stream;
		public String EncodeFormat;
		public String Resolution;
		public String BitRate;
		public String FrameRate;
		public String BitRateQuality;
	}

	public static class Capture {
		public String HFlip;
		public String VFlip;
		public String IrcutMode;
		public String IrcutSensitivity;
		public String IrcutNightStartTime;
		public String IrcutNightEndTime;
		public String IrcutKeepColor;
		public String IrcutOpenLedDelay;
		public String led_mode;
		public String ispadvmode;
		public String led_brightness_mode;
		public String led_brightness_value;
		public String light_off_sensitivity;
	}

	public static class Overlay {
		public String Enable;
		public TitleOverlay titleOverlay = new TitleOverlay();
		public TimeOverlay timeOverlay = new TimeOverlay();
	}

	public static class TitleOverlay {
		public String Title;
		public String TitleUtf8;
		public String PosX;
		public String PosY;
	}

	public static class TimeOverlay {
		public String PosX;
		public String PosY;
	}

	public NetSDK_Media_Video_Config() {
		mXStream.alias("MediaVideo", NetSDK_Media_Video_Config.class);
		mXStream.alias("encode", Encode.class);
		mXStream.alias("capture", Capture.class);
		mXStream.alias("overlay", Overlay.class);
		mXStream.addImplicitCollection(Encode.class, "EncodeList", "EncodeConfig", EncodeConfig.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}

	public String getEncodeXMLString() {
		return toXMLString(encode);
	}

	public String getCaptureXMLString() {
		return toXMLString(capture);
	}

	public String getOverlayXMLString() {
		return toXMLString(overlay);
	}
}
