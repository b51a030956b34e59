// Stand-in for the glnk P2P SDK's glnk.client.GlnkStreamFormat (vendor native SDK, served by no
// registry). The format bytes of onAVStreamFormat are 9 little-endian ints: data type (0 video,
// 1 audio, 2 both), video fourcc, frame rate, width, height, key frame interval, audio format,
// audio channels, audio sample rate.
package glnk.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GlnkStreamFormat {
    private final int[] v = new int[9];

    public static GlnkStreamFormat getGlnkStreamFormat(byte[] data) {
        GlnkStreamFormat f = new GlnkStreamFormat();
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 9 && b.remaining() >= 4; i++) f.v[i] = b.getInt();
        return f;
    }

    static byte[] pack(int... values) {
        ByteBuffer b = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        for (int x : values) b.putInt(x);
        return b.array();
    }

    public int getDataType() { return v[0]; }
    public void setDataType(int t) { v[0] = t; }
    public int getVideofmt() { return v[1]; }
    public int getVideoFramerate() { return v[2]; }
    public int getVideoWidth() { return v[3]; }
    public int getVideoHeight() { return v[4]; }
    public int getVideoIFrameInterval() { return v[5]; }
    public int getAudiofmt() { return v[6]; }
    public int getAudioChannels() { return v[7]; }
    public int getAudioSampleRate() { return v[8]; }
}
