/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served
 * by any registry): shows a picture with a crop rectangle over it. Dragging inside the rectangle
 * moves it, dragging a corner resizes it; outside it the picture is dimmed. Guidelines (rule of
 * thirds) show always (ON), while touching (ON_TOUCH) or never (OFF).
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final RectF crop = new RectF(); // in picture pixels
    private final float handle;
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean touching;
    private int grab = -1; // 0..3 corner (left-top, right-top, right-bottom, left-bottom), 4 move, -1 none
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 24 * getResources().getDisplayMetrics().density;
    }

    /** Shows the picture with a crop rectangle inset by a tenth on each side. */
    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        crop.set(w / 10, h / 10, w * 9 / 10, h * 9 / 10);
        invalidate();
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Mirrors the picture left to right, with the crop rectangle. */
    void flipHorizontally() {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.setScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        crop.set(bitmap.getWidth() - crop.right, crop.top, bitmap.getWidth() - crop.left, crop.bottom);
        invalidate();
    }

    /** The picture inside the crop rectangle, scaled down to fit maxWidth x maxHeight when larger; null before a picture. */
    Bitmap getCroppedImage(int maxWidth, int maxHeight) {
        if (bitmap == null) return null;
        int left = Math.round(crop.left), top = Math.round(crop.top);
        int width = Math.max(1, Math.round(crop.right) - left), height = Math.max(1, Math.round(crop.bottom) - top);
        Bitmap out = Bitmap.createBitmap(bitmap, left, top, width, height);
        float scale = Math.min(1, Math.min(maxWidth > 0 ? maxWidth / (float) width : 1, maxHeight > 0 ? maxHeight / (float) height : 1));
        return scale < 1 ? Bitmap.createScaledBitmap(out, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true) : out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // The picture is always fitted whole and centred in the view; the library can also zoom in
        // as the crop window gets small, which this stub never does.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        canvas.drawBitmap(bitmap, toView, paint);
        RectF r = new RectF();
        toView.mapRect(r, crop);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(image);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, r.top, paint);
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, image.right, r.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handle / 12);
        canvas.drawRect(r, paint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, paint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toImage = new Matrix();
        toView.invert(toImage);
        float[] p = {event.getX(), event.getY()};
        toImage.mapPoints(p);
        float reach = toImage.mapRadius(handle);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                grab = crop.contains(p[0], p[1]) ? 4 : -1;
                for (int i = 0; i < 4; i++)
                    if (Math.abs(p[0] - corners[i][0]) < reach && Math.abs(p[1] - corners[i][1]) < reach) grab = i;
                touching = grab >= 0;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(p[0] - lastX, p[1] - lastY, reach);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                grab = -1;
                touching = false;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    private void drag(float dx, float dy, float min) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (grab == 4) {
            dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        // The crop rectangle stays free-form, with no fixed aspect ratio or oval shape as the
        // library offers; a side stops only at the picture's edge or one handle reach from the
        // opposite side.
        if (grab == 0 || grab == 3) crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
        if (grab == 1 || grab == 2) crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
        if (grab == 0 || grab == 1) crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
        if (grab == 2 || grab == 3) crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
    }
}
