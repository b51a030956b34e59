/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served by
 * any registry; the served fork lives in another package). activity() builds the options and
 * starts CropImageActivity for a result; getActivityResult reads the Uri of the cropped picture
 * (a JPEG file in the app's cache) from the returned intent.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Options for a crop screen that first lets the user pick the picture. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop result of CropImageActivity's returned intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    public static final class ActivityBuilder {
        private final Bundle options = new Bundle();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString("guidelines", guidelines.name());
            return this;
        }

        /** Whether the screen offers to mirror the picture. */
        public ActivityBuilder setAllowFlipping(boolean allow) {
            options.putBoolean("flip", allow);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence("cropTitle", title);
            return this;
        }

        /** The cropped picture is scaled down, keeping its shape, to fit in this size. */
        public ActivityBuilder setMaxCropResultSize(int maxWidth, int maxHeight) {
            options.putInt("maxWidth", maxWidth);
            options.putInt("maxHeight", maxHeight);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(CROP_IMAGE_EXTRA_OPTIONS, options), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** file: Uri of the cropped JPEG. */
        public Uri getUri() {
            return uri;
        }
    }
}
