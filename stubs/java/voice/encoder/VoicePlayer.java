// Stand-in for the sound-wave encoder voice.encoder.VoicePlayer (vendor native SDK, served by no
// registry): plays a content string as tones for a camera to hear. Each symbol 0-9A-F is one 30 ms
// tone at the frequency of its index; index 16 starts, 17 ends, 18 repeats the symbol before (two
// equal tones in a row would merge). The 16-bit PCM goes to what the simulated cameras hear
// (camsim.Air.sound); play() takes as long as the sound lasts and stop() cuts it short.
package voice.encoder;

import camsim.Air;

public class VoicePlayer {
    private static final int RATE = 44100, TONE = RATE * 30 / 1000;
    private int[] freqs;
    private volatile boolean stopped;

    public void setFreqs(int[] freqs) {
        this.freqs = freqs.clone();
    }

    /** Plays the content times times, with gapMs of silence after each; false when stopped or not playable. */
    public boolean play(String content, int times, int gapMs) {
        if (freqs == null || freqs.length < 19) return false;
        stopped = false;
        int gap = RATE * gapMs / 1000;
        short[] pcm = new short[times * ((content.length() + 2) * TONE + gap)];
        int pos = 0;
        for (int t = 0; t < times; t++) {
            pos = tone(pcm, pos, 16);
            int last = -1;
            for (char c : content.toCharArray()) {
                int d = Character.digit(c, 16);
                if (d < 0) return false;
                pos = tone(pcm, pos, d == last ? 18 : d);
                last = d;
            }
            pos = tone(pcm, pos, 17) + gap;
        }
        long end = System.currentTimeMillis() + (long) pcm.length * 1000 / RATE;
        try {
            for (long now; !stopped && (now = System.currentTimeMillis()) < end; ) Thread.sleep(Math.min(50, end - now));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (stopped) return false;
        Air.sound(pcm, RATE, freqs, TONE);
        return true;
    }

    public void stop() {
        stopped = true;
    }

    private int tone(short[] pcm, int pos, int index) {
        double w = 2 * Math.PI * freqs[index] / RATE;
        for (int i = 0; i < TONE; i++) pcm[pos + i] = (short) (12000 * Math.sin(w * i));
        return pos + TONE;
    }
}
