// Stand-in for the online speech-synthesis service behind OnlineText2Voice (a vendor cloud service that can't be
// had here). It hands the text to espeak-ng (and MP3 encoding to lame) when they run on this machine, else it is a
// plain synthesizer: one short tone per character, pauses at spaces and punctuation.
package ttsservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

public class SpeechService {
    public static final int SAMPLE_RATE = 16000;

    public interface Progress {
        void onProgress(int percent);
    }

    /** The text spoken with the voice, as 16 kHz 16-bit mono PCM (little-endian), or as MP3 when mp3 is set. */
    public static byte[] synthesize(String text, String voice, boolean mp3, Progress progress) throws Exception {
        boolean female = "xiaoyan".equals(voice);
        byte[] pcm = onPath("espeak-ng") ? espeak(text, female) : tones(text, female, progress);
        progress.onProgress(100);
        if (!mp3) return pcm;
        return onPath("lame") ? run(pcm, "lame", "-r", "-s", "16", "--bitwidth", "16", "--signed", "--little-endian",
                "-m", "m", "--quiet", "-", "-") : silentMp3(pcm.length / 2);
    }

    private static byte[] espeak(String text, boolean female) throws Exception {
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        byte[] wav = run(new byte[0], "espeak-ng", "-v", (chinese ? "cmn" : "en") + (female ? "+f3" : "+m3"), "--stdout", text);
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = b.getInt(24);
        int data = 12;
        while (!new String(wav, data, 4, "US-ASCII").equals("data")) data += 8 + b.getInt(data + 4);
        int n = (wav.length - data - 8) / 2;
        int outN = (int) ((long) n * SAMPLE_RATE / rate);
        ByteBuffer out = ByteBuffer.allocate(outN * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outN; i++) {
            double pos = (double) i * rate / SAMPLE_RATE;
            int k = Math.min((int) pos, n - 1), k1 = Math.min(k + 1, n - 1);
            double s = b.getShort(data + 8 + k * 2) * (1 - (pos - k)) + b.getShort(data + 8 + k1 * 2) * (pos - k);
            out.putShort((short) s);
        }
        return out.array();
    }

    /** 150 ms per character at a pitch taken from it, 100 ms of silence for spaces and punctuation. */
    private static byte[] tones(String text, boolean female, Progress progress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cps = text.codePoints().toArray();
        for (int i = 0; i < cps.length; i++) {
            int c = cps[i];
            boolean pause = !Character.isLetterOrDigit(c);
            int len = SAMPLE_RATE * (pause ? 100 : 150) / 1000;
            double f = (female ? 220 : 120) * Math.pow(2, (c % 12) / 12.0);
            for (int t = 0; t < len; t++) {
                double env = Math.min(1, Math.min(t, len - t) / 160.0);
                short s = pause ? 0 : (short) (8000 * env * Math.sin(2 * Math.PI * f * t / SAMPLE_RATE));
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
            progress.onProgress((i + 1) * 99 / cps.length);
        }
        return out.toByteArray();
    }

    /** MPEG-2 Layer III, 16 kHz mono 32 kbit/s frames of silence lasting as long as the speech. */
    private static byte[] silentMp3(int samples) {
        int frames = (samples + 575) / 576;
        byte[] mp3 = new byte[frames * 144];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xF3, 0x48, (byte) 0xC0}, 0, mp3, i * 144, 4);
        }
        return mp3;
    }

    private static boolean onPath(String tool) {
        String path = System.getenv("PATH");
        if (path == null) return false;
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, tool).canExecute()) return true;
        }
        return false;
    }

    private static byte[] run(byte[] input, String... cmd) throws Exception {
        List<String> command = Arrays.asList(cmd);
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Thread writer = new Thread(() -> {
            try (OutputStream os = p.getOutputStream()) {
                os.write(input);
            } catch (Exception ignored) {
            }
        });
        writer.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = p.getInputStream()) {
            is.transferTo(out);
        }
        writer.join();
        if (p.waitFor() != 0) throw new Exception(command.get(0) + " failed");
        return out.toByteArray();
    }
}
