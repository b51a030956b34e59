/*
 * Lets the user pick a Wi-Fi configuration mode: access point, QR code, sound, or SmartLink in
 * developer mode. It then opens WifiCfgResetTipActivity. The chosen mode is passed through shared
 * flags in GlobalData, not through the Intent. Views are injected by ButterKnife, and the volume
 * keys change media volume while this screen is shown.
 */
package com.quarotec.androidp2pclientwithlt;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.utils.SystemInfoUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.facebook.drawee.view.DraweeView;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

/**
 * 选择wifi配置方式页面
 */
public class WifiCfgTypeSelectActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * These fields stay null until ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.toolbar_title) TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_left) Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right) Button main_toolbar_iv_right;
    @BindView(R.id.help_layout) DraweeView help_layout;
    @BindView(R.id.btn_voice_cfg_start) StateButton btn_voice_cfg_start;
    @BindView(R.id.btn_qrcode_cfg_start) StateButton btn_qrcode_cfg_start;
    @BindView(R.id.btn_ap_cfg_start) StateButton btn_ap_cfg_start;
    @BindView(R.id.smartlink_cfg_layout) LinearLayout smartlink_cfg_layout;
    @BindView(R.id.btn_smartlink_cfg_start) StateButton btn_smartlink_cfg_start;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_cfg_type_select);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 1);
        StatusBarUtil.setLightMode(this);

        // Binding must come after setContentView, because it looks the views up in the inflated
        // layout. It must also come before any bound field is used.
        ButterKnife.bind(this);

        // The toolbar buttons use this icon font, so string resources such as icon_back are drawn
        // as glyphs.
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(R.string.wifi_net_cfg_type);
        main_toolbar_iv_left.setOnClickListener(this);
        btn_qrcode_cfg_start.setOnClickListener(this);
        btn_voice_cfg_start.setOnClickListener(this);
        btn_ap_cfg_start.setOnClickListener(this);


        // Outside developer mode the SmartLink button gets no listener, so SmartLink can only be
        // chosen when GlobalData.developMode is true.
        if (GlobalData.developMode){ //开发者模式下显示smartlink配网
            smartlink_cfg_layout.setVisibility(View.VISIBLE);
            btn_smartlink_cfg_start.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * All four flags are cleared before the switch, so at most one mode is marked when the next
     * screen opens. For example, tapping QR code, going back, then tapping sound leaves only
     * wificfg_sound_config_open true. The back button leaves all four false.
     */
    @Override
    public void onClick(View v) {
        /*清除标志位*/
        GlobalData.wificfg_qrcode_be_scanned_config_open = false;
        GlobalData.wificfg_sound_config_open = false;
        GlobalData.wificfg_ap_config_open = false;
        GlobalData.wificfg_smartlink_config_open = false;

        switch (v.getId())
        {
            case R.id.main_toolbar_iv_left:
                this.finish();
                break;
            // Each mode sets its flag before starting the activity, so the flag is already in
            // place when that screen reads it. All four modes open the same screen.
            case R.id.btn_ap_cfg_start:
                GlobalData.wificfg_ap_config_open = true;
                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;
            case R.id.btn_qrcode_cfg_start:
                GlobalData.wificfg_qrcode_be_scanned_config_open = true;
                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;
            case R.id.btn_voice_cfg_start:
                GlobalData.wificfg_sound_config_open = true;
                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;
            case R.id.btn_smartlink_cfg_start:
                GlobalData.wificfg_smartlink_config_open = true;
                ActivityUtils.startActivity(new Intent(this, WifiCfgResetTipActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Volume keys adjust media volume through SystemInfoUtil and return true, which consumes the
     * event so default handling is skipped. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SystemInfoUtil.adjustMediaVolumeValue(this, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SystemInfoUtil.adjustMediaVolumeValue(this, false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
