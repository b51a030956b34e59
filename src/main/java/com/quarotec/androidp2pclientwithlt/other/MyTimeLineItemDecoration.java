package com.quarotec.androidp2pclientwithlt.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quarotec.androidp2pclientwithlt.R;

/**
 * Timeline for a two-column staggered list: a vertical line down the middle, the columns kept
 * off it by half the gutter each, and a dot on the line beside each item, joined to it.
 */
public class MyTimeLineItemDecoration extends RecyclerView.ItemDecoration {
    private final int mGutter;
    private final float mDotRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** gutterPx: width of the gap between the columns that holds the line. */
    public MyTimeLineItemDecoration(Context ctx, int gutterPx) {
        mGutter = gutterPx;
        float density = ctx.getResources().getDisplayMetrics().density;
        mDotRadius = 4 * density;
        mPaint.setColor(ContextCompat.getColor(ctx, R.color.blue_0));
        mPaint.setStrokeWidth(Math.max(1, density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLeftColumn(view)) {
            outRect.set(0, 0, mGutter / 2, 0);
        } else {
            outRect.set(mGutter / 2, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float x = parent.getWidth() / 2f;
        c.drawLine(x, parent.getPaddingTop(), x, parent.getHeight() - parent.getPaddingBottom(), mPaint);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float y = child.getTop() + child.getHeight() / 2f;
            float edge = isLeftColumn(child) ? child.getRight() : child.getLeft();
            c.drawLine(edge, y, x, y, mPaint);
            c.drawCircle(x, y, mDotRadius, mPaint);
        }
    }

    private static boolean isLeftColumn(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        return !(lp instanceof StaggeredGridLayoutManager.LayoutParams)
                || ((StaggeredGridLayoutManager.LayoutParams) lp).getSpanIndex() == 0;
    }
}
