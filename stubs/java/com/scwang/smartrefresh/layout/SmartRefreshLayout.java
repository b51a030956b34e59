/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by any registry;
 * Maven Central has only 2.x, in another package). It wraps one content view. Pulled down at the
 * top it refreshes, pulled up at the bottom it loads more: past the trigger distance the content
 * stays shifted, a spinner turns in the freed strip and the listener is called, until
 * finishRefresh / finishLoadMore let the content slide back.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final float indicator;   // height of the strip the spinner turns in
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean enableRefresh = true, enableLoadMore = true;
    private boolean refreshing, loading;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = 56 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF888888);
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /**
     * Starts refreshing after {@code delayed} ms, sliding the content down over {@code duration} ms
     * to {@code dragRate} times the strip height. With {@code animationOnly} the listener is not called.
     */
    public boolean autoRefresh(int delayed, int duration, float dragRate, boolean animationOnly) {
        if (refreshing || loading) return false;
        postDelayed(() -> {
            refreshing = true;
            slide(indicator * dragRate, duration);
            if (!animationOnly && listener != null) listener.onRefresh(this);
        }, delayed);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        slide(0, 250);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        slide(0, 250);
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void slide(float to, int duration) {
        View content = content();
        if (content != null) content.animate().translationY(to).setDuration(duration).setUpdateListener(a -> invalidate()).start();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detectDrag(ev);
    }

    /** Sets dragDirection once a pull passes the touch slop where the content cannot scroll further. */
    private boolean detectDrag(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) dragDirection = 1;
            else if (dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1)) dragDirection = -1;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!detectDrag(ev)) return ev.getActionMasked() == MotionEvent.ACTION_DOWN && content != null;
        float offset = (ev.getY() - downY) / 2;
        offset = dragDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= indicator;
                if (trigger && dragDirection > 0) {
                    refreshing = true;
                    slide(indicator, 150);
                    if (listener != null) listener.onRefresh(this);
                } else if (trigger) {
                    loading = true;
                    slide(-indicator, 150);
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    slide(0, 150);
                }
                dragDirection = 0;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View content = content();
        float shift = content == null ? 0 : content.getTranslationY();
        if (shift == 0) return;
        float r = indicator / 5, cx = getWidth() / 2f;
        float cy = shift > 0 ? shift / 2 : getHeight() + shift / 2;
        float start = (refreshing || loading) ? (SystemClock.uptimeMillis() / 2f) % 360 : Math.abs(shift) / indicator * 270;
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), start, 270, false, paint);
        if (refreshing || loading) postInvalidateOnAnimation();
    }
}
