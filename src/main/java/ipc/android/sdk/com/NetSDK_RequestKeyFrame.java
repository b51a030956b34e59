package ipc.android.sdk.com;

/**
 * 请求关键帧 (1032 body): {@code <REQUEST_PARAM Stream="n"/>}, n the stream being played.
 */
public class NetSDK_RequestKeyFrame {
	private final int mStream;

	public NetSDK_RequestKeyFrame(int stream) {
		mStream = stream;
	}

	public String toXmlString() {
		return "<REQUEST_PARAM Stream=\"" + mStream + "\"/>";
	}
}
