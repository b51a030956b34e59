/*
 * Reads a device's video capabilities from a RESPONSE_PARAM reply into videoCaps, one entry per
 * stream, through XStream.
 */
package ipc.android.sdk.com;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体能力 (1031 reply): {@code <RESPONSE_PARAM><VideoCap stream_type="0" codec=".." resolution=".."
 * bit_rate=".." min_bit_rate=".." max_bit_rate=".." min_frame_rate=".." max_frame_rate=".."/>...</RESPONSE_PARAM>}.
 * stream_type: "0" main stream, "1" sub stream.
 */
public class NetSDK_Media_Capability extends AbstractDataSerialBase {
	public List<VideoCap> videoCaps = new ArrayList<VideoCap>();

	/**
	 * Every value is kept as the string that was read, the numeric limits included.
	 */
	public static class VideoCap {
		public String stream_type;
		public String codec;
		public String resolution;
		public String bit_rate;
		public String min_bit_rate;
		public String max_bit_rate;
		public String min_frame_rate;
		public String max_frame_rate;
	}

	public NetSDK_Media_Capability() {
		mXStream.alias("RESPONSE_PARAM", NetSDK_Media_Capability.class);
		// Repeated VideoCap children are collected straight into videoCaps, with no wrapping list
		// element in the XML.
		mXStream.addImplicitCollection(NetSDK_Media_Capability.class, "videoCaps", "VideoCap", VideoCap.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}
}
