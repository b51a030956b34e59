// Stand-in for the LAN IPC SDK's ipc.android.sdk.audio.AudioSendersMng (vendor native SDK, served by no
// registry): the talk-back senders, one per LAN login (FunclibAgent user handle), sending the encoded
// audio to that camera's talk sink (camsim.SimCamera.talkAudio).
package ipc.android.sdk.audio;

import camsim.SimSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioSendersMng {
    private static final AudioSendersMng instance = new AudioSendersMng();

    private final Map<Long, SimSession> senders = new ConcurrentHashMap<>();

    public static AudioSendersMng getInstance() {
        return instance;
    }

    /** codec "G711" (u-law), "G711A" or "AAC"; -1 for another codec, an unknown handle or a wrong account. */
    public int AddSender(long lUser, String ip, int port, String user, String pwd, String codec,
                         String channels, String sampleRate, String bitRate) {
        SimSession s = SimSession.byId(lUser);
        if (s == null || !("G711".equals(codec) || "G711A".equals(codec) || "AAC".equals(codec))) return -1;
        if (s.camera.authorize(user, pwd) != 1) return -1;
        senders.put(lUser, s);
        return 0;
    }

    public int SendAudioData(long lUser, byte[] data, int size, long timestampMs) {
        SimSession s = senders.get(lUser);
        if (s == null || !s.isOpen()) return -1;
        s.talk(data, size);
        return 0;
    }

    public int RemoveSender(long lUser) {
        return senders.remove(lUser) == null ? -1 : 0;
    }
}
