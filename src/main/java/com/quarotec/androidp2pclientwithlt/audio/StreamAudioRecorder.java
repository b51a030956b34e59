package com.quarotec.androidp2pclientwithlt.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * The microphone for talking to a camera: start() records PCM in blocks of bufferSize bytes on a
 * thread of its own and hands each block to the callback (on that thread), until stop().
 */
public class StreamAudioRecorder {
    private static final StreamAudioRecorder ourInstance = new StreamAudioRecorder();

    private AudioRecord mRecord;
    private Thread mThread;
    private volatile boolean mRunning = false;

    public static StreamAudioRecorder getInstance() {
        return ourInstance;
    }

    private StreamAudioRecorder() {
    }

    /**
     * Throws IllegalStateException when the microphone can't record in this format (or is
     * unavailable); nothing then runs. A recording already running is stopped first.
     */
    public synchronized void start(int sampleRate, int channelConfig, int audioFormat, final int bufferSize,
                                   final AudioDataCallback cb) {
        stop();
        int minBuf = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBuf <= 0) {
            throw new IllegalStateException("recording format not supported");
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                audioFormat, Math.max(minBuf, bufferSize) * 2);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("microphone not available");
        }
        record.startRecording();
        mRecord = record;
        mRunning = true;
        final long startMs = SystemClock.elapsedRealtime();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    byte[] buf = new byte[bufferSize];
                    int n = record.read(buf, 0, bufferSize);
                    if (n < 0) {
                        if (mRunning) cb.onAudioRecordError();
                        return;
                    }
                    if (n > 0 && mRunning) {
                        cb.onAudioRawDataCB(buf, n, SystemClock.elapsedRealtime() - startMs);
                    }
                }
            }
        }, "StreamAudioRecorder");
        mThread.start();
    }

    public synchronized void stop() {
        mRunning = false;
        if (mRecord != null) {
            try {
                mRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (mThread != null) {
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }

    public interface AudioDataCallback {
        /** timestamp: ms since start(). */
        void onAudioRawDataCB(byte[] data, int len, long timestamp);

        void onAudioRecordError();
    }
}
