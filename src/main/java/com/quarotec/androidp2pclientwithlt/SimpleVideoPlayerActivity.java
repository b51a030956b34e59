package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.media.AudioFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarotec.androidp2pclientwithlt.audio.AudioBuffer;
import com.quarotec.androidp2pclientwithlt.audio.AudioPlayMng;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.sjplaycontroller.SJPlayController;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

import ua.polohalo.zoomabletextureview.ZoomableTextureView;

/**
 * Plays a recording (ARG_VIDEO_PATH) as Emp4Muxer writes it (see com.libemp4.Emp4Muxer): a reader
 * thread hands its frames and audio, each at its time, to SJPlayController decode channels, whose
 * video frames are drawn on the ZoomableTextureView and whose sound AudioPlayMng plays, as the
 * live screens do. Play and pause; at the end a new play starts from the beginning. The position
 * shown is that of the last frame drawn.
 */
public class SimpleVideoPlayerActivity extends BaseActivity implements View.OnClickListener,
        SJPlayController.DataCBListener {
    public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";
    private static final String TAG = "SimpleVideoPlayer";

    ZoomableTextureView render_view;
    Button btn_play;
    ProgressBar pb_play_progress;
    TextView tv_play_time;

    String mPath;
    int mDurationMs;
    int mSampleRate, mChannels;
    int mDecodeChn = -1, mAudioDecodeChn = -1;
    AudioPlayMng mAudioPlayer = AudioPlayMng.newInstance();

    /** The clock of the play position, guarded by itself. */
    final Object mClock = new Object();
    long mPlayedMs = 0;
    /** Wall time (ms) the clock last started at; -1 while paused. */
    long mStartedAt = -1;
    /** Timestamp of the recording's first record; the position is counted from it. */
    volatile long mFirstTs = -1;
    Thread mReadThread;
    volatile boolean mStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_video_player);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        setKeepScreenOn();

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(this);
        render_view = findViewById(R.id.render_view);
        btn_play = findViewById(R.id.btn_play);
        pb_play_progress = findViewById(R.id.pb_play_progress);
        tv_play_time = findViewById(R.id.tv_play_time);
        btn_play.setOnClickListener(this);

        mPath = getIntent().getStringExtra(ARG_VIDEO_PATH);
        if (!openDecoders()) {
            ToastUtils.showShort(R.string.video_play_fail);
            finish();
            return;
        }
        pb_play_progress.setMax(Math.max(mDurationMs, 1));
        showPosition(0);
        play();
    }

    /** Reads the header and creates the decode channels. */
    boolean openDecoders() {
        if (mPath == null) {
            return false;
        }
        ByteBuffer h = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile f = new RandomAccessFile(mPath, "r")) {
            f.readFully(h.array());
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + mPath, e);
            return false;
        }
        if (h.get(0) != 'E' || h.get(1) != 'M' || h.get(2) != 'P' || h.get(3) != '4') {
            return false;
        }
        int videoType = h.getInt(8), width = h.getInt(12), height = h.getInt(16), fps = h.getInt(20);
        int audioType = h.getInt(28);
        mSampleRate = h.getInt(32);
        mChannels = h.getInt(36);
        mDurationMs = h.getInt(52);
        // video 1 H.264, 2 H.265 -> decoder 0, 1
        mDecodeChn = SJPlayController.getInstance().CreateVideoPlayChn(videoType == 2 ? 1 : 0, fps, width, height);
        // audio 11 G.711 µ-law, 12 A-law -> decoder 10, 11; AAC (10) has no decoder
        if (audioType == 11 || audioType == 12) {
            mAudioDecodeChn = SJPlayController.getInstance().CreateAudioPlayChn(audioType - 1, mSampleRate,
                    mSampleRate, mChannels);
        }
        return mDecodeChn >= 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SJPlayController.getInstance().SetDataCbListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStopped = true;
        synchronized (mClock) {
            mClock.notifyAll();
        }
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        SJPlayController.getInstance().DestroyPlayChn(mDecodeChn);
        SJPlayController.getInstance().DestroyPlayChn(mAudioDecodeChn);
        mAudioPlayer.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            case R.id.btn_play:
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
        }
    }

    boolean isPlaying() {
        synchronized (mClock) {
            return mStartedAt >= 0;
        }
    }

    long position() {
        synchronized (mClock) {
            return mStartedAt < 0 ? mPlayedMs : mPlayedMs + System.currentTimeMillis() - mStartedAt;
        }
    }

    void play() {
        synchronized (mClock) {
            if (mReadThread == null) {
                mPlayedMs = 0;
                mFirstTs = -1;
                mReadThread = new Thread(mReader, TAG);
                mReadThread.start();
            }
            mStartedAt = System.currentTimeMillis();
            mClock.notifyAll();
        }
        if (mAudioDecodeChn >= 0) {
            mAudioPlayer.StartPlay(mSampleRate, mChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
                    : AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }
        btn_play.setText(R.string.pause);
    }

    void pause() {
        synchronized (mClock) {
            mPlayedMs = position();
            mStartedAt = -1;
        }
        mAudioPlayer.StopPlay();
        btn_play.setText(R.string.play);
    }

    /** Waits until the play position reaches dueMs; false when the player closes first. */
    boolean waitUntil(long dueMs) throws InterruptedException {
        synchronized (mClock) {
            while (!mStopped) {
                if (mStartedAt < 0) {
                    mClock.wait();
                } else {
                    long wait = dueMs - position();
                    if (wait <= 0) {
                        return true;
                    }
                    mClock.wait(wait);
                }
            }
            return false;
        }
    }

    /** Records: type (1 video, 2 audio), length, timestamp ms, key flag, then the data. */
    final Runnable mReader = new Runnable() {
        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(mPath)))) {
                in.readFully(new byte[64]);
                ByteBuffer head = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                while (!mStopped) {
                    in.readFully(head.array());
                    int type = head.getInt(0), len = head.getInt(4), ts = head.getInt(8), key = head.getInt(12);
                    byte[] data = new byte[len];
                    in.readFully(data);
                    if (mFirstTs < 0) {
                        mFirstTs = ts;
                    }
                    if (!waitUntil(ts - mFirstTs)) {
                        return;
                    }
                    if (type == 1) {
                        SJPlayController.getInstance().AddCodecData(mDecodeChn, key, data, len, ts);
                    } else if (mAudioDecodeChn >= 0) {
                        SJPlayController.getInstance().AddCodecData(mAudioDecodeChn, 1, data, len, ts);
                    }
                }
            } catch (EOFException e) {
                // the end of the recording
            } catch (IOException | InterruptedException e) {
                Log.e(TAG, "read " + mPath, e);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mReadThread = null;
                    if (!mStopped) {
                        pause();
                        showPosition(mDurationMs);
                    }
                }
            });
        }
    };

    void showPosition(int ms) {
        pb_play_progress.setProgress(ms);
        tv_play_time.setText(timeString(ms) + " / " + timeString(mDurationMs));
    }

    static String timeString(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void OnYuvDataCB(int decodeChn, int type, long timestamp, int width, int yStride, int strideWidth, int height) {
        if (decodeChn != mDecodeChn || mStopped) {
            return;
        }
        // The 16-byte header carries the frame timestamp as a native-order long, as the live
        // screens hand it.
        ByteBuffer userData = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
        userData.putLong(timestamp);
        render_view.Render(userData.array(), 1, width, strideWidth, height);
        final int pos = (int) (timestamp - mFirstTs);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPosition(pos);
            }
        });
    }

    @Override
    public void OnPcmDataCB(int decodeChn, int type, byte[] pcm, int size, int sampleRate, int channels, int bitsPerSample) {
        if (decodeChn == mAudioDecodeChn) {
            mAudioPlayer.AddPcmDataToPlay(new AudioBuffer(ByteBuffer.wrap(pcm), size));
        }
    }

    @Override
    public void OnAudioEncDataCB(int encChn, byte[] data, int size) {
        // no talk-back here
    }
}
