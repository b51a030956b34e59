/*
 * Lets the user pick a new profile picture, shrink it and send it to the server in two network
 * steps. Tapping the picture row opens the cropping screen, and onActivityResult turns the crop
 * into a 96x96 PNG in the cache and enables the confirm button. Confirm reads that file,
 * Base64-encodes it and asks LTUserClient to upload it. The reply arrives on the main thread
 * through Event, whose success path asks the server to set the returned URL as the header image; a
 * second reply then records the URL in GlobalData and closes the screen. headerImgPath and
 * uploadedHeaderImgUrl carry state between these callbacks, and each failure reply re-enables the
 * button.
 */
package com.quarotec.androidp2pclientwithlt;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SettingsItem;
import com.quarotec.androidp2pclientwithlt.model.LTSimpleResultResponseModel;
import com.quarotec.androidp2pclientwithlt.model.LTUploadImageFileRespModel;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.jaeger.library.StatusBarUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import deadline.statebutton.StateButton;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyUserHeaderImgActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ModifyUserHeaderImg";

    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;

    @BindView(R.id.select_image)
    SettingsItem select_image;

    @BindView(R.id.img_preview)
    ImageView img_preview;

    @BindView(R.id.btn_change_confirm)
    StateButton btn_change_confirm;

    Typeface mIconfont;

    /**
     * Created in onCreate and shown for the whole upload. It stays on screen after the upload
     * reply and is dismissed only when the edit reply or a failure arrives.
     */
    ProgressDialog wait_dialog = null;

    /**
     * Path of the cached thumbnail that is ready to upload. It is null until a crop has been saved
     * and is reset to null when writing fails, which makes confirm do nothing.
     */
    String headerImgPath = null;

    /**
     * URL returned by the upload step, held until the edit step succeeds.
     */
    String uploadedHeaderImgUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_user_header_img);

        ButterKnife.bind(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Registering lets Event receive the upload and edit replies; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.change_user_header_img);

        main_toolbar_iv_left.setOnClickListener(this);

        select_image.initMine(R.drawable.setting_picture, getString(R.string.tip_select_img), "",true);
        select_image.setOnClickListener(this);

        btn_change_confirm.setOnClickListener(this);

        // Starts disabled because no image has been chosen yet; onActivityResult enables it after
        // a thumbnail is saved.
        btn_change_confirm.setEnabled(false);

        wait_dialog = new ProgressDialog(this);
        wait_dialog.setMessage(getString(R.string.tip_waitting));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without unregistering, the default EventBus would keep a reference to this finished
        // activity and go on delivering replies to it.
        EventBus.getDefault().unregister(this);

        // Wrapped in try because dismiss can fail once the dialog's window is gone; any failure is
        // only logged.
        try {
            wait_dialog.dismiss();
            wait_dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;

            case R.id.select_image:

                // The cropper returns through onActivityResult with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, and results are limited to 960 by 960.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAllowFlipping(false)
                        .setCropMenuCropButtonTitle(getString(R.string.ok))
                        .setMaxCropResultSize(960, 960)
                        .start(this);

                break;

            case R.id.btn_change_confirm: {

                // Stops a tap that comes before any thumbnail exists or after a failed write.
                if (headerImgPath == null) {
                    return;
                }

                byte[] img_bytes = (FileIOUtils.readFile2BytesByStream(new File(headerImgPath)));

                // Base64.DEFAULT inserts line breaks, so a 3000-byte file gives 4000 encoded
                // characters plus newlines, and the logged length counts those newlines too.
                String img_str_base64 = Base64.encodeToString(img_bytes, Base64.DEFAULT);

                Log.d(TAG, "len:" + img_str_base64.length());

                // Disabled for the upload. Only the failure paths in Event turn it back on.
                btn_change_confirm.setEnabled(false);

                btn_change_confirm.setText(getString(R.string.uploading));
                wait_dialog.show();

                // The reply comes back as an LT_UPLOAD_IMAGE_FILE event, which Event handles.
                LTUserClient.getInstance().UploadImageFile(img_str_base64, "png");
            }
            break;
        }
    }

    /**
     * Runs on the main thread, so the dialog and button can be changed directly. Message types not
     * matched by the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {

        switch (msg._msg_type) {

            case EventMsg.LT_EDIT_USER_INFO_HEADERIMG_RESULT://修改个人信息
            {

                try {
                    wait_dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A body of another type or a null result code throws here, and the catch
                    // below handles it as a failure.
                    LTSimpleResultResponseModel ret = (LTSimpleResultResponseModel) msg._msg_body;


                    if (ret.getRe().equals("1")) {
                        Log.d(TAG, "Modify image success.");
                        // Marks the header image as changed for screens that read GlobalData
                        // later. The URL is updated only if the upload step stored one.
                        GlobalData.user_header_img_change_mark = true;
                        if (uploadedHeaderImgUrl != null) {
                            GlobalData.user_header_img_url = uploadedHeaderImgUrl;
                        }
                        finish();
                    } else {
                        TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.modify_fail));
                        btn_change_confirm.setEnabled(true);
                        btn_change_confirm.setText(getString(R.string.ok));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    TipDialogs.showNormalInfoDialog(this, getString(R.string.error), getString(R.string.modify_fail));
                    btn_change_confirm.setEnabled(true);
                    btn_change_confirm.setText(getString(R.string.ok));
                }
            }
            break;

            // image upload result
            case EventMsg.LT_UPLOAD_IMAGE_FILE:
                try {
                    LTUploadImageFileRespModel ret = (LTUploadImageFileRespModel) msg._msg_body;

                    // Only a result code of "1" goes on to the edit request. Any other value ends
                    // the flow with an error dialog and a re-enabled button.
                    if (ret.getRe().equals("1")) {
                        // The wait dialog stays up while this second request runs; its reply
                        // arrives as LT_EDIT_USER_INFO_HEADERIMG_RESULT.
                        LTUserClient.getInstance().EditUserInfoHeaderImg(ret.getHeadimgurl());
                        // The URL is kept here and stored globally only once the 8208 reply
                        // confirms the change.
                        uploadedHeaderImgUrl = ret.getHeadimgurl();
                    } else {
                        TipDialogs.showNormalInfoDialog(this, getString(R.string.error),getString(R.string.tip_upload_fail));
                        try {
                            wait_dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btn_change_confirm.setEnabled(true);
                        btn_change_confirm.setText(getString(R.string.ok));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        wait_dialog.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    btn_change_confirm.setEnabled(true);
                    btn_change_confirm.setText(getString(R.string.ok));
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled or failed crop leaves headerImgPath and the button as they were.
            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                Log.d(TAG, resultUri.getPath());

                img_preview.setImageURI(resultUri);

                // Decodes the full crop so it can be shrunk. The preview above shows the crop
                // itself, not the thumbnail.
                Bitmap bmp_src = BitmapFactory.decodeFile(resultUri.getPath());

                // Scales the smaller side to 96 and keeps the centre, so a 960x720 crop becomes
                // 128x96 and then 96x96.
                Bitmap bmp_thumnail = ThumbnailUtils.extractThumbnail(bmp_src, 96, 96);

                // The source bitmap is not needed once the thumbnail exists, so its memory is
                // released right away.
                bmp_src.recycle();

                // The cache file name never changes, so each new crop replaces the previous
                // thumbnail; the old file is deleted first.
                String headerImgPathTemp = getExternalCacheDir() + "/headerimg.png";
                FileUtils.delete(headerImgPathTemp);

                File thumbnail_file = new File(headerImgPathTemp);
                try {
                    try (FileOutputStream fos = new FileOutputStream(thumbnail_file)) {
                        // PNG is lossless, so the quality value of 100 is ignored.
                        bmp_thumnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the write fails, the old file is gone, so headerImgPath is cleared and the
                    // button disabled.
                    headerImgPath = null;
                    btn_change_confirm.setEnabled(false);
                    return;
                }

                // Set only after the stream has been written and closed, so confirm reads only a
                // complete file.
                headerImgPath = headerImgPathTemp;

                btn_change_confirm.setEnabled(true);

            }
        }
    }
}
