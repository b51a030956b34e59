/*
 * Animates sound-wave lines while a volume level is fed in. startWave() posts mFrame, which
 * advances mPhase and reposts itself every FRAME_MS until mRunning is cleared. Each invalidate()
 * runs onDraw, which rebuilds one shared Path per line and strokes it with a fading alpha.
 * setVolume() only stores the clamped level; the next frame picks it up.
 */
package com.quarotec.androidp2pclientwithlt.RaderView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Sound-wave animation while the phone plays the Wi-Fi setup sound: a few sine lines across the
 * view whose height follows the last volume (0..99). It moves between startWave() and stopWave();
 * stopped, it draws a flat line.
 */
public class VoiceLineView extends View {
    private static final int LINES = 3;
    private static final long FRAME_MS = 30;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mVolume = 0;
    private float mPhase = 0;
    private boolean mRunning = false;

    /**
     * Reposts itself, so one post() keeps frames coming until mRunning turns false; 0.25 rad per
     * 30 ms scrolls the waves.
     */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) return;
            mPhase += 0.25f;
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.blue_0));
    }

    /** Volume 0..99; out-of-range values are clamped. */
    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(99, volume));
        invalidate();
    }

    public void startWave() {
        // Without this guard a second start would begin a second repost chain and double the
        // scroll speed.
        if (mRunning) return;
        mRunning = true;
        post(mFrame);
    }

    public void stopWave() {
        mRunning = false;
        // Drops any frame already queued; the invalidate() then draws the flat line, because
        // maxAmp is 0 when not running.
        removeCallbacks(mFrame);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repost chain so a removed view stops posting frames.
        stopWave();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // The stroke width is subtracted so crests stay inside the view: at height 100, stroke 2
        // and volume 50, (50 - 2) * 50 / 99 ≈ 24.2 px.
        float maxAmp = mRunning ? (getHeight() / 2f - mPaint.getStrokeWidth()) * mVolume / 99f : 0;
        for (int line = 0; line < LINES; line++) {
            // With three lines the amplitudes are the full, 2/3 and 1/3 of maxAmp.
            float amp = maxAmp * (LINES - line) / LINES;
            mPath.reset();
            for (int x = 0; x <= w; x += 4) {
                // The envelope sin(pi*x/w) keeps the ends of each line on the middle.
                double t = (double) x / Math.max(1, w);
                // sin(4πt) gives two full waves across the width; adding the line index shifts
                // each line's phase by one radian.
                float y = (float) (mid + amp * Math.sin(Math.PI * t) * Math.sin(4 * Math.PI * t + mPhase + line));
                if (x == 0) mPath.moveTo(x, y);
                else mPath.lineTo(x, y);
            }
            // Alpha steps 255, 170, 85, so the smaller lines are fainter.
            mPaint.setAlpha(255 * (LINES - line) / LINES);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
