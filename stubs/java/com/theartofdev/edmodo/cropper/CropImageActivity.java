/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper, not
 * served by any registry). It first asks for a picture (ACTION_GET_CONTENT, image/*), then shows
 * it in a CropImageView. The crop button writes the part inside the crop rectangle, scaled to the
 * maximum result size, as a JPEG in the cache directory and returns its file: Uri (see
 * CropImage.getActivityResult); no picture or Cancel returns RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final int REQUEST_PICK = 200;

    private Bundle options;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) options = new Bundle();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropImageView(this, null);
        cropView.setGuidelines(CropImageView.Guidelines.valueOf(options.getString("guidelines", "ON_TOUCH")));
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        // Only a mirror left to right is offered here; the library's flip menu can also mirror the
        // picture top to bottom.
        if (options.getBoolean("flip", true)) buttons.addView(button(getString(R.string.cropper_flip), () -> cropView.flipHorizontally()));
        buttons.addView(button(getString(android.R.string.cancel), this::cancel));
        CharSequence cropTitle = options.getCharSequence("cropTitle");
        buttons.addView(button(cropTitle != null ? cropTitle : getString(android.R.string.ok), this::crop));
        root.addView(buttons);
        setContentView(root);

        if (savedInstanceState == null) {
            // Only ACTION_GET_CONTENT is started here, while the library's activity offers a
            // chooser that can also include the camera.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    private Button button(CharSequence text, Runnable action) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(v -> action.run());
        b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        Bitmap picture = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // The picture is decoded at full size and not turned, unlike the library, which
                // samples large pictures down and turns them by their EXIF orientation.
                picture = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (picture == null) cancel();
        else cropView.setImageBitmap(picture);
    }

    private void crop() {
        Bitmap cropped = cropView.getCroppedImage(options.getInt("maxWidth"), options.getInt("maxHeight"));
        if (cropped == null) return;
        File out = new File(getCacheDir(), "cropped.jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
            cancel();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out)));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
