/*
 * Stand-in for the QR Encoder of yoojia's next-qrcode (com.github.yoojia.zxing.qrcode, not served
 * by any registry): builds a QR code bitmap of the asked size and colours with zxing core.
 */
package com.github.yoojia.zxing.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class Encoder {

    private final int backgroundColor, codeColor, padding, width, height;

    private Encoder(Builder b) {
        backgroundColor = b.backgroundColor;
        codeColor = b.codeColor;
        padding = b.padding;
        width = b.width;
        height = b.height;
    }

    /** The QR code of {@code content} (UTF-8), or null when it cannot be encoded. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, padding);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? codeColor : backgroundColor;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static class Builder {
        private int backgroundColor = 0xFFFFFFFF, codeColor = 0xFF000000, padding, width = 256, height = 256;

        public Builder setBackgroundColor(int color) { backgroundColor = color; return this; }

        public Builder setCodeColor(int color) { codeColor = color; return this; }

        /** Quiet zone around the code, in modules. */
        public Builder setOutputBitmapPadding(int padding) { this.padding = padding; return this; }

        public Builder setOutputBitmapWidth(int width) { this.width = width; return this; }

        public Builder setOutputBitmapHeight(int height) { this.height = height; return this; }

        public Encoder build() { return new Encoder(this); }
    }
}
