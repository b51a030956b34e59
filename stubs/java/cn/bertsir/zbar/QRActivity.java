/*
 * Stand-in for the zbar scanner's scan screen (cn.bertsir.zbar, not served by any registry).
 * This machine has no camera: the camera frame is a picture file named by the system property
 * "cn.bertsir.zbar.frame", which a run sets (before or while the screen is open). The screen
 * shows that picture and decodes it with zxing core, looking again every 500 ms while open, as a
 * camera keeps scanning. A picture from the album button is decoded the same way. On a code the
 * text goes to the caller's OnScanResultCallback.onScanSuccess and the screen closes; the input
 * button (QrConfig.setShowInput) hands the screen to onOpenInputDialog.
 */
package cn.bertsir.zbar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;

import cn.bertsir.zbar.Qr.ScanResult;

public class QRActivity extends AppCompatActivity {

    /** System property naming the picture file that stands for the camera frame. */
    public static final String FRAME_PROPERTY = "cn.bertsir.zbar.frame";

    private static final int REQUEST_ALBUM = 1;
    private static final long FRAME_INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanFrame = this::scanFrame;
    private ImageView preview;
    private String lastFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QrConfig config = (QrConfig) getIntent().getSerializableExtra(QrConfig.EXTRA_THIS_CONFIG);
        if (config == null) config = new QrConfig.Builder().create();
        setTitle(config.titleText);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(this);
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView des = new TextView(this);
        des.setText(config.desText);
        des.setGravity(Gravity.CENTER);
        root.addView(des);
        Button album = new Button(this);
        album.setText(config.openAlbumText);
        album.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM));
        root.addView(album);
        if (config.showInput) {
            Button input = new Button(this);
            input.setText(R.string.zbar_input);
            input.setOnClickListener(v -> QrManager.getInstance().getResultCallback().onOpenInputDialog(this));
            root.addView(input);
        }
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(scanFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(scanFrame);
    }

    /** Decodes the frame picture when the property names a new or changed file. */
    private void scanFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        File file = path == null ? null : new File(path);
        if (file != null && file.isFile()) {
            String frame = file.getAbsolutePath() + "@" + file.lastModified();
            if (!frame.equals(lastFrame)) {
                lastFrame = frame;
                Bitmap bitmap = null;
                try (InputStream in = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                preview.setImageBitmap(bitmap);
                if (deliver(decode(bitmap))) return;
            }
        }
        handler.postDelayed(scanFrame, FRAME_INTERVAL_MS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!deliver(decode(bitmap))) Toast.makeText(this, R.string.zbar_no_code, Toast.LENGTH_SHORT).show();
    }

    private boolean deliver(String text) {
        if (text == null) return false;
        handler.removeCallbacks(scanFrame);
        QrManager.getInstance().getResultCallback().onScanSuccess(new ScanResult(text));
        finish();
        return true;
    }

    /** The text of the first code zxing finds in the picture, or null. */
    static String decode(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        try {
            return new MultiFormatReader().decode(image,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
