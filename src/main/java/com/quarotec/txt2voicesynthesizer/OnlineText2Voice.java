package com.quarotec.txt2voicesynthesizer;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import ttsservice.SpeechService;

/**
 * Text to speech through the online speech service. A text is synthesized on a worker thread into
 * the file given: 16 kHz 16-bit mono PCM, or MP3 when the path ends in ".mp3".
 */
public class OnlineText2Voice {
    private static final String TAG = "OnlineText2Voice";
    private static OnlineText2Voice ourInstance = new OnlineText2Voice();

    private boolean mEnable = false;

    public interface SynthesizerProgress {
        void onSynthesizerProgress(int percent);

        /** isFailed is false when filePath holds the speech. */
        void onSynthesizerComplete(boolean isFailed, String filePath);
    }

    public static OnlineText2Voice getInstance() {
        return ourInstance;
    }

    public int initEngine(Context context) {
        mEnable = true;
        return 0;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /** False when the engine is not initialised or there is no text; otherwise the result comes to cb. */
    public boolean SynthesizerToFile(final String text, final String voiceName, final String outPath, final SynthesizerProgress cb) {
        if (!mEnable || text == null || text.trim().isEmpty()) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean failed = true;
                try {
                    byte[] audio = SpeechService.synthesize(text, voiceName, outPath.endsWith(".mp3"), new SpeechService.Progress() {
                        @Override
                        public void onProgress(int percent) {
                            cb.onSynthesizerProgress(percent);
                        }
                    });
                    File file = new File(outPath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(audio);
                    }
                    failed = false;
                } catch (Exception e) {
                    Log.e(TAG, "synthesize fail: " + e);
                }
                cb.onSynthesizerComplete(failed, outPath);
            }
        }).start();
        return true;
    }
}
