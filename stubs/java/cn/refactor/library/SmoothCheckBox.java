/*
 * Stand-in for SmoothCheckBox (cn.refactor.library, not served by any registry): a round check
 * box. A tap toggles it; checked, it fills with the theme's accent colour and shows a tick, the
 * fill growing over a short animation when asked.
 */
package cn.refactor.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SmoothCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int accent;
    private boolean checked;
    private float fill; // 0 = empty ring, 1 = filled with tick

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub reads only the theme's accent colour and ignores the view's own XML
        // attributes, whereas the library's SmoothCheckBox takes its colours and animation
        // duration from those attributes.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        accent = theme.getColor(0, 0xFF2196F3);
        theme.recycle();
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        float target = checked ? 1 : 0;
        if (!animate) {
            fill = target;
            invalidate();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(fill, target).setDuration(200);
        animator.addUpdateListener(a -> {
            fill = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f, cx = getWidth() / 2f, cy = getHeight() / 2f;
        float stroke = r / 8;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(fill > 0 ? accent : Color.LTGRAY);
        canvas.drawCircle(cx, cy, r - stroke / 2, paint);
        if (fill <= 0) return;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, (r - stroke / 2) * fill, paint);
        if (fill < 1) return;
        Path tick = new Path();
        tick.moveTo(cx - r * 0.45f, cy);
        tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
        tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 1.5f);
        paint.setColor(Color.WHITE);
        canvas.drawPath(tick, paint);
    }
}
