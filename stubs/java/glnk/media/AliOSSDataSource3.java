// Stand-in for the glnk P2P SDK's glnk.media.AliOSSDataSource3 (vendor native SDK, served by no
// registry): replay of a camera's cloud recordings of one day for GlnkPlayer. The cloud here holds the
// recordings of the camsim.SimCamera of that gid when it has cloud storage (SimCamera.cloud), the clip
// played through each. Positions are ms since the day's 00:00. While recording, the frames go to a
// .BS file in the layout PrivateProto/LTPrivRecordTrans2Mp4 reads (native byte order). While tracking
// (sound on), the G.711 audio, decoded to 16-bit PCM, is played through an AudioTrack.
package glnk.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import camsim.Clip;
import camsim.MediaPump;
import camsim.SimCamera;

import com.sjplaycontroller.SJPlayController;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AliOSSDataSource3 implements PlayerSource {
    public interface AliOSSDataSourceListener {
        /** -7005 played to the end; -7003 nothing to play at that time; -5100 no cloud storage. */
        void onEnds(AliOSSDataSource3 source, int errCode);

        void onDataRate(int bytesPerSecond);
    }

    private volatile AliOSSDataSourceListener listener;
    private String gid;
    private int channel, year, month, day;
    private volatile int seekMs;
    private ScheduledThreadPoolExecutor exec;
    private volatile MediaPump pump;
    private OutputStream rec;
    private boolean recWaitKey;
    private AudioTrack track;

    public void setAliOSSDataSourceListener(AliOSSDataSourceListener l) {
        listener = l;
    }

    public int setMetaData(String appId, String gid, int channel, String extra) {
        this.gid = gid;
        this.channel = channel;
        return 0;
    }

    /** "yyyyMMdd" */
    public int setPlayDate(String date) {
        try {
            year = Integer.parseInt(date.substring(0, 4));
            month = Integer.parseInt(date.substring(4, 6));
            day = Integer.parseInt(date.substring(6, 8));
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void seekTo(int hour, int minute, int second) {
        seekMs = ((hour * 60 + minute) * 60 + second) * 1000;
        MediaPump p = pump;
        if (p != null && !p.seek(seekMs)) ends(-7003);
    }

    /** Sound on. */
    public synchronized void startTracking() {
        if (track != null) return;
        Clip c = Clip.get();
        int ch = c.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int min = AudioTrack.getMinBufferSize(c.sampleRate, ch, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, c.sampleRate, ch, AudioFormat.ENCODING_PCM_16BIT,
                min * 2, AudioTrack.MODE_STREAM);
        track.play();
    }

    /** Sound off. */
    public synchronized void stopTracking() {
        if (track == null) return;
        track.stop();
        track.release();
        track = null;
    }

    private synchronized void play(byte[] g711) {
        if (track == null) return;
        int codec = Clip.get().audioFmt == 31257 ? SJPlayController.CODEC_G711A : SJPlayController.CODEC_G711U;
        byte[] pcm = SJPlayController.toBytes(SJPlayController.decode(g711, g711.length, codec));
        track.write(pcm, 0, pcm.length);
    }

    @Override
    public synchronized void open(GlnkPlayer player) {
        close();
        SimCamera cam = SimCamera.get(gid);
        exec = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "AliOSSDataSource3");
            t.setDaemon(true);
            return t;
        });
        if (cam == null || !cam.hasCloud()) {
            exec.execute(() -> ends(-5100));
            return;
        }
        List<int[]> spans = cam.daySpans(channel, year, month, day, true);
        MediaPump p = new MediaPump(exec, new MediaPump.Sink() {
            @Override
            public void video(byte[] data, int index, int ts, boolean key) {
                player.video(ts);
                record(1, data, ts, key);
            }

            @Override
            public void audio(byte[] data, int ts) {
                record(2, data, ts, true);
                play(data);
            }

            @Override
            public void end() {
                ends(-7005);
            }
        });
        Clip c = Clip.get();
        player.format(c.width, c.height);
        if (!p.startReplay(spans, seekMs)) {
            exec.execute(() -> ends(-7003));
            return;
        }
        pump = p;
        exec.scheduleAtFixedRate(() -> {
            AliOSSDataSourceListener l = listener;
            try {
                if (l != null) l.onDataRate(p.takeBytes());
            } catch (RuntimeException e) { // a failing callback must not end the reports
                e.printStackTrace();
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void close() {
        if (pump != null) pump.stop();
        pump = null;
        if (exec != null) exec.shutdownNow();
        exec = null;
        stopRecordVideo();
    }

    private void ends(int code) {
        AliOSSDataSourceListener l = listener;
        if (l != null) l.onEnds(this, code);
    }

    public synchronized boolean isRecording() {
        return rec != null;
    }

    /** Records what is played from now on (from the next key frame) into a .BS file. */
    public synchronized int startRecordVideo(int type, String path) {
        stopRecordVideo();
        try {
            rec = new BufferedOutputStream(new FileOutputStream(path));
            rec.write(new byte[20]);
            rec.write(Clip.get().header); // little-endian, the native order of x86 and Arm
            recWaitKey = true;
            return 0;
        } catch (IOException e) {
            rec = null;
            return -1;
        }
    }

    public synchronized void stopRecordVideo() {
        if (rec == null) return;
        try {
            rec.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        rec = null;
    }

    private synchronized void record(int type, byte[] data, int ts, boolean key) {
        if (rec == null || (recWaitKey && !(type == 1 && key))) return;
        recWaitKey = false;
        try {
            rec.write(ByteBuffer.allocate(16).order(ByteOrder.nativeOrder())
                    .putInt(type).putInt(data.length).putInt(ts).putInt(key ? 1 : 0).array());
            rec.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            stopRecordVideo();
        }
    }
}
