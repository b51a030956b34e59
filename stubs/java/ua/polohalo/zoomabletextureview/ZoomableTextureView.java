/*
 * Stand-in for ZoomableTextureView (ua.polohalo.zoomabletextureview, not served by any registry).
 * The code calls a vendor-modified copy that renders the player's decoded video: it draws the
 * frames it is handed, keeps the last one for snapshots (shotScreen), fits or fills the view
 * (setViewMode), zooms by pinching (1x to 4x, then pans by dragging), reports taps to the
 * listener of setListener and hands every touch event to the one of setOnTouchEventListener. It draws on a plain View: a TextureView shows nothing without hardware
 * acceleration, and the callers use no TextureView member.
 *
 * Render contract. The callers (LTP2pRealplayActivity2, LTP2pNVRRealplayActivity,
 * LanDeviceRealplayerActivity, LanPlaybackActivity, LTSDCardPlaybackActivity,
 * RealStreamPlayerFragment) call it from SJPlayController.DataCBListener.OnYuvDataCB(int decoder,
 * int p1, long timestamp, int p3, int p4, int p5, int p6), on the decoder's thread, as
 *     Render(byte[] header, int type, int info, int width, int height)
 *   header  16 bytes: bytes 0-7 the OnYuvDataCB timestamp as a long in native byte order,
 *           bytes 8-15 zero. It carries no pixels and is not needed to draw.
 *   type    1 (the only value passed): the frame's pixels stay with the decoder, not in header.
 *   info    OnYuvDataCB's p3 (p4 in LTP2pRealplayActivity2); the callers name it Y size, width
 *           or line width. Not needed to draw, not used.
 *   width   OnYuvDataCB's p5: frame width in pixels.
 *   height  OnYuvDataCB's p6: frame height in pixels.
 * So the SJPlayController stand-in calls OnYuvDataCB(decoder, 0, timestamp, w, h, w, h). Its
 * decoder keeps no pixels, so each frame is drawn as a solid FRAME_COLOR picture of width x height,
 * which is also the last frame that shotScreen writes.
 */
package ua.polohalo.zoomabletextureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZoomableTextureView extends View {

    private static final String TAG = "ZoomableTextureView";
    /** Colour of a frame whose pixels the decoder does not hand over. */
    public static final int FRAME_COLOR = 0xFF37474F;
    private static final int THUMBNAIL_WIDTH = 320;

    private final Object frameLock = new Object();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Bitmap lastFrame;
    private int viewMode;
    private float zoom = 1, panX, panY;
    private OnClickListener listener;
    private OnTouchListener touchEventListener;

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1, Math.min(4, zoom * detector.getScaleFactor()));
                pan(0, 0);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) listener.onClick(ZoomableTextureView.this);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                pan(-distanceX, -distanceY);
                return true;
            }
        });
    }

    /** Draws a frame; see the contract at the top of this file. Any thread. */
    public void Render(byte[] header, int type, int info, int width, int height) {
        if (width <= 0 || height <= 0) return;
        synchronized (frameLock) {
            if (lastFrame == null || lastFrame.getWidth() != width || lastFrame.getHeight() != height) {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(FRAME_COLOR);
                lastFrame = frame;
            }
        }
        postInvalidate();
    }

    /**
     * Writes the last frame as a JPEG to {@code photoPath} (unless null) and a 320-pixel-wide copy
     * to {@code thumbnailPath} (unless null). Nothing is written before the first frame.
     */
    public void shotScreen(String photoPath, String thumbnailPath) {
        Bitmap frame;
        synchronized (frameLock) {
            frame = lastFrame;
        }
        if (frame == null) {
            Log.w(TAG, "shotScreen: no frame yet");
            return;
        }
        if (photoPath != null) write(frame, photoPath);
        if (thumbnailPath != null) {
            int h = Math.max(1, frame.getHeight() * THUMBNAIL_WIDTH / frame.getWidth());
            write(Bitmap.createScaledBitmap(frame, THUMBNAIL_WIDTH, h, true), thumbnailPath);
        }
    }

    private static void write(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "shotScreen: cannot write " + path, e);
        }
    }

    /** 1: the frame fills the view (cropped), 0: the whole frame shows (letterboxed). */
    public void setViewMode(int mode) {
        viewMode = mode;
        invalidate();
    }

    /** Gets a call for each tap on the view. */
    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /** Sees each touch event too, besides the view's own zoom, pan and tap handling. */
    public void setOnTouchEventListener(OnTouchListener listener) {
        touchEventListener = listener;
    }

    private void pan(float dx, float dy) {
        float maxX = getWidth() * (zoom - 1) / 2, maxY = getHeight() * (zoom - 1) / 2;
        panX = Math.max(-maxX, Math.min(maxX, panX + dx));
        panY = Math.max(-maxY, Math.min(maxY, panY + dy));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame;
        synchronized (frameLock) {
            frame = lastFrame;
        }
        if (frame == null) return;
        float sx = getWidth() / (float) frame.getWidth(), sy = getHeight() / (float) frame.getHeight();
        float scale = (viewMode == 1 ? Math.max(sx, sy) : Math.min(sx, sy)) * zoom;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(getWidth() / 2f + panX, getHeight() / 2f + panY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(frame, -frame.getWidth() / 2f, -frame.getHeight() / 2f, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (touchEventListener != null) touchEventListener.onTouch(this, event);
        return true;
    }
}
