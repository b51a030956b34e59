/*
 * Stand-in for SegmentControl (com.sevenheaven.segmentcontrol, not served by any registry): a row
 * of segments with one selected. It draws the captions of the layout attribute "texts" (separated
 * by '|') in a rounded frame of the colour "colors", fills the selected segment, and on a tap
 * selects the tapped segment and reports its index to the listener.
 */
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private final String[] texts;
    private final int color;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex;
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String t = a.getString(R.styleable.SegmentControl_texts);
        color = a.getColor(R.styleable.SegmentControl_colors, 0xFF2196F3);
        a.recycle();
        texts = t == null || t.isEmpty() ? new String[0] : t.split("\\|");
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (String s : texts) w = Math.max(w, paint.measureText(s));
        int wantW = (int) ((w + 24 * density) * texts.length) + getPaddingLeft() + getPaddingRight();
        int wantH = (int) (paint.getTextSize() + 16 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) return;
        float left = getPaddingLeft(), top = getPaddingTop();
        float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
        float stroke = Math.max(1, density);
        float seg = (right - left) / texts.length, r = 4 * density;
        RectF frame = new RectF(left + stroke / 2, top + stroke / 2, right - stroke / 2, bottom - stroke / 2);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRoundRect(frame, r, r, paint);
        for (int i = 1; i < texts.length; i++) canvas.drawLine(left + i * seg, top, left + i * seg, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        if (selectedIndex >= 0 && selectedIndex < texts.length) {
            canvas.save();
            canvas.clipRect(left + selectedIndex * seg, top, left + (selectedIndex + 1) * seg, bottom);
            canvas.drawRoundRect(frame, r, r, paint);
            canvas.restore();
        }
        float baseline = (top + bottom) / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < texts.length; i++) {
            paint.setColor(i == selectedIndex ? Color.WHITE : color);
            canvas.drawText(texts[i], left + (i + 0.5f) * seg, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && texts.length > 0 && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
            float seg = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) texts.length;
            int index = Math.max(0, Math.min(texts.length - 1, (int) ((event.getX() - getPaddingLeft()) / seg)));
            setSelectedIndex(index);
            if (listener != null) listener.onSegmentControlClick(index);
        }
        return super.onTouchEvent(event);
    }
}
