/*
 * Stand-in for SpinKit's FadingCircle (com.github.ybq.android.spinkit, not served by any
 * registry): an animatable drawable of twelve dots on a circle whose brightness runs round it.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class FadingCircle extends Drawable implements Animatable, Runnable {

    private static final int DOTS = 12;
    private static final long STEP_MS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private int phase;
    private boolean running;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        float dot = radius / 6;
        for (int i = 0; i < DOTS; i++) {
            // the newest dot is fully opaque, each older one fades a step
            int age = (phase - i + DOTS) % DOTS;
            paint.setColor(color);
            paint.setAlpha(Math.max(0, Color.alpha(color) * (DOTS - age) / DOTS));
            double angle = 2 * Math.PI * i / DOTS;
            canvas.drawCircle(b.exactCenterX() + (float) Math.sin(angle) * (radius - dot),
                    b.exactCenterY() - (float) Math.cos(angle) * (radius - dot), dot, paint);
        }
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + STEP_MS);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * SpinKit's FadingCircle fades each dot's alpha smoothly with a value animator. This stub
     * instead jumps the whole ring one dot every 100 ms through scheduleSelf, so it moves only
     * while a callback is set on the drawable to carry out the scheduling.
     */
    @Override
    public void run() {
        phase = (phase + 1) % DOTS;
        invalidateSelf();
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + STEP_MS);
    }

    @Override
    public void setAlpha(int alpha) {
        color = (color & 0x00FFFFFF) | (alpha << 24);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
