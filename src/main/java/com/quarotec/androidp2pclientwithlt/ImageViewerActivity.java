/*
 * Opens a local image file, named by the ARG_IMG_PATH intent extra, in a zoomable BigImageView,
 * and closes the screen when the back button is tapped.
 */
package com.quarotec.androidp2pclientwithlt;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.github.piasy.biv.view.BigImageView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

public class ImageViewerActivity extends BaseActivity {

    public static  final String ARG_IMG_PATH = "ARG_IMG_PATH";
    ResizableImageView back_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.black));
        back_btn = findViewById(R.id.back_btn);

        // A missing extra gives null here, and new File(null) then throws NullPointerException
        // inside the try, so the screen opens with no image rather than crashing.
        String image_path = getIntent().getStringExtra(ARG_IMG_PATH);
        final BigImageView bigImageView = (BigImageView) findViewById(R.id.mBigImage);
        try {
            bigImageView.showImage(Uri.fromFile(new File(image_path)));
            // Raises the maximum zoom scale of the view returned by getSSIV to 10.
            bigImageView.getSSIV().setMaxScale(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
