/*
 * Drives one MediaPlayer through its lifecycle. onCreate registers the surface callback, sets the
 * data source and prepares asynchronously; onPrepared starts playback, surfaceCreated attaches the
 * display, and any failure ends in onError, which shows a toast and finishes. onDestroy releases
 * the player.
 */
package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

/**
 * Plays a recording (ARG_VIDEO_PATH, an MP4 file) once with the platform's MediaPlayer on the
 * SurfaceView. A file it cannot play shows "play failed" and closes the screen.
 */
public class SimpleVideoPlayerActivity extends BaseActivity implements SurfaceHolder.Callback,
        MediaPlayer.OnErrorListener {
    public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";

    /**
     * Created with the activity and released in onDestroy, so it is used only between those two
     * calls.
     */
    MediaPlayer mPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_video_player);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        setKeepScreenOn();

        Button main_toolbar_iv_left = findViewById(R.id.main_toolbar_iv_left);
        main_toolbar_iv_left.setTypeface(Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH));
        main_toolbar_iv_left.setText(R.string.icon_back);
        main_toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SurfaceView video_view = findViewById(R.id.video_view);
        // The display can't be set here because the surface doesn't exist yet; surfaceCreated
        // attaches it.
        video_view.getHolder().addCallback(this);

        mPlayer.setOnErrorListener(this);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            mPlayer.setDataSource(getIntent().getStringExtra(ARG_VIDEO_PATH));
            // Prepares off the UI thread; the OnPreparedListener above starts playback once ready.
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Setup failures take the same path as playback errors, giving the same toast and
            // finish.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showShort(R.string.video_play_fail);
        finish();
        // Returning true marks the error handled, so MediaPlayer doesn't go on to call an
        // OnCompletionListener.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the window may go after onDestroy has released the player
        if (!isDestroyed()) {
            mPlayer.setDisplay(null);
        }
    }
}
