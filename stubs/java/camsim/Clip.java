// Part of the simulated camera behind the stand-ins of the vendor camera SDKs (glnk P2P, ipc LAN):
// the media clip the camera streams, read once from camsim/clip.bs (stubs/resources).
// clip.bs uses the .BS record layout that PrivateProto/LTPrivRecordTrans2Mp4 reads, little-endian:
// a 20-byte prefix, a 36-byte header (VideoFormatTag int, AudioFormatTag int, width short, height
// short, fps byte, quality byte, gop byte, encode type byte, sample rate int, reserved int, audio tag
// short, channels short, block align short, bit rate short, ptz short, osd short), then frames of
// {int type 1 video / 2 audio, int length, int timestamp ms, int key flag} + payload.
// The fixture holds 2 s at 25 fps, 640x360: H.264-like Annex-B NAL units (SPS+PPS+IDR key frames every
// 25 frames, P slices between) and 8 kHz G.711 u-law audio of a 440 Hz tone, 40 ms per frame.
package camsim;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Clip {
    public static final class Frame {
        public final boolean video, key;
        public final int ts;
        public final byte[] data;

        Frame(boolean video, boolean key, int ts, byte[] data) {
            this.video = video;
            this.key = key;
            this.ts = ts;
            this.data = data;
        }
    }

    /** The 36-byte .BS header. */
    public final byte[] header = new byte[36];
    public final int videoFmt, audioFmt, width, height, fps, gop, sampleRate, channels, audioTag;
    public final List<Frame> frames;
    /** Time between two frame groups (one video frame and the audio of the same time). */
    public final int frameMs;
    public final int lengthMs;

    private static Clip clip;

    public static synchronized Clip get() {
        if (clip == null) {
            try (InputStream in = Clip.class.getResourceAsStream("/camsim/clip.bs")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                clip = new Clip(out.toByteArray());
            } catch (Exception e) {
                throw new IllegalStateException("camsim/clip.bs not readable", e);
            }
        }
        return clip;
    }

    private Clip(byte[] file) {
        ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        b.position(20);
        b.get(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        videoFmt = h.getInt();
        audioFmt = h.getInt();
        width = h.getShort();
        height = h.getShort();
        fps = h.get();
        h.get();
        gop = h.get();
        h.get();
        sampleRate = h.getInt();
        h.getInt();
        audioTag = h.getShort();
        channels = h.getShort();
        List<Frame> list = new ArrayList<>();
        while (b.remaining() >= 16) {
            int type = b.getInt(), len = b.getInt(), ts = b.getInt(), key = b.getInt();
            byte[] data = new byte[len];
            b.get(data);
            list.add(new Frame(type == 1, key == 1, ts, data));
        }
        frames = Collections.unmodifiableList(list);
        frameMs = 1000 / fps;
        lengthMs = list.get(list.size() - 1).ts + frameMs;
    }
}
