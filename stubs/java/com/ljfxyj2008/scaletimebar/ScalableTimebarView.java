/*
 * Stand-in for ScalableTimebarView (com.ljfxyj2008.scaletimebar, not served by any registry): a
 * horizontal time scale between a start and an end time with a fixed cursor in the middle. It
 * draws the ticks and hour:minute labels, the recorded segments in their colours and the cursor
 * with the current time. Dragging moves the time under the cursor (OnBarMoveListener, the finish
 * call on release); pinching scales the visible span between 10 minutes and the whole bar
 * (OnBarScaledListener). Listeners get the times at the left and right edge and under the cursor.
 * While the user drags, setCurrentTimeInMillisecond is ignored; a disabled bar takes no touches.
 */
package com.ljfxyj2008.scaletimebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScalableTimebarView extends View {

    public interface OnBarMoveListener {
        void onBarMove(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);

        void OnBarMoveFinish(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);

        void onBarScaleFinish(long screenLeftTimeInMillisecond, long screenRightTimeInMillisecond, long currentTimeInMillisecond);
    }

    private static final long MINUTE = 60_000L, MIN_SPAN = 10 * MINUTE;
    private static final long[] TICKS = {MINUTE, 5 * MINUTE, 10 * MINUTE, 30 * MINUTE, 60 * MINUTE, 120 * MINUTE, 240 * MINUTE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final ScaleGestureDetector scaleDetector;
    private final List<RecordDataExistTimeSegment> segments = new ArrayList<>();
    private long startTime, endTime = 24 * 60 * MINUTE, currentTime;
    private long visibleSpan = 60 * MINUTE;
    private OnBarMoveListener moveListener;
    private OnBarScaledListener scaledListener;
    private boolean dragging, scaling, moved;
    private float lastX;

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                long max = Math.max(MIN_SPAN, endTime - startTime);
                visibleSpan = Math.max(MIN_SPAN, Math.min(max, (long) (visibleSpan / detector.getScaleFactor())));
                invalidate();
                if (scaledListener != null) scaledListener.onBarScaled(leftTime(), rightTime(), currentTime);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaledListener != null) scaledListener.onBarScaleFinish(leftTime(), rightTime(), currentTime);
            }
        });
    }

    /** The bar runs from start to end, with {@code current} under the cursor. */
    public void initTimebarLengthAndPosition(long start, long end, long current) {
        startTime = start;
        endTime = Math.max(start, end);
        currentTime = clamp(current);
        invalidate();
    }

    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> list) {
        segments.clear();
        segments.addAll(list);
        segments.sort(Comparator.comparingInt(s -> s.drawLayer));
        invalidate();
    }

    /** The recorded segments drawn, in drawing order (read by the tests and runs). */
    public List<RecordDataExistTimeSegment> getRecordDataExistTimeClipsList() {
        return new ArrayList<>(segments);
    }

    public void setCurrentTimeInMillisecond(long time) {
        if (dragging) return;
        currentTime = clamp(time);
        invalidate();
    }

    public long getCurrentTimeInMillisecond() {
        return currentTime;
    }

    /** The view was moved to another parent or turned: lay out again at the new width. */
    public void setScreenChanged() {
        requestLayout();
        invalidate();
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        moveListener = listener;
    }

    public void setOnBarScaledListener(OnBarScaledListener listener) {
        scaledListener = listener;
    }

    private long clamp(long t) {
        return Math.max(startTime, Math.min(endTime, t));
    }

    private long leftTime() {
        return currentTime - visibleSpan / 2;
    }

    private long rightTime() {
        return currentTime + visibleSpan / 2;
    }

    private float x(long t) {
        return getWidth() / 2f + (t - currentTime) * getWidth() / (float) visibleSpan;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (60 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawColor(0xFFF5F5F5);
        paint.setStyle(Paint.Style.FILL);
        for (RecordDataExistTimeSegment s : segments) {
            paint.setColor(s.color);
            canvas.drawRect(Math.max(0, x(s.startTimeInMillisecond)), h * 0.45f,
                    Math.min(getWidth(), x(s.endTimeInMillisecond)), h * 0.85f, paint);
        }
        long tick = TICKS[TICKS.length - 1];
        for (long t : TICKS) {
            if (t * getWidth() / (float) visibleSpan >= 70 * dp) {
                tick = t;
                break;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        long offset = TimeZone.getDefault().getOffset(startTime);
        for (long t = ((startTime + offset) / tick) * tick - offset; t <= endTime; t += tick) {
            float tx = x(t);
            if (t < startTime || tx < -50 * dp || tx > getWidth() + 50 * dp) continue;
            canvas.drawLine(tx, 0, tx, h * 0.25f, paint);
            canvas.drawText(format.format(new Date(t)), tx, h * 0.25f + paint.getTextSize(), paint);
        }
        paint.setColor(0xFFE53935);
        paint.setStrokeWidth(2 * dp);
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                moved = scaling = false;
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling && event.getPointerCount() == 1) {
                    long t = clamp(currentTime - (long) ((event.getX() - lastX) * visibleSpan / getWidth()));
                    if (t != currentTime) {
                        currentTime = t;
                        moved = true;
                        invalidate();
                        if (moveListener != null) moveListener.onBarMove(leftTime(), rightTime(), currentTime);
                    }
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (moved && moveListener != null) moveListener.OnBarMoveFinish(leftTime(), rightTime(), currentTime);
                break;
        }
        return true;
    }
}
