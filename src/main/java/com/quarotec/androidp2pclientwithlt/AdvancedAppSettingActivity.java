/*
 * Shows one switch that turns UDP relay mode on or off. onCreate sets the switch from the stored
 * app config. Each change then runs a read-modify-write of that config, copies the flag into
 * GlobalData.isUDPRelayModeOpen, and finally calls DeviceManager.setFwdType so the device manager
 * picks up the new mode. The global flag is set before setFwdType runs, so that call sees the
 * updated value.
 */
package com.quarotec.androidp2pclientwithlt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.dataStore.PreferencesStore;
import com.jaeger.library.StatusBarUtil;
import com.suke.widget.SwitchButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedAppSettingActivity extends BaseActivity implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {
    private static final String TAG = "AdvancedAppSetting";
    @BindView(R.id.id_toolbar_normal)
    RelativeLayout toolbar_normal;
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.sb_udp_relay)
    SwitchButton sb_udp_relay;

    Typeface mIconfont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_app_setting);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorToolbarBg), 0x01);
        StatusBarUtil.setLightMode(this);
        // Paired with the unregister in onDestroy; the Event method below is the required
        // subscriber.
        EventBus.getDefault().register(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);
        toolbar_title.setText(getString(R.string.advanced_setting));

        main_toolbar_iv_left.setOnClickListener(this);
        // The listener is attached before the stored value is applied, on the lines below.
        sb_udp_relay.setOnCheckedChangeListener(this);

        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        // The switch starts from the saved isUdpRelayMode value, not from GlobalData.
        sb_udp_relay.setChecked(appConfig.isUdpRelayMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * No message type is handled here; this method only gives the registration a subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMsg event) {
        int msgtype = event._msg_type;
        switch (msgtype) {
            default:
                break;
        }
    }


    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The config is reloaded on every change rather than cached, so the write-back keeps the
        // other stored fields as they are now. The saved value, the global flag and then
        // setFwdType are updated in that order.
        PreferencesStore.CAppConfig appConfig = PreferencesStore.GetAppConfig(P2PApplication.getInstance());
        appConfig.isUdpRelayMode = isChecked;
        PreferencesStore.SetAppConfig(P2PApplication.getInstance(), appConfig);
        //更新全局变量
        GlobalData.isUDPRelayModeOpen = appConfig.isUdpRelayMode;

        //update fwd_type,
        DeviceManager.getInstance().setFwdType();

    }
}
