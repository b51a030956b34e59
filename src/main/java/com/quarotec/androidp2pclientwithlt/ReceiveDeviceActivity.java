/*
 * Shows GlobalData.loginUserName as a QR code and lets the user share that code as a PNG image.
 * onCreate builds the bitmap once, sized to two thirds of the smaller screen side. onStart and
 * onStop change and restore screen brightness through QrBrightnessControl. The activity listens on
 * the EventBus from onCreate to onDestroy and closes itself when a shared-device change arrives,
 * first flagging the device list for refresh.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.ResizableImageView;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫码添加设备
 */
public class ReceiveDeviceActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.btn_receive)
    StateButton btn_receive;
    @BindView(R.id.qr_show_view)
    ResizableImageView qr_show_view;

    Encoder mEncoder;
    //字体图标
    Typeface mIconfont;
    /**
     * The generated QR bitmap, used both for display and for the shared file; it is recycled in
     * onDestroy, so nothing may use it after that.
     */
    Bitmap _QRCodeImage;

    QrBrightnessControl mQrBrightnessControl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_device);
        // 把 statusBar 设置为 colorToolbarBg 色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);  //设置白底黑字
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; the Event method below receives messages on the
        // main thread.
        EventBus.getDefault().register(this);

        //初始化字体图标
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.my_qr_code);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_receive.setOnClickListener(this);


        WindowManager wm1 = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm1.getDefaultDisplay().getWidth();
        int height = wm1.getDefaultDisplay().getHeight();
        // Integer math, e.g. a 1080 x 1920 screen gives 2 * 1080 / 3 = 720 pixels per side.
        int EncoderSize = 2 * ((width<height)?width:height)/3;
        mEncoder = new Encoder.Builder()
                .setBackgroundColor(0xffffffff) //二维码显示所需要的背景颜色，注意你的背景颜色最好跟二维码图片颜色有差异
                .setCodeColor(0xff000000) //二维码颜色
                .setOutputBitmapPadding(0) //二维码边界距离
                .setOutputBitmapWidth(EncoderSize)
                .setOutputBitmapHeight(EncoderSize)
                .build();

        _QRCodeImage =  mEncoder.encode(GlobalData.loginUserName);
        qr_show_view.setImageBitmap(_QRCodeImage);

        mQrBrightnessControl = new QrBrightnessControl();//亮度控制
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStopWindow in onStop, so the brightness change lasts only while the
        // activity is started.
        mQrBrightnessControl.onStartWindow(this);//设置亮度
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mQrBrightnessControl.onStopWindow(this);//恢复亮度
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Frees the bitmap's pixel memory; drawing or compressing a recycled bitmap throws, so
        // this must stay the last use.
        _QRCodeImage.recycle();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_receive:
                try {
                    // The PNG goes to a fixed name under the app directory, so each share replaces
                    // the file from the previous one.
                    String fileName = GlobalData.storage_dir0 + P2PDefines.APP_DIR + "/MyQrCode.png";
                    if (FileUtils.isFileExists(fileName)) {
                        FileUtils.delete(fileName);
                    }
                    File f = new File(fileName);

                    FileOutputStream os = new FileOutputStream(f);
                    // The finally block closes the stream even if compression throws; any failure
                    // in this case is only logged and no share is started.
                    try {
                        _QRCodeImage.compress(Bitmap.CompressFormat.PNG, 100, os);
                        os.flush();
                    } finally {
                        os.close();
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The share intent points at the file through a file Uri and asks for any app
                    // accepting ACTION_SEND with an image type.
                    Uri imageUri = Uri.fromFile(new File(fileName));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    ActivityUtils.startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        // Only SHARE_DEV_CHANGE is handled; other message types are ignored.
        if (msg._msg_type == EventMsg.SHARE_DEV_CHANGE) {
            //跟新主页面
            GlobalData.refresh_device_list_mark = true;
            //退出本页面
            this.finish();
        }
    }
}
