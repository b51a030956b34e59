package ipc.android.sdk.com;

/**
 * 音频参数 (502 get, 527 set): {@code <AudioParam Volume=".." VolumePlay=".." Amplify=".."/>}.
 * Volume: microphone volume, VolumePlay: speaker volume, Amplify: "1" amplifier on, "0" off.
 */
public class NetSDK_AUDIO_PARAM_EXTEND extends AbstractDataSerialBase {
	public String Volume;
	public String VolumePlay;
	public String Amplify;

	public NetSDK_AUDIO_PARAM_EXTEND() {
		mXStream.alias("AudioParam", NetSDK_AUDIO_PARAM_EXTEND.class);
	}

	public Object fromXML(String xml) {
		return parse(this, xml);
	}

	/** The 527 body: the config holds only the capture (microphone and speaker) settings. */
	public String getCaptureXMLString() {
		return toXMLString();
	}

	public String getVolume() {
		return Volume;
	}

	public void setVolume(String volume) {
		Volume = volume;
	}

	public String getVolumePlay() {
		return VolumePlay;
	}

	public void setVolumePlay(String volumePlay) {
		VolumePlay = volumePlay;
	}

	public String getAmplify() {
		return Amplify;
	}

	public void setAmplify(String amplify) {
		Amplify = amplify;
	}
}
