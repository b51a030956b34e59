/*
 * Collects a Wi-Fi network name and password for device network setup and passes them on through
 * static GlobalData fields. onCreate builds the toolbar and two icon-font input rows. onStart then
 * fills the name from the Wi-Fi network the phone is connected to and fills the password from the
 * value last stored in GlobalData. Either config button clears all four mode flags, sets its own
 * flag, checks the input, stores the name and password, and opens WifiCfgResetTipActivity. The
 * activity stays registered on EventBus from onCreate until onDestroy, but its handler acts on no
 * message type.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.ext.SjLineEdit;
import com.quarotec.androidp2pclientwithlt.utils.PermissionsUtil;
import com.quarotec.androidp2pclientwithlt.utils.XWifiManager;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiCfgInputInfoActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "WifiCfgInputInfo";
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;

    @BindView(R.id.et_wifi_ssid)
    SjLineEdit et_wifi_ssid;
    @BindView(R.id.et_wifi_password)
    SjLineEdit et_wifi_password;

    @BindView(R.id.btn_ap_config)
    StateButton btn_ap_config;
    @BindView(R.id.btn_voice_config)
    StateButton btn_voice_config;

    /**
     * Loaded once in onCreate from the asset path. The toolbar buttons and the left labels of both
     * input rows draw through it, so their text resources are icon glyphs rather than words.
     */
    Typeface mIconfont;

    /**
     * Created at the end of onCreate, which runs before onStart first uses it.
     */
    PermissionsUtil mPermissionsUtil = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cfg_input_info);
        EventBus.getDefault().register(this);

        StatusBarUtil.setColor(WifiCfgInputInfoActivity.this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Binding must follow setContentView so that each annotated view can be found. Every view
        // access below depends on it.
        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);

        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(R.string.config_net_guide);//配置网络

        et_wifi_ssid.initTextInput(R.string.icon_wifi);
        et_wifi_ssid.getLeftTextView().setTypeface(mIconfont);
        et_wifi_ssid.getLeftTextView().setTextSize(26);
        et_wifi_ssid.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        // The name is capped at 32 characters here and the password at 64 below.
        et_wifi_ssid.setMaxInputLen(32);

        et_wifi_password.initTextInput(R.string.icon_password);
        et_wifi_password.getLeftTextView().setTypeface(mIconfont);
        et_wifi_password.getLeftTextView().setTextSize(26);
        et_wifi_password.getLeftTextView().setTextColor(getResources().getColor(R.color.icon_color1));
        et_wifi_password.setMaxInputLen(64);

        main_toolbar_iv_left.setOnClickListener(this);
        btn_ap_config.setOnClickListener(this);
        btn_voice_config.setOnClickListener(this);

        mPermissionsUtil = new PermissionsUtil(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reading the SSID here needs fine location permission. If it is missing, a request is
        // made and the grant callback fills the name later, but the direct read below runs
        // whatever the request's outcome. Any exception is only printed, so the screen still opens
        // with the name field as it was.
        try {
            if (!mPermissionsUtil.hasPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                mPermissionsUtil.requestPermissions(new PermissionsUtil.PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsRefused() {

                        ToastUtils.showShort(R.string.tip_get_ssid_auto);
                    }

                    @Override
                    public void onPermissionsAllGranted() {

                        if (XWifiManager.isWifiConnected(WifiCfgInputInfoActivity.this)) {
                            et_wifi_ssid.setContent(XWifiManager.getInstance().getSSID());
                        }
                    }
                }, android.Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (XWifiManager.isWifiConnected(this)) {
                et_wifi_ssid.setContent(XWifiManager.getInstance().getSSID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs on every onStart, so coming back from a later screen restores the password
        // saved by onClick.
        et_wifi_password.setContent(GlobalData.wificfg_wifi_password);
    }


    @Override
    public void onClick(View view) {
        // All four flags are reset on every click, including the back button, so at most one mode
        // is set when the next screen opens.
        GlobalData.wificfg_qrcode_be_scanned_config_open = false;
        GlobalData.wificfg_sound_config_open = false;
        GlobalData.wificfg_ap_config_open = false;
        GlobalData.wificfg_smartlink_config_open = false;

        switch (view.getId()) {
            case R.id.btn_voice_config:
                // The flag is set before the checks, so a rejected input still leaves voice mode
                // selected in GlobalData.
                GlobalData.wificfg_sound_config_open = true;
                if (et_wifi_ssid.getInputString().isEmpty()) {
                    et_wifi_ssid.shake();
                    return;
                }
                // Passwords shorter than 8 characters are rejected, including an empty one, with a
                // toast. An empty name only shakes its field.
                if (et_wifi_password.getInputString().length() < 8) {
                    et_wifi_password.shake();
                    ToastUtils.showShort(R.string.tip_input_wifi_pwd);
                    return;
                }
                // The values are written only after both checks pass. The Intent carries no
                // extras, so GlobalData is the only way they are handed on.
                GlobalData.wificfg_wifi_ssid = et_wifi_ssid.getInputString();
                GlobalData.wificfg_wifi_password = et_wifi_password.getInputString();

                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;
            case R.id.btn_ap_config:
                // The checks and hand-off are the same as in the voice case. The two branches
                // differ only in which mode flag is set.
                GlobalData.wificfg_ap_config_open = true;
                if (et_wifi_ssid.getInputString().isEmpty()) {
                    et_wifi_ssid.shake();
                    return;
                }
                if (et_wifi_password.getInputString().length() < 8) {
                    et_wifi_password.shake();
                    ToastUtils.showShort(R.string.tip_input_wifi_pwd);
                    return;
                }
                GlobalData.wificfg_wifi_ssid = et_wifi_ssid.getInputString();
                GlobalData.wificfg_wifi_password = et_wifi_password.getInputString();

                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;

            case R.id.main_toolbar_iv_left:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg msg) {
        switch (msg._msg_type) {
            default:
                break;
        }
    }
}
