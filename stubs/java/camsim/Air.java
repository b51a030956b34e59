// Part of the simulated camera behind the stand-ins of the vendor camera SDKs: what the cameras that
// wait for a Wi-Fi (SimCamera.waitForWifi) hear from the phone.
// - Smartlink (SJSmartlinkCtrl): the payload "ssid|password".
// - Sound wave (VoicePlayer): 16-bit PCM tones, one symbol per tone of toneSamples samples, frequency
//   index 16 = start, 17 = end, 18 = same symbol as the one before, 0..15 = the hex digit. The digits
//   are the content of PrivateProto.MyDataEncoder.encodeSSIDWiFi: for the SSID, then the password, the
//   UTF-8 byte length in two hex digits followed by the bytes in hex. The camera finds each tone's
//   frequency with the Goertzel filter.
package camsim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Air {
    /** Smartlink payload; false when it is not "ssid|password" or no camera is waiting. */
    public static boolean smartlink(byte[] payload, int len) {
        String s = new String(payload, 0, Math.min(len, payload.length), StandardCharsets.UTF_8);
        int bar = s.indexOf('|');
        if (bar <= 0) return false;
        return join(s.substring(0, bar), s.substring(bar + 1));
    }

    /** Sound-wave tones; false when no content can be read from them or no camera is waiting. */
    public static boolean sound(short[] pcm, int sampleRate, int[] freqs, int toneSamples) {
        StringBuilder digits = new StringBuilder();
        boolean started = false;
        int last = -1;
        for (int off = 0; off + toneSamples <= pcm.length; off += toneSamples) {
            int best = -1;
            double bestPower = 0, total = 0;
            for (int i = 0; i < freqs.length; i++) {
                double p = goertzel(pcm, off, toneSamples, freqs[i], sampleRate);
                total += p;
                if (p > bestPower) {
                    bestPower = p;
                    best = i;
                }
            }
            if (best < 0 || bestPower < total / 2) continue; // silence or no clear tone
            if (best == 16) {
                started = true;
                digits.setLength(0);
                last = -1;
            } else if (!started) {
                continue;
            } else if (best == 17) {
                return content(digits.toString());
            } else {
                int d = best == 18 ? last : best;
                if (d < 0 || d > 15) continue;
                digits.append(Character.forDigit(d, 16));
                last = d;
            }
        }
        return false;
    }

    private static boolean content(String hex) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int i = 0; i + 1 < hex.length(); i += 2) b.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            byte[] d = b.toByteArray();
            int n = d[0] & 0xff;
            String ssid = new String(d, 1, n, StandardCharsets.UTF_8);
            int m = d[1 + n] & 0xff;
            String pwd = new String(d, 2 + n, m, StandardCharsets.UTF_8);
            return join(ssid, pwd);
        } catch (RuntimeException e) { // too short: not a whole content
            return false;
        }
    }

    private static boolean join(String ssid, String pwd) {
        boolean any = false;
        for (SimCamera c : SimCamera.all()) {
            if (c.isWaitingForWifi()) {
                c.joinWifi(ssid, pwd);
                any = true;
            }
        }
        return any;
    }

    private static double goertzel(short[] x, int off, int n, int freq, int rate) {
        double w = 2 * Math.PI * freq / rate, c = 2 * Math.cos(w), s1 = 0, s2 = 0;
        for (int i = off; i < off + n; i++) {
            double s = x[i] + c * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - c * s1 * s2;
    }
}
