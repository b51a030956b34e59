/*
 * Stand-in for ExpandableLayout's ExpandableLayoutItem (com.andexert.expandablelayout.library;
 * the served 1.3 lacks hideByUser()). A header above a content part that opens and closes: show()
 * and hideByUser() animate the content's height over el_duration ms, showNow() and hideNow() switch
 * at once. The header and content come from the layout attributes el_headerLayout and
 * el_contentLayout; child views written inside the item in a layout join the content. It starts
 * closed.
 */
package com.andexert.expandablelayout.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandableLayoutItem extends LinearLayout {

    private final FrameLayout headerLayout, contentLayout;
    private final int duration;
    private boolean opened;
    private ValueAnimator animator;

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        int header = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, 0);
        int content = a.getResourceId(R.styleable.ExpandableLayout_el_contentLayout, 0);
        duration = a.getInt(R.styleable.ExpandableLayout_el_duration, 200);
        a.recycle();
        headerLayout = new FrameLayout(context);
        contentLayout = new FrameLayout(context);
        if (header != 0) LayoutInflater.from(context).inflate(header, headerLayout, true);
        if (content != 0) LayoutInflater.from(context).inflate(content, contentLayout, true);
        contentLayout.setVisibility(GONE);
        addView(headerLayout);
        addView(contentLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            contentLayout.addView(child);
        }
    }

    public Boolean isOpened() {
        return opened;
    }

    /** Opens the content with an animation. */
    public void show() {
        animateContent(true);
    }

    /** Closes the content with an animation, as the user's tap on the toggle asks. */
    public void hideByUser() {
        animateContent(false);
    }

    public void showNow() {
        stopAnimation();
        opened = true;
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setVisibility(VISIBLE);
        contentLayout.requestLayout();
    }

    public void hideNow() {
        stopAnimation();
        opened = false;
        contentLayout.setVisibility(GONE);
    }

    private void stopAnimation() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    private void animateContent(boolean open) {
        if (opened == open) return;
        stopAnimation();
        opened = open;
        contentLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int full = contentLayout.getMeasuredHeight();
        contentLayout.getLayoutParams().height = open ? 0 : full;
        contentLayout.setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(open ? 0 : full, open ? full : 0).setDuration(duration);
        animator.addUpdateListener(a -> {
            contentLayout.getLayoutParams().height = (int) a.getAnimatedValue();
            contentLayout.requestLayout();
            if (a.getAnimatedFraction() >= 1) {
                if (open) contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                else contentLayout.setVisibility(GONE);
            }
        });
        animator.start();
    }
}
