/*
 * Sends the Wi‑Fi SSID and password held in GlobalData over whichever channels the GlobalData
 * flags enable: an on-screen QR code, an SJSmartlinkCtrl session and a sound signal played by
 * VoicePlayer. onCreate builds the QR bitmap and starts the smartlink session, which onDestroy
 * stops. Sound playback and QR brightness handling follow onStart and onStop. Sound runs on a
 * worker thread that replays the encoded data until its flag is cleared by the voice switch or
 * onStop. A LT_LAN_DEVICE_BINDABLE_CHANGE event from EventBus also clears it, if no manual toggle
 * came first.
 */
package com.quarotec.androidp2pclientwithlt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.PrivateProto.MyDataEncoder;
import com.quarotec.androidp2pclientwithlt.utils.QrBrightnessControl;
import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.DraweeView;
import com.github.yoojia.zxing.qrcode.Encoder;
import com.jaeger.library.StatusBarUtil;
import com.sj.sjsmartlink.SJSmartlinkCtrl;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.encoder.VoicePlayer;

public class WifiCfgFinalActivity extends BaseActivity implements View.OnClickListener
{
    public static final String TAG = "WifiCfgFinalActivity";

    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.qr_config_layout) LinearLayout qr_config_layout;
    @BindView(R.id.qr_show_view) DraweeView qr_show_view;
    @BindView(R.id.sound_config_layout) LinearLayout sound_config_layout;
    @BindView(R.id.chb_qrcode_cfg_show) SwitchButton chb_qrcode_cfg_show;
    @BindView(R.id.chb_voice_cfg) SwitchButton chb_voice_cfg;

    Typeface mIconfont = null;

    /**
     * Only created in QR mode; onStart and onStop skip it while null.
     */
    QrBrightnessControl mQrBrightnessControl;

    VoicePlayer mVoicePlayer = null;

    /**
     * Runnable of the current playback thread; stays null until startVoicePlay first runs.
     */
    MyVoicePlayRunable mVoicePlayRun = null;

    /**
     * Set once the user toggles the voice switch or a bindable-change event stops playback; while
     * true, later events leave playback alone.
     */
    boolean stopbyhandle = false;

    /**
     * Value returned by SJSmartlinkCtrl.Start and passed back to Stop in onDestroy; stays 0 when
     * smartlink mode is off.
     */
    long smartlinkHandle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cfg_final);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        ButterKnife.bind(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // The QR side is two thirds of the shorter screen dimension, e.g. 1080 x 1920 gives 1080 *
        // 2 / 3 = 720 pixels.
        int qr_show_size = 0;
        if(width < height)
        {
            qr_show_size = width * 2 / 3;
        }
        else
        {
            qr_show_size = height * 2 / 3;
        }

        mEncoder = new Encoder.Builder()
                .setBackgroundColor(0xFFFFFF)
                .setCodeColor(Color.rgb(0x00, 0x00, 0x00))
                .setOutputBitmapPadding(0)
                .setOutputBitmapWidth(qr_show_size)
                .setOutputBitmapHeight(qr_show_size)
                .build();

        mIconfont = Typeface.createFromAsset(this.getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);

        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        main_toolbar_iv_left.setOnClickListener(this);

        Log.i(TAG, "Wifi info:" + GlobalData.wificfg_wifi_ssid);

        // The mode flags are independent and several may be on; each enabled block overwrites the
        // title, so the last in the order QR, smartlink, nearby search, sound wins.
        if(GlobalData.wificfg_qrcode_be_scanned_config_open)
        {
            qr_config_layout.setVisibility(View.VISIBLE);
            toolbar_title.setText(R.string.config_net_with_qrcode_be_scanned);

            chb_qrcode_cfg_show.setChecked(true);

            Bitmap bitmap = mEncoder.encode(generateQRCodeString("WIFI", "1", GlobalData.wificfg_wifi_ssid, GlobalData.wificfg_wifi_password, "WPA2_AES", "192.168.1.100", "255.255.255.0", "192.168.1.1"));

            qr_show_view.setImageBitmap(bitmap);

            // Attached after setChecked(true), so setting the initial state never reaches the
            // handler.
            chb_qrcode_cfg_show.setOnCheckedChangeListener(onCheckedChangeListener);

            mQrBrightnessControl = new QrBrightnessControl();
        }

        if(GlobalData.wificfg_smartlink_config_open)
        {
            toolbar_title.setText(R.string.smartLink_config);

            SJSmartlinkCtrl.init();

            // Joined with "|", so "home" and "pw" become "home|pw", 7 bytes passed with that
            // length; getBytes uses the platform default charset, so non-ASCII names count by
            // their encoded bytes.
            String wifi_info = GlobalData.wificfg_wifi_ssid + "|" + GlobalData.wificfg_wifi_password;

            smartlinkHandle = SJSmartlinkCtrl.Start(wifi_info.getBytes(), wifi_info.getBytes().length);
        }

        if(GlobalData.search_device_inlan_open)
        {
            toolbar_title.setText(R.string.nearby_devices);
        }

        if(GlobalData.wificfg_sound_config_open)
        {
            // Nineteen values from 4000 to 6700 in steps of 150 (4000 + 18 * 150 = 6700) are
            // handed to the player.
            int[] f = new int[19];
            for (int i=0; i<19; i++)
            {
                f[i] = 4000 + i * 150;
            }
            mVoicePlayer = new VoicePlayer();
            mVoicePlayer.setFreqs(f);

            sound_config_layout.setVisibility(View.VISIBLE);
            toolbar_title.setText(R.string.voice_config);

            chb_voice_cfg.setChecked(true);
            chb_voice_cfg.setOnCheckedChangeListener(onCheckedChangeListener);

            try
            {
                int media_max = SystemInfoUtil.getMediaMaxVolumeValue(this);
                int media_curr = SystemInfoUtil.getMediaVolumeValue(this);
                // Integer division sets the threshold: with a maximum of 15 the toast shows at
                // volume 5 or below. A failure reading the volume is only logged, so the screen
                // still opens.
                if(media_curr <= media_max/3)
                {
                    ToastUtils.showShort(R.string.tip_turn_up_volume);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Ends the session started in onCreate, using the handle saved there.
        if(GlobalData.wificfg_smartlink_config_open)
        {
            SJSmartlinkCtrl.Stop(smartlinkHandle);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registration here pairs with unregister in onStop, so events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);

        if(GlobalData.wificfg_sound_config_open)
        {
            // Each time the activity becomes visible, the switch is reset to on and playback
            // restarts, even after the user or an event turned it off.
            chb_voice_cfg.setChecked(true);
            startVoicePlay();
        }

        if(mQrBrightnessControl != null)
            mQrBrightnessControl.onStartWindow(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(GlobalData.wificfg_sound_config_open)
        {
            stopVoicePlay();
            // stopVoicePlay only clears the loop flag, which the worker checks after its current
            // sleep; the player itself is stopped here straight away.
            mVoicePlayer.stop();
        }

        if(mQrBrightnessControl != null)
            mQrBrightnessControl.onStopWindow(this);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        int resid = v.getId();

        switch (resid)
        {
            case R.id.main_toolbar_iv_left:
            {
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back finishes and then, via break, still reaches super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys change the media volume through SystemInfoUtil and are consumed, so
                // super never sees them.
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg)
    {
        switch (msg._msg_type)
        {
            case EventMsg.LT_LAN_DEVICE_BINDABLE_CHANGE:
            {
                // Acts only once: it sets stopbyhandle, so later events are ignored, as are any
                // that follow a manual toggle.
                if(GlobalData.wificfg_sound_config_open && stopbyhandle == false)
                {
                    stopbyhandle = true;
                    chb_voice_cfg.setChecked(false);
                    stopVoicePlay();
                    ToastUtils.showShort(R.string.voice_config_stoped);
                }
            }
            break;
        }
    }

    /**
     * Each argument becomes KEY:[value], joined by single spaces with none after the last; values
     * are appended as given, with no escaping.
     */
    String generateQRCodeString(String wifi_type, String dhcp_type, String ssid, String password, String wificrypt, String ip, String netmask, String gateway)
    {
        StringBuilder qr_string = new StringBuilder();

        /*
         * 加密方式
         * 无密码：NO_PASS
         * wep 加密：WEP_PSK
         * wpa 加密：WPA_PSK
         * wpa2-aes 加密：WPA2_AES
         * wpa2-tkip 加密：WPA2_TKIP
         * DHCP：0-手动设置网络，1-自动获取
         * */
        qr_string.append("TYPE:[");
        qr_string.append(wifi_type);
        qr_string.append("] ");
        qr_string.append("DHCP:[");
        qr_string.append(dhcp_type);
        qr_string.append("] ");
        qr_string.append("SSID:[");
        qr_string.append(ssid);
        qr_string.append("] ");
        qr_string.append("PASSWORD:[");
        qr_string.append(password);
        qr_string.append("] ");
        qr_string.append("WIFIENCTYPE:[");
        qr_string.append(wificrypt);
        qr_string.append("] ");
        qr_string.append("IPADDR:[");
        qr_string.append(ip);
        qr_string.append("] ");
        qr_string.append("MASK:[");
        qr_string.append(netmask);
        qr_string.append("] ");
        qr_string.append("GATEWAY:[");
        qr_string.append(gateway);
        qr_string.append("]");

        return qr_string.toString();
    }

    SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(SwitchButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
                case R.id.chb_qrcode_cfg_show:
                {
                    if(isChecked)
                    {
                        qr_show_view.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        qr_show_view.setVisibility(View.GONE);
                    }
                }
                break;
                case R.id.chb_voice_cfg:
                {
                    // Any manual voice toggle stops later bindable-change events from switching
                    // playback off.
                    stopbyhandle = true;
                    if(isChecked)
                    {
                        startVoicePlay();
                    }
                    else
                    {
                        stopVoicePlay();
                    }
                }
                break;
            }
        }
    };

    void startVoicePlay()
    {
        // Clearing the old runnable's flag first makes the previous thread exit after its current
        // pass instead of looping alongside the new one.
        stopVoicePlay();

        mVoicePlayRun = new MyVoicePlayRunable();
        new Thread(mVoicePlayRun).start();
    }

    void stopVoicePlay()
    {
        try
        {
            // Before the first start mVoicePlayRun is null; the resulting NullPointerException is
            // caught, so the call only logs a stack trace.
            mVoicePlayRun.Stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    class MyVoicePlayRunable implements Runnable
    {
        boolean mIsPlaying = true;

        public void Stop()
        {
            mIsPlaying = false;
        }

        @Override
        public void run()
        {
            String content = "";

            try
            {
                content = MyDataEncoder.encodeSSIDWiFi(
                        GlobalData.wificfg_wifi_ssid, GlobalData.wificfg_wifi_password);

                Log.d(TAG, content);

                // Waits 3 seconds before the first play; if encoding or this wait throws, the
                // thread ends without playing.
                Thread.sleep(3000);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                return;
            }

            int len = GlobalData.wificfg_wifi_ssid.length() + GlobalData.wificfg_wifi_password.length();

            // The gap between plays, in seconds, grows with credential length: an 8-character SSID
            // plus a 12-character password gives len 20 and 1 + 8 + 4 = 13. It reaches 30 at len
            // 105 and is held there for longer input.
            int delay = 1 + 8 + (len/5);

            if(delay > 30)
            {
                delay = 30;
            }

            // The do-while plays at least once, even if Stop was called during the initial wait,
            // and checks the flag only after each sleep; exceptions from play or sleep are logged
            // and the loop continues.
            do
            {
                try
                {
                    mVoicePlayer.play(content, 1, 200);

                    Thread.sleep(delay * 1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }while(mIsPlaying);
        }
    }

    static {
        // Loaded once when the class is initialized, before any instance exists; if the library
        // cannot be found, class loading fails with UnsatisfiedLinkError.
        System.loadLibrary("voiceRecog");
    }

    Encoder mEncoder;
}
