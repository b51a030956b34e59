/*
 * Step two of the add-device flow, where the user is asked to power on the device. The text and
 * the next screen depend on GlobalData.wifi_config_type, which was set earlier in the flow. Type 0
 * shows the voice tip and leads to ApConfigActivity, type 1 leads to VoiceCfgActivity, and with
 * any other type the Next button leaves the user on this screen.
 */
package com.quarotec.androidp2pclientwithlt.BindDevice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarotec.androidp2pclientwithlt.BaseActivity;
import com.quarotec.androidp2pclientwithlt.GlobalData;
import com.quarotec.androidp2pclientwithlt.P2PDefines;
import com.quarotec.androidp2pclientwithlt.R;
import com.blankj.utilcode.util.ActivityUtils;
import com.jaeger.library.StatusBarUtil;

import deadline.statebutton.StateButton;

public class ConnectPowerActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "ApConfigActivity";
    @BindView(R.id.main_toolbar_iv_left)
    Button main_toolbar_iv_left;
    Typeface mIconfont;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.main_toolbar_iv_right)
    Button main_toolbar_iv_right;
    @BindView(R.id.tv_show_heard_voice_tip)
    TextView tv_show_heard_voice_tip;
    @BindView(R.id.btn_next)
    StateButton btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_power);

        StatusBarUtil.setColor(this,getResources().getColor(R.color.colorToolbarBg),1);
        StatusBarUtil.setLightMode(this);
        // Must run before the setTypeface and setText calls below, because the bound fields are
        // null until then.
        ButterKnife.bind(this);
        mIconfont = Typeface.createFromAsset(getAssets(), P2PDefines.ALIBABA_ICON_FONT_PATH);
        main_toolbar_iv_left.setTypeface(mIconfont);
        main_toolbar_iv_right.setTypeface(mIconfont);
        main_toolbar_iv_left.setText(R.string.icon_back);

        toolbar_title.setText(getString(R.string.step2));
        main_toolbar_iv_left.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        if (GlobalData.wifi_config_type == 0) {
            tv_show_heard_voice_tip.setVisibility(View.VISIBLE);
            btn_next.setText(R.string.start_send_signal);
        }else {
            btn_next.setText(R.string.connect_power_sure);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.main_toolbar_iv_left:
                finish();
                break;

            case R.id.btn_next:
                // The type is read again at click time rather than saved in onCreate, so the
                // current global value decides the next screen.
                if (GlobalData.wifi_config_type == 0) {
                    ActivityUtils.startActivity(ApConfigActivity.class);
                }else if (GlobalData.wifi_config_type == 1){
                    ActivityUtils.startActivity(VoiceCfgActivity.class);
                }

                break;
        }
    }


}
