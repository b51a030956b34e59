package com.quarotec.androidp2pclientwithlt.audio;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the decoded audio of a stream. Decoder threads hand PCM blocks to AddPcmDataToPlay; a
 * thread of this player writes them to an AudioTrack in order. Blocks are copied when added (the
 * decoders reuse their buffers), and when playback falls behind by more than QUEUE_MAX blocks the
 * oldest are dropped, so the sound keeps up with the picture.
 */
public class AudioPlayMng {
    private static final String TAG = "AudioPlayMng";
    private static final int QUEUE_MAX = 50;

    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
    private AudioTrack mTrack;
    private Thread mThread;
    private volatile boolean mPlaying = false;

    public static AudioPlayMng newInstance() {
        return new AudioPlayMng();
    }

    private AudioPlayMng() {
    }

    /**
     * Starts playing PCM of this format (channelConfig AudioFormat.CHANNEL_OUT_*, encoding
     * AudioFormat.ENCODING_PCM_*). A playback already running is stopped first.
     */
    public synchronized void StartPlay(int sampleRate, int channelConfig, int encoding) {
        StopPlay();
        int minBuf = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        if (minBuf <= 0) {
            Log.e(TAG, "unsupported format " + sampleRate + "/" + channelConfig + "/" + encoding);
            return;
        }
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                encoding, minBuf * 2, AudioTrack.MODE_STREAM);
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, "AudioTrack init failed");
            track.release();
            return;
        }
        track.play();
        mTrack = track;
        mPlaying = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPlaying) {
                    try {
                        byte[] pcm = mQueue.poll(100, TimeUnit.MILLISECONDS);
                        if (pcm != null && mPlaying) {
                            track.write(pcm, 0, pcm.length);
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        mThread.start();
    }

    /** Queues a copy of the block; ignored while not playing. */
    public void AddPcmDataToPlay(AudioBuffer buffer) {
        if (!mPlaying || buffer.mSize <= 0) {
            return;
        }
        byte[] pcm = new byte[buffer.mSize];
        buffer.mData.duplicate().get(pcm);
        while (mQueue.size() >= QUEUE_MAX) {
            mQueue.poll();
        }
        mQueue.offer(pcm);
    }

    public synchronized void StopPlay() {
        mPlaying = false;
        if (mThread != null) {
            mThread.interrupt();
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mTrack != null) {
            try {
                mTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mTrack.release();
            mTrack = null;
        }
        mQueue.clear();
    }

    public void release() {
        StopPlay();
    }
}
