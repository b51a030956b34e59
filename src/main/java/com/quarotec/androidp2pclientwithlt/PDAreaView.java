/*
 * Lets the user draw a person-detection area as either a dragged axis-aligned rectangle or a
 * polygon built one tap at a time. Every vertex in mPoints is kept in percent of the content width
 * and height, from 0 to 100. onTouchEvent turns touches into these percentages, and onDraw scales
 * them back to pixels on each redraw. initDraw seeds the mode, the points and the polygon limit,
 * and the listener is told when a tap would go past that limit.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class PDAreaView extends View {

    public static final String TAG = "PDAreaView";
    /**
     * Line thickness in pixels, shared by all instances; onDraw shifts every coordinate by half of
     * it (6 / 2 = 3) so lines are offset by half a stroke.
     */
    static int strock_width = 6; //in pixel

    public static final int AREA_MODE_RECT = 0x0;
    public static final int AREA_MODE_Polygon = 0x1;

    //person detection area class
    public int mMode = AREA_MODE_RECT;
    /**
     * Vertices in percent of the content size, in drawing order; in rectangle mode a drag leaves
     * four of them: anchor, same-row corner, opposite corner, same-column corner.
     */
    public List<Point> mPoints = new LinkedList<>();
    Paint mPaint;
    private Path mPath;
    /**
     * Upper bound on polygon vertices, overwritten by initDraw; once mPoints holds this many,
     * further lifts only notify the listener.
     */
    int mMaxPolygonPointNum = 5;
    Paint mPaintCircle;
    Paint mPaintDash;

    /**
     * Callback for the owner; onPolygonPointMaxNum fires on each finger lift in polygon mode while
     * the vertex count is already at the limit.
     */
    public interface PDAreaEventListener {
        void onPolygonPointMaxNum();
    }

    PDAreaEventListener listener;

    public PDAreaView(Context context) {
        super(context);
        init(null, 0);
    }

    public PDAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PDAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLUE);
        mPaint.setStyle(Paint.Style.FILL);//设置填满
        mPaint.setStrokeWidth(strock_width);//画笔宽度

        mPaintCircle = new Paint();
        mPaintCircle.setAntiAlias(true);

        mPaintDash = new Paint();
        mPaintDash.setColor(Color.BLUE);
        mPaintDash.setAntiAlias(true);
        PathEffect effects = new DashPathEffect(new float[]{20, 10}, 0);
        mPaintDash.setPathEffect(effects);
        mPaintDash.setStyle(Paint.Style.STROKE);
        mPaintDash.setStrokeWidth(strock_width);

        mPath = new Path();
    }

    /**
     * Makes the first touch in polygon mode wipe the points loaded by initDraw, so a new polygon
     * is started; initDraw never sets it back, so this happens once per view instance.
     */
    boolean mFirstDraw = true;

    /**
     * Replaces mode, vertices and limit, then requests a redraw; the points are expected in the
     * same 0 to 100 percent scale that onTouchEvent produces.
     */
    public void initDraw(int pdMode, List<Point> rectPointList, int maxPolygonPointNum) {
        mMode = pdMode;
        mPoints.clear();
        mPoints.addAll(rectPointList);

        mMaxPolygonPointNum = maxPolygonPointNum;
        for (Point p : rectPointList) {
            Log.d("PDAreaView", p.toString());

        }

        invalidate();
    }

    public void clearPoints() {
        mPoints.clear();
        invalidate();
    }

    public void setEventListener(PDAreaEventListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // A value of -1 marks that no previous vertex exists yet, so the first loop pass only
        // records its point; afterwards these hold the last vertex, which the closing step below
        // reuses.
        int startPointX = -1;
        int startPointY = -1;

        int strock_adj = strock_width / 2;

        Log.d(TAG, "contentWidth:" + contentWidth + " contentHeight:" + contentHeight);

        for (Point p : mPoints) {

            // Percent back to pixels with integer math, e.g. p.x = 50 on a 500 px wide content
            // area gives 50 * 500 / 100 = 250, drawn at 253 after the stroke shift.
            int px = p.x * contentWidth / 100;
            int py = p.y * contentHeight / 100;

            if (startPointX >= 0) {
                Log.d(TAG, "draw startPointX:" + startPointX + " startPointY:" + startPointY);
                canvas.drawLine(startPointX+strock_adj, startPointY+strock_adj, px+strock_adj, py+strock_adj, mPaint);
            }

            startPointX = px;
            startPointY = py;
        }

        //draw start-end point
        if (mPoints.size() >= 1) {
            Point beginPoint = mPoints.get(0);

            int x0 = beginPoint.x * contentWidth / 100;
            int y0 = beginPoint.y * contentHeight / 100;

            // Polygon mode leaves the outline open and marks the first and last vertices with a
            // blue 12 px disc under a yellow 8 px disc; rectangle mode instead closes the outline
            // with a line from the last vertex back to the first. With a single point, both
            // markers land on the same spot.
            if (mMode == AREA_MODE_Polygon) {
                mPaintCircle.setColor(Color.BLUE);
                canvas.drawCircle(x0+strock_adj, y0+strock_adj, 12, mPaintCircle);
                canvas.drawCircle(startPointX+strock_adj, startPointY+strock_adj, 12, mPaintCircle);

                mPaintCircle.setColor(Color.YELLOW);
                canvas.drawCircle(x0+strock_adj, y0+strock_adj, 8, mPaintCircle);
                canvas.drawCircle(startPointX+strock_adj, startPointY+strock_adj, 8, mPaintCircle);
            }else {

                canvas.drawLine(startPointX+strock_adj, startPointY+strock_adj, x0+strock_adj, y0+strock_adj, mPaint);
            }

        }

    }


    /**
     * Converts touches into percent vertices according to mMode; it returns true in every case so
     * the view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //keep the parent from intercepting touch events
        getParent().requestDisallowInterceptTouchEvent(true);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        if (mMode == AREA_MODE_RECT) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    // Each move and the final lift rebuild the rectangle from the fixed anchor and
                    // the finger's current spot, e.g. anchor (10,20) and finger at (60,70) give
                    // (10,20), (60,20), (60,70), (10,70).
                    Point beginPoint = mPoints.get(0);
                    // The touch is truncated to whole pixels before scaling and then divided by
                    // the content size, e.g. x = 249.7 on 500 px gives 249 * 100 / 500 = 49.
                    Point currentPoint = new Point(100 * (int) event.getX() / contentWidth, 100 * (int) event.getY() / contentHeight);
                    Point lastPoint1 = new Point(currentPoint.x, beginPoint.y);
                    Point lastPoint2 = new Point(beginPoint.x, currentPoint.y);

                    if (isDrawRectStart && mPoints.size() > 0) {

                        // Dragging past the view edge yields values above 100 or below 0, so each
                        // of the three derived corners is clamped into 0 to 100 before the list is
                        // rebuilt.
                        if (lastPoint1.x > 100) {
                            lastPoint1.x = 100;
                        }
                        if (lastPoint1.y > 100) {
                            lastPoint1.y = 100;
                        }

                        if (currentPoint.x > 100) {
                            currentPoint.x = 100;
                        }
                        if (currentPoint.y > 100) {
                            currentPoint.y = 100;
                        }

                        if (lastPoint2.x > 100) {
                            lastPoint2.x = 100;
                        }
                        if (lastPoint2.y > 100) {
                            lastPoint2.y = 100;
                        }

                        if (lastPoint1.x < 0) {
                            lastPoint1.x = 0;
                        }
                        if (lastPoint1.y < 0) {
                            lastPoint1.y = 0;
                        }

                        if (currentPoint.x < 0) {
                            currentPoint.x = 0;
                        }
                        if (currentPoint.y < 0) {
                            currentPoint.y = 0;
                        }

                        if (lastPoint2.x < 0) {
                            lastPoint2.x = 0;
                        }
                        if (lastPoint2.y < 0) {
                            lastPoint2.y = 0;
                        }

                        // Clearing and refilling keeps exactly the four corners of the latest drag
                        // position rather than a trail of them.
                        mPoints.clear();
                        mPoints.add(beginPoint);
                        mPoints.add(lastPoint1);
                        mPoints.add(currentPoint);
                        mPoints.add(lastPoint2);
                    }

                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        isDrawRectStart = false;


                        // A drag with no width or no height after clamping, such as a plain tap,
                        // gives a degenerate rectangle, so all points are dropped.
                        if (beginPoint.x == currentPoint.x || beginPoint.y == currentPoint.y){
                            mPoints.clear();
                            Log.d(TAG, "invalid rectangle");
                        }
                    }

                    invalidate();
                    break;

                case MotionEvent.ACTION_DOWN:
                    // A new press discards any earlier shape and records only the anchor corner;
                    // isDrawRectStart lets the following moves reshape from it.
                    isDrawRectStart = true;
                    mPoints.clear();

                    Point pp = new Point(100 * (int) event.getX() / contentWidth, 100 * (int) event.getY() / contentHeight);
                    mPoints.add(pp);

                    invalidate();
                    break;

                // Cancel ends the drag but keeps whatever corners the last move produced.
                case MotionEvent.ACTION_CANCEL:
                    isDrawRectStart = false;
                    break;
            }

        } else if (mMode == AREA_MODE_Polygon) {

            if (mFirstDraw) {
                mFirstDraw = false;
                mPoints.clear();
            }

            // Only finger lifts add a polygon vertex; down and move events are consumed without
            // changing the shape.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {

                // The limit is checked before adding, so with a limit of 5 the sixth lift notifies
                // the listener and adds nothing.
                if (mPoints.size() >= mMaxPolygonPointNum) {

                    Log.d(TAG, "reach max polygon points num");

                    if (listener != null) {
                        listener.onPolygonPointMaxNum();
                    }

                    return true;
                }

                Point pp = new Point(100 * (int) event.getX() / contentWidth, 100 * (int) event.getY() / contentHeight);

                // Taps that map outside 0 to 100 are ignored but still consume the event.
                if (pp.x > 100 || pp.y > 100) {
                    return true;
                }
                if (pp.x < 0 || pp.y < 0) {
                    return true;
                }

                mPoints.add(pp);

                invalidate();
            }
        }

        return true;
    }


    /**
     * True between a rectangle-mode press and its lift or cancel; it gates the corner rebuilding
     * on move and up.
     */
    boolean isDrawRectStart = false;
}
